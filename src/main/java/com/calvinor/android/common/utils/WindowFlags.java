/*
 * Fixed answers to two display questions the kit asks.
 */
package com.calvinor.android.common.utils;

/**
 * Window flags the kit adds to the windows of activities that ask for them, and whether the
 * "more apps" entry is hidden. This build adds no window flags and shows "more apps".
 */
public final class WindowFlags {

	private WindowFlags() {
	}

	/**
	 * @return WindowManager.LayoutParams flags to add, 0 for none
	 */
	public static int getFlags() {
		// 0 adds no flags when OR-ed into a window's flags.
		return 0;
	}

	public static boolean shouldHideMoreApps() {
		return false;
	}
}
