/*
 * Keeps an activity's action bar in step with its lifecycle through hooks the activity calls in
 * order: createInstance while the activity is constructed, onCreate before its content is set,
 * then onPostCreate. Title and menu are left to the platform bar, so those hooks do nothing and
 * the inflater passes through unchanged. The only state is a spinner built on first use and shown
 * or hidden as the bar's custom view.
 */
package com.calvinor.android.actionbarcompat;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.ProgressBar;

/**
 * Action bar support for an activity. The platform action bar shows the title and the menu
 * items itself, so the lifecycle hooks leave them to it; the helper adds the refresh
 * indicator, an indeterminate spinner at the end of the action bar.
 * <p>
 * Use: {@code getActionBarCompat().setRefreshActionItemState(true)} while loading and
 * {@code (false)} when done. Activities without an action bar (no title) show nothing.
 */
public class ActionBarHelper {

	/**
	 * Every hook and the spinner go through this activity; its action bar is looked up on each
	 * call rather than kept.
	 */
	protected final Activity activity;

	/**
	 * Null until the first setRefreshActionItemState call on an activity with an action bar;
	 * afterwards the same spinner is only shown or hidden, never rebuilt.
	 */
	private ProgressBar refreshIndicator;

	protected ActionBarHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Only keeps the activity: runs while the activity is constructed, before it has a window.
	 */
	public static ActionBarHelper createInstance(Activity activity) {
		return new ActionBarHelper(activity);
	}

	/**
	 * Called from the activity's onCreate, before its content is set; the window stays
	 * untouched so the activity may still request window features.
	 */
	public void onCreate() {
	}

	/**
	 * Called after the activity's onCreate; nothing to do for the platform action bar.
	 */
	public void onPostCreate() {
	}

	/**
	 * The platform action bar shows the menu itself; the helper adds no items.
	 * 
	 * @return false
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	/**
	 * The platform action bar follows the activity's title itself.
	 */
	public void onTitleChanged(CharSequence title) {
	}

	/**
	 * @return the given inflater: menu items go to the platform action bar unchanged
	 */
	public MenuInflater getMenuInflater(MenuInflater superMenuInflater) {
		return superMenuInflater;
	}

	/**
	 * Shows (true) or hides (false) the refresh indicator in the action bar. Must be called on
	 * the UI thread, after the activity's content is set.
	 */
	public void setRefreshActionItemState(boolean refreshing) {
		ActionBar actionBar = activity.getActionBar();
		// An activity without an action bar, such as one with no title, gets no indicator, and the
		// call does nothing.
		if (actionBar == null) {
			return;
		}
		if (refreshIndicator == null) {
			refreshIndicator = new ProgressBar(activity, null,
					android.R.attr.progressBarStyleSmall);
			refreshIndicator.setIndeterminate(true);
			// WRAP_CONTENT with END | CENTER_VERTICAL keeps the small spinner at the trailing
			// edge, centred in the bar's height.
			actionBar.setCustomView(refreshIndicator, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.WRAP_CONTENT, Gravity.END
							| Gravity.CENTER_VERTICAL));
		}
		// The mask limits the change to DISPLAY_SHOW_CUSTOM: true sets that bit and false clears
		// it, and every other display option of the bar stays as it was.
		actionBar.setDisplayOptions(refreshing ? ActionBar.DISPLAY_SHOW_CUSTOM : 0,
				ActionBar.DISPLAY_SHOW_CUSTOM);
	}
}
