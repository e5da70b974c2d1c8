/*
 * Lets activities report their resumes and pauses and named events to one statistics backend.
 */
package com.calvinor.android.common.utils;

import android.content.Context;

/**
 * Receives activity lifecycle and event notifications for usage statistics.
 */
public interface ActivityTracker {

	/** Called when an activity is resumed. */
	void initialize(Context context);

	/** Called when an activity is paused. */
	void pauseSession(Context context);

	void recordEvent(Context context, String event);

	/**
	 * Like recordEvent, with a label that qualifies the event.
	 */
	void recordEventWithLabel(Context context, String event, String label);
}
