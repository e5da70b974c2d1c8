/*
 * Singleton ActivityTracker that forwards each call, with its context and any event name or label,
 * to static methods of com.a.a.a, and does nothing when the context is null.
 */
package com.calvinor.android.common.stats;

import android.content.Context;

import com.calvinor.android.common.utils.ActivityTracker;

public class StatsManager implements ActivityTracker {

	/**
	 * volatile so that the double-checked lock in getInstance never hands out a partly built
	 * object.
	 */
	private static volatile StatsManager instance = null;

	private StatsManager() {

	}

	public static StatsManager getInstance() {
		if (instance == null) {
			synchronized (StatsManager.class) {
				if (instance == null) {
					instance = new StatsManager();
				}
			}
		}
		return instance;
	}
	
	@Override
	public final void initialize(Context context) {
		// Exceptions from the forwarded call are swallowed here and in pauseSession, but they
		// reach the caller from the two record methods.
		try {
			if (context != null) {
				com.a.a.a.a(context);
			}
		} catch (Exception e) {
			;
		}
	}
	
	@Override
	public final void recordEvent(Context context, String event) {
		if (context != null) {
			com.a.a.a.a(context, event);
		}
		
	}

	@Override
	public final void recordEventWithLabel(Context context, String event,
			String label) {
		if (context != null) {
			com.a.a.a.a(context, event, label);
		}
		
	}

	@Override
	public final void pauseSession(Context context) {
		try {
			if (context != null) {
				com.a.a.a.b(context);
			}
		} catch (Exception e) {
			;
		}
		
	}
}
