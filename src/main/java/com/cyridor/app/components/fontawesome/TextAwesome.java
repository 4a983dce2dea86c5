/*
 * TextView that uses the fontawesome-webfont.ttf asset as its typeface. The loaded Typeface is
 * kept in a static cache under a single key, so later views reuse it.
 */
package com.cyridor.app.components.fontawesome;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text uses the font-awesome icon font from assets, loaded once and reused.
 */
public class TextAwesome extends TextView {
	
	private static final String NAME = "FONTAWESOME";

	/**
	 * Kept apart from ButtonAwesome's cache, so each class loads the font once for itself.
	 */
	private static LruCache<String,Typeface> sTypefaceCache = new LruCache<String, Typeface>( 12 );
	
	public TextAwesome(Context context) {
		super(context);
		init();
	}
	
	public TextAwesome( Context context, AttributeSet attributeset ) {
		super( context, attributeset );
		init();
	}
	
	public void init() {
	    
		// In the layout editor the asset is not loaded and the view keeps its default typeface.
		if ( !isInEditMode() ) {		
			Typeface tf = sTypefaceCache.get( NAME );
			
			if ( tf == null ) {
				tf = Typeface.createFromAsset( this.getContext().getAssets(), "fontawesome-webfont.ttf" );
				sTypefaceCache.put( NAME, tf );
			}
			
			this.setTypeface( tf );
		}
	}

}
