/*
 * Static helpers that turn a message, optional key-value context and a source exception into a new
 * local Exception whose message is that text and whose stack trace is copied from the source.
 */
package com.cyridor.app.util;

import java.util.HashMap;

public class CustomExceptionHandler {

	public static void saveException(String filename, Exception ex) {
        Exception e = new Exception(filename);
        e.setStackTrace(ex.getStackTrace());
	}

    public static void saveException(String s) {
        Exception e = new Exception(s);
    }

    public static void saveException(Exception e) {

    }

    /**
     * Message is s, " - ", then one "(key : value) " per entry, e.g. "load - (id : 7) "; HashMap
     * iteration order is unspecified, so the order of the pairs can vary.
     */
    public static void saveException(String s, HashMap<String,String> map, Exception ex) {
        StringBuilder builder = new StringBuilder();
        builder.append(s + " - ");
        for (String key : map.keySet()) {
            builder.append("(" + key + " : " + map.get(key) + ") ");
        }
        Exception e = new Exception(builder.toString());
        e.setStackTrace(ex.getStackTrace());
    }

}
