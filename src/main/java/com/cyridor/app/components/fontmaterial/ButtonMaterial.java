/*
 * Button whose text is drawn with the Material-Design-Iconic-Font asset, loaded on first use into
 * a static cache so that later buttons reuse the same Typeface.
 */
package com.cyridor.app.components.fontmaterial;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonMaterial extends Button {
	
	private static final String NAME = "FONTAWESOME";

	/**
	 * Each class has its own static cache, so TextMaterial's entry under the same key is not
	 * shared with this one.
	 */
	private static LruCache<String,Typeface> sTypefaceCache = new LruCache<String, Typeface>( 12 );
	
	public ButtonMaterial(Context context) {
		super(context);
		init();
	}
	
	public ButtonMaterial( Context context, AttributeSet attributeset ) {
		super( context, attributeset );
		init();
	}

	public ButtonMaterial(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	public void init() {
	    
	    // Skipped in the layout editor preview, where the button keeps its default typeface.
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
