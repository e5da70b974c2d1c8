/*
 * Holds the settings of the "rate this app" prompt in public fields that the caller fills in one
 * by one. Unset fields keep Java defaults: false, null and 0.
 */
package com.calvinor.android.common.utils;

import android.content.Context;

/**
 * Conditions for the "rate this app" prompt. The prompt is held back until the app was first
 * used daysSinceFirstUse days ago, was started more than minUseCount times, has seen more than
 * minSignificantEvents significant events and reminderDays have passed since the last "later".
 * disabled turns the prompt off.
 */
public class RateConfig {

	public boolean disabled;

	/** Context whose default shared preferences hold the rating keys. */
	public Context context;

	/**
	 * A count of days from the first use.
	 */
	public int daysSinceFirstUse;

	public int minUseCount;

	public int minSignificantEvents;

	/**
	 * Days to wait after the user picks "later".
	 */
	public int reminderDays;
}
