package com.cyridor.common.data.settings;

/**
 * A web page listed in the drawer.
 */
public class Weblink {
	public Link default_link = new Link();

	public Weblink(){}

	public static class Link {
		/**
		 * Empty strings rather than null for a link with no title or url.
		 */
		public String title = "";
		public String url = "";
	}
}
