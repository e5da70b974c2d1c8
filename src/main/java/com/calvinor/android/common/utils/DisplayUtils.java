/*
 * Converts sizes for the current display and classifies its screen size.
 */
package com.calvinor.android.common.utils;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Display size helpers.
 */
public final class DisplayUtils {

	private DisplayUtils() {
	}

	/**
	 * @return dip converted to pixels of this display, rounded
	 */
	public static int dipToPx(Context context, int dip) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dip at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dip * density + 0.5f);
	}

	/**
	 * @return true for large and extra large screens
	 */
	public static boolean isLargeScreen(Context context) {
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// The size constants increase from small to xlarge, so >= LARGE also covers xlarge.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
