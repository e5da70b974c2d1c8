/*
 * Static checks made before a dialog is shown or a market link is opened.
 */
package com.calvinor.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Activity and market checks.
 */
public final class ActivityUtils {

	private ActivityUtils() {
	}

	/**
	 * @return true while the activity is neither finishing nor destroyed, so a dialog can be
	 *         shown on it
	 */
	public static boolean isActive(Activity activity) {
		return activity != null && !activity.isFinishing()
				&& !activity.isDestroyed();
	}

	/**
	 * @return true when an application (a market) handles market: links
	 */
	public static boolean isMarketAvailable(Context context) {
		// The package's own id only makes a well-formed market link; the test is whether any app
		// resolves it.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName()));
		// Flags 0 counts every matching activity, including ones without the default category.
		return !context.getPackageManager().queryIntentActivities(intent, 0)
				.isEmpty();
	}
}
