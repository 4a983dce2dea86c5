package com.cyridor.common.data.settings;

import java.util.ArrayList;

/**
 * Colors (as "#rgb" or "#rrggbb" strings) and drawer content of a brand.
 */
public class UiSettings {
	/**
	 * Gray fallback until a brand sets its own colors.
	 */
	public String background = "#888888";
	public String background_dark = "#888888";
	public String text_title = "#888888";
	/**
	 * Never null; its arrays are used only when long enough.
	 */
	public Signal signal = new Signal();
	/**
	 * Null when the brand adds nothing to the drawer.
	 */
	public Drawer drawer = null;

	public UiSettings(){}

	/**
	 * The signal screen alternates two colors and shows three texts.
	 */
	public static class Signal {
		/**
		 * Null when the brand sets no signal colors. Two entries are needed for the alternation.
		 */
		public String[] colors = null;
		/**
		 * Empty rather than null, so length checks need no null test.
		 */
		public String[] texts = new String[0];
	}

	public static class Drawer {
		public ArrayList<Weblink> web_links = null;
	}
}
