/*
 * Holds branding colors and formats as static strings that CyriDorAppBase.onCreate overwrites,
 * with a grey default until then. The getters convert color strings to packed ARGB ints on each
 * call through toColorInt, and the format getter returns its string unchanged. signal1 to signal3
 * receive signal texts rather than colors, and they have no getter.
 */
package com.cyridor.app.base;

import android.graphics.Color;

public class CyriDorBrandingSettings {
	public static String backgroundColor = "#888888";
	public static String backgroundDarkColor = "#888888";
	public static String textTitleColor = "#888888";

	public static String signal1 = "#888888";
	public static String signal2 = "#888888";
	public static String signal3 = "#888888";
	public static String signal_color1 = "#888888";
	public static String signal_color2 = "#888888";

	public static String formatDayOfMonth = "#888888";

	public static int getBackgroundColor() {
		return toColorInt(backgroundColor);
	}

	public static int getBackgroundDarkColor() {
		return toColorInt(backgroundDarkColor);
	}
	public static int getTextTitleColor() {
		return toColorInt(textTitleColor);
	}

	public static int getSignalColor1() {return toColorInt(signal_color1);}
	public static int getSignalColor2() {return toColorInt(signal_color2);}

	/**
	 * Only a four-character "#" value is expanded from shorthand. Every other string goes straight
	 * to Color.parseColor, which accepts forms such as #RRGGBB, #AARRGGBB or known color names and
	 * throws IllegalArgumentException otherwise.
	 */
	private static int toColorInt(String colorString) {
		if (colorString.length() == 4 && colorString.startsWith("#")) {
			// for #F87 expand to #FF8877
			String expanded = "#" + colorString.substring(1, 2) + colorString.substring(1, 2)
					+ colorString.substring(2, 3) + colorString.substring(2, 3)
					+ colorString.substring(3, 4) + colorString.substring(3, 4);
			colorString = expanded;
		}
		return Color.parseColor(colorString);
	}

	public static String getDayOfMonthFormat() {
		return formatDayOfMonth;
	}
}
