/*
 * Text view whose text is drawn with the Material-Design-Iconic-Font asset, loaded on first use
 * into a static cache and reused by later instances.
 */
package com.cyridor.app.common.components.material;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextMaterial extends TextView {
	
	private static final String NAME = "MATERIAL";

	/**
	 * Shared by every instance of this class; only the NAME key is ever stored, so the single
	 * entry is never evicted.
	 */
	private static LruCache<String,Typeface> sTypefaceCache = new LruCache<String, Typeface>( 12 );
	
	public TextMaterial(Context context) {
		super(context);
		init();
	}
	
	public TextMaterial( Context context, AttributeSet attributeset ) {
		super( context, attributeset );
		init();
	}
	
	public void init() {
	    
		// In the layout editor preview the asset is not loaded and the default typeface stays.
		if ( !isInEditMode() ) {		
			Typeface tf = sTypefaceCache.get( NAME );
			
			if ( tf == null ) {
				tf = Typeface.createFromAsset( this.getContext().getAssets(), "Material-Design-Iconic-Font.ttf" );
				sTypefaceCache.put( NAME, tf );
			}
			
			this.setTypeface( tf );
		}
	}

}
