package com.cyridor.app.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * Converts sizes given in density-independent pixels into pixels of the context's display.
 */
public class ToPixelsConverter {

	/**
	 * Rounded to the nearest pixel, e.g. 20 dp on a 2.0 density display gives 40 px.
	 */
	public static int convertDip(Context context, float dip) {
		// Math.round rounds halves up, so 3 dp at density 1.5 (4.5 px) gives 5.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
	}
}
