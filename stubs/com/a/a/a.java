/*
 * Stands in for the analytics SDK that StatsManager reports to (session start, session pause,
 * events). It records nothing and sends nothing.
 */
package com.a.a;

import android.content.Context;

public class a {

	/** Session start of the given activity. */
	public static void a(Context context) {
	}

	/** Session pause of the given activity. */
	public static void b(Context context) {
	}

	/** An event. */
	public static void a(Context context, String event) {
	}

	/** An event with a label. */
	public static void a(Context context, String event, String label) {
	}
}
