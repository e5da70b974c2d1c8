/*
 * Stand-in for the Baidu ad SDK's NetworkUtil. It sends nothing: every request answers "{error}",
 * the SDK's failure reply, and downloads, clicks and exposures go nowhere.
 */
package com.baidu;

import android.content.Context;

import java.net.URL;

class NetworkUtil {
	static String request(Context context, String url) {
		return "{error}";
	}

	static String fileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	static boolean fileExists(Context context, String name) {
		return context.getFileStreamPath(name).exists();
	}

	static void download(Context context, URL url, String name) {
	}

	static void deleteFile(Context context, String name) {
		context.deleteFile(name);
	}

	static void sendClick(Context context, String url) {
	}

	static void sendExposure(Context context, String url) {
	}
}
