/*
 * Base screen that wires an optional compatibility action bar, window flags and a usage tracker
 * into the activity lifecycle. Each lifecycle callback calls the framework first and then forwards
 * to the action bar helper only while isActionBarEnabled returns true. It also keeps two pieces of
 * state that subclasses read: the last orientation and a resumed flag. onCreate must run before
 * onPause or onResume, because those use the tracker it fetches.
 */
package com.calvinor.android.common;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;

import com.calvinor.android.actionbarcompat.ActionBarHelper;
import com.calvinor.android.common.utils.ActivityTracker;
import com.calvinor.android.common.utils.WindowFlags;

/**
 * Base Activity class with common functions implementation and some abstract
 * methods.
 * 
 * @hide
 */
public abstract class Activity extends FragmentActivity {

	final ActionBarHelper actionBarCompat = ActionBarHelper.createInstance(this);
	protected ActivityTracker tracker;
	public boolean resumed;
	protected int orientation;

	/**
	 * Starts to support action bar with this switch, default is true, set to
	 * false if you want to disable it
	 */
	public boolean isActionBarEnabled() {
		return true;
	}

	/**
	 * Returns the action bar helper
	 */
	protected final ActionBarHelper getActionBarCompat() {
		return actionBarCompat;
	}

	public abstract boolean hasWindowFlags();

	@Override
	public MenuInflater getMenuInflater() {
		// With the action bar on, the helper wraps the framework inflater so menus can also reach
		// the compatibility bar.
		return isActionBarEnabled() ? actionBarCompat
				.getMenuInflater(super.getMenuInflater()) : super.getMenuInflater();
	}

	protected abstract void onOrientationChanged(int orientation);

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The orientation is stored before the hook runs, so subclasses can read either the
		// parameter or the field.
		orientation = newConfig.orientation;
		onOrientationChanged(orientation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isActionBarEnabled()) {
			actionBarCompat.onCreate();
		}

		if (hasWindowFlags()) {
			int flags = WindowFlags.getFlags();
			// A zero flag set would add nothing, so the window call is skipped.
			if (flags != 0) {
				getWindow().addFlags(flags);
			}
		}

		// The cast needs the app's Application to extend this package's Application, or a
		// ClassCastException is thrown.
		tracker = ((Application) getApplication()).getTracker();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = false;
		if (isActionBarEnabled()) {
			result = actionBarCompat.onCreateOptionsMenu(menu);
		}
		// The non-short-circuit | makes sure the framework menu setup always runs, even when the
		// helper already returned true.
		return result | super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onPause() {
		super.onPause();
		// LauncherActivity reads this flag so that its delayed dialogs only appear while the
		// screen is in the foreground.
		resumed = false;
		tracker.pauseSession(this);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (isActionBarEnabled()) {
			actionBarCompat.onPostCreate();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;

		tracker.initialize(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		// The helper gets the new title before the framework applies it.
		if (isActionBarEnabled()) {
			actionBarCompat.onTitleChanged(title);
		}
		super.onTitleChanged(title, color);
	}

}
