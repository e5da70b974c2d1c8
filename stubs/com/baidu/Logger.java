/*
 * Stand-in for the Baidu ad SDK's Logger: writes to the Android log.
 */
package com.baidu;

import android.util.Log;

class Logger {
	private static final String TAG = "BaiduAd";

	static void debug(String message) {
		Log.d(TAG, message);
	}

	static void info(String where, String message) {
		Log.i(TAG, where + ": " + message);
	}

	static void error(Throwable e) {
		Log.e(TAG, "", e);
	}

	static void error(String where, Throwable e) {
		Log.e(TAG, where, e);
	}

	static void error(String where, String message, Throwable e) {
		Log.e(TAG, where + ": " + message, e);
	}
}
