/*
 * Null-tolerant emptiness tests for strings.
 */
package com.calvinor.android.common.utils;

/**
 * Null-safe string checks.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * @return true when str is null or has no characters
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * @return true when str is null, empty or only whitespace
	 */
	public static boolean isBlank(String str) {
		// trim removes characters up to the space, so "\t\n" counts as blank.
		return str == null || str.trim().length() == 0;
	}
}
