/*
 * Button that uses the fontawesome-webfont.ttf asset as its typeface. The loaded Typeface is kept
 * in a static cache under a single key, so later buttons reuse it instead of loading the asset
 * again.
 */
package com.cyridor.app.components.fontawesome;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button whose text uses the font-awesome icon font from assets, with the typeface shared by all
 * instances.
 */
public class ButtonAwesome extends Button {
	
	private static final String NAME = "FONTAWESOME";

	/**
	 * Only the one key is ever stored, so the capacity of 12 is never reached; this cache is
	 * separate from TextAwesome's.
	 */
	private static LruCache<String,Typeface> sTypefaceCache = new LruCache<String, Typeface>( 12 );
	
	public ButtonAwesome(Context context) {
		super(context);
		init();
	}
	
	public ButtonAwesome( Context context, AttributeSet attributeset ) {
		super( context, attributeset );
		init();
	}

	public ButtonAwesome(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	public void init() {
	    
	    // In the layout editor the asset is not loaded and the button keeps its default typeface.
	    if ( !isInEditMode() ) {   
    		Typeface tf = sTypefaceCache.get( NAME );
    		
    		// A miss happens only the first time, or if the cache has dropped the entry; the font
    		// is then loaded and stored.
    		if ( tf == null ) {
    			tf = Typeface.createFromAsset( this.getContext().getAssets(), "fontawesome-webfont.ttf" );
    			sTypefaceCache.put( NAME, tf );
    		}
    		
    		this.setTypeface( tf );
	    }
	}

}
