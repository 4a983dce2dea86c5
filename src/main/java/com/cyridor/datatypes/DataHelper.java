/*
 * Converts between Java arrays of strings or ints, org.json JSONArray values and delimiter-joined
 * strings. Each method is static and stands alone. The JSON readers and the split helpers return
 * an empty array, not null, when given null input. The join helpers need a non-null array.
 */
package com.cyridor.datatypes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DataHelper {

	public static JSONArray toJSONArray(String[] values) {
		JSONArray array = new JSONArray();
		for (String value : values) {
			array.put(value);
		}
		return array;
	}

	public static JSONArray toJSONArray(int[] values) {
		JSONArray array = new JSONArray();
		for (int value : values) {
			array.put(value);
		}
		return array;
	}

	public static String[] optJsonArrayToStrings(JSONArray array) {
		String[] values = new String[0];
		if (array != null) {
			List<String> stringList = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				String serviceId = array.optString(i);
				// optString gives "" for a missing entry, and empty strings are dropped, so the
				// result can be shorter than the JSON array; ["a","","b"] yields {"a","b"}.
				if (serviceId.length() > 0) {
					stringList.add(serviceId);
				}
			}
			values = stringList.toArray(new String[stringList.size()]);
		}
		return values;
	}

	public static int[] optJsonArrayToInts(JSONArray array) {
		int[] values = new int[0];
		if (array != null) {
			List<Integer> intList = new ArrayList<Integer>();
			for (int i = 0; i < array.length(); i++) {
				// optInt yields 0 for an entry it cannot read as a number, and every position is
				// kept; ["3","x"] yields {3,0}.
				Integer intVal = array.optInt(i);
				intList.add(intVal);
			}

			values = new int[intList.size()];
			for (int i = 0; i < values.length; i++) {
				values[i] = intList.get(i);
			}
		}
		return values;
	}

	public static String stringFromArray(String[] array, String joinStr) {
		String value = "";
		// An empty array gives ""; {"a","b","c"} joined with "," gives "a,b,c". A null array
		// throws NullPointerException.
		if (array.length > 0) {
			value = array[0];
			for (int v = 1; v < array.length; v++) {
				value = value + joinStr + array[v];
			}
		}
		return value;
	}

	public static String stringFromArray(int[] array, String joinStr) {
		String value = "";
		if (array.length > 0) {
			value = Integer.toString(array[0]);
			for (int v = 1; v < array.length; v++) {
				value = value + joinStr + Integer.toString(array[v]);
			}
		}
		return value;
	}

	public static String[] arrayFromString(String in, String splitStr) {
		String[] outArray = new String[0];
		if (in != null) {
			if (in.length() > 0) {
				// String.split treats splitStr as a regular expression, so "." or "|" must be
				// escaped, and trailing empty pieces are dropped.
				outArray = in.split(splitStr);
			}
		}
		return outArray;
	}

	public static int[] intArrayFromString(String in, String splitStr) {
		String[] outArray = new String[0];
		List<Integer> intList = new ArrayList<Integer>();

		if (in != null) {
			if (in.length() > 0) {
				outArray = in.split(splitStr);
			}
		}

		for (String s : outArray) {
			// parseInt throws NumberFormatException on any piece that is not an integer; "1,,2"
			// split on "," gives an empty middle piece and fails.
			intList.add(Integer.parseInt(s));
		}

		int[] ints = new int[intList.size()];
		for (int i = 0; i < ints.length; i++) {
			ints[i] = intList.get(i);
		}

		return ints;
	}

}
