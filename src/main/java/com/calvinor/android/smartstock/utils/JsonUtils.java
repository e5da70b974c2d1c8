/*
 * Cleans service replies before they are parsed as JSON.
 */
package com.calvinor.android.smartstock.utils;

/**
 * Helpers for the JSON replies of the news and quote services.
 */
public final class JsonUtils {

	/**
	 * Drops a leading guard that keeps the reply from running as script, such as "//" or
	 * "while(1);": everything before the first '{' or '[' goes.
	 */
	public static String stripPrefix(String json) {
		// For example, while(1);[1,2] becomes [1,2]; text with no '{' or '[' comes back unchanged.
		for (int i = 0; i < json.length(); i++) {
			char c = json.charAt(i);
			if (c == '{' || c == '[') {
				return json.substring(i);
			}
		}
		return json;
	}

	private JsonUtils() {
	}
}
