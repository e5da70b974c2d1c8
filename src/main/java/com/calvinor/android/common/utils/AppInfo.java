/*
 * Reads the running app's manifest version and current locale and returns plain values. Lookups
 * that fail give 0 or "" instead of throwing.
 */
package com.calvinor.android.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * Version and language of the running application.
 */
public final class AppInfo {

	private AppInfo() {
	}

	/**
	 * Shared by the two version getters, so both treat a failed package lookup the same way.
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is not normally missing; when it is, null makes the callers
			// return 0 or "".
			return null;
		}
	}

	/**
	 * @return the versionCode of the manifest, or 0 when it cannot be read
	 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info != null ? info.versionCode : 0;
	}

	/**
	 * @return the versionName of the manifest, or "" when it cannot be read
	 */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// versionName is optional in the manifest, so a null name also gives "".
		return info != null && info.versionName != null ? info.versionName : "";
	}

	/**
	 * @return the current locale as text such as "zh_TW", or the language alone ("en") when
	 *         the locale has no country; never null
	 */
	public static String getLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		if (locale == null) {
			// If the configuration has no locale, the JVM default stands in, so the result is
			// never null.
			locale = Locale.getDefault();
		}
		String country = locale.getCountry();
		// Example: Locale.TRADITIONAL_CHINESE has country "TW" and gives "zh_TW"; a bare "en"
		// locale has an empty country and gives "en".
		if (country == null || country.length() == 0) {
			return locale.getLanguage();
		}
		return locale.getLanguage() + "_" + country;
	}
}
