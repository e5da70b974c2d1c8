/*
 * Base preference screen that sets its title to the app name and version and opens and closes a
 * tracker session with the resume and pause callbacks.
 */
package com.calvinor.android.common;

import android.os.Bundle;

import com.calvinor.android.common.utils.ActivityTracker;

/**
 * Base {@link android.preference.PreferenceActivity} class with common
 * functions implementation.
 * 
 * @hide
 */
public class PreferenceActivity extends android.preference.PreferenceActivity {

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application app = (Application) getApplication();
		setTitle(app.getAppName() + " " + app.getVersionName());

		// Must be set here, because onResume and onPause use it.
		tracker = app.getTracker();
	}

	ActivityTracker tracker;

	public void onPause() {
		super.onPause();
		tracker.pauseSession(this);
	}

	public void onResume() {
		super.onResume();
		tracker.initialize(this);
	}

	protected void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}

}
