/*
 * Base of the app's screens. In onCreate, applyStyle sets language and theme from the settings
 * before super.onCreate builds the window. setContentView then calls onPrepareContent and
 * onPrepareFooter in order. refreshing follows onResume and onPause, and setLoading sends the
 * loading state to either the content's own indicator or the action bar.
 */
package com.calvinor.android.smartstock.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.R;

import java.util.Locale;

/**
 * Base of the app's screens: the theme follows the FONT and BACKGROUND settings, the language
 * the LANG setting, and the screen knows whether it is shown (refreshing) to drive its update
 * loops.
 */
public abstract class BaseActivity extends com.calvinor.android.common.Activity {

	protected Application app;

	/**
	 * Set by screens that draw their own title in their content; their loading indicator is the
	 * content's progressIndicator instead of the action bar's.
	 */
	protected boolean hasCustomTitle;

	/**
	 * True while the screen is resumed.
	 */
	protected boolean refreshing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Kept before anything else so subclasses can use app from their own onCreate.
		app = (Application) getApplication();
		// The theme must be set before super.onCreate builds the window and content, or the styles
		// would not apply.
		applyStyle(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Sets the language of LANG ("0" Simplified, "1" Traditional Chinese) and the theme of FONT
	 * ("0" normal, "1" big, "2" large) and BACKGROUND ("0" light, "1" dark). Called before the
	 * activity's content is made.
	 */
	static void applyStyle(Activity activity) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		String lang = prefs.getString("LANG", null);
		if (lang != null) {
			// Any LANG other than "1" gives Simplified Chinese; with LANG unset, the system locale
			// stays.
			Locale locale = lang.equals("1") ? Locale.TRADITIONAL_CHINESE : Locale.SIMPLIFIED_CHINESE;
			// Both the application's and the activity's resources are updated, so text loaded
			// through either is in the same language.
			setLocale(activity.getApplication().getResources(), locale);
			setLocale(activity.getResources(), locale);
		}

		// An unset BACKGROUND counts as "0", light.
		boolean dark = prefs.getString("BACKGROUND", "0").equals("1");
		String font = prefs.getString("FONT", "0");
		int theme;
		// An unset or unknown FONT gives the normal size.
		if (font.equals("2")) {
			theme = dark ? R.style.Theme_Dark_LargeFontSize : R.style.Theme_Light_LargeFontSize;
		} else if (font.equals("1")) {
			theme = dark ? R.style.Theme_Dark_BigFontSize : R.style.Theme_Light_BigFontSize;
		} else {
			theme = dark ? R.style.Theme_Dark_NormalFontSize : R.style.Theme_Light_NormalFontSize;
		}
		activity.setTheme(theme);
	}

	private static void setLocale(Resources resources, Locale locale) {
		Configuration config = resources.getConfiguration();
		// The configuration is updated only when the locale actually changes.
		if (!locale.equals(config.locale)) {
			config.locale = locale;
			resources.updateConfiguration(config, resources.getDisplayMetrics());
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Runs right after inflation, so the hooks can find their views; content comes before
		// footer.
		onPrepareContent();
		onPrepareFooter();
	}

	/**
	 * Called once the content view is set, to fill it in.
	 */
	protected void onPrepareContent() {
	}

	/**
	 * Called after onPrepareContent, to fill in the screen's footer.
	 */
	protected void onPrepareFooter() {
	}

	/**
	 * Shows the action bar's up arrow, which closes the screen, or hides it.
	 */
	protected void setupHeader(boolean homeAsUp) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The up arrow only finishes this screen; it does not start a parent screen.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * @return true when the dark background is chosen (BACKGROUND "1")
	 */
	public final boolean isNightMode() {
		return PreferenceManager.getDefaultSharedPreferences(this).getString("BACKGROUND", "0").equals("1");
	}

	/**
	 * Shows or hides the loading indicator, when the screen has loading enabled.
	 */
	protected final void setLoading(boolean loading) {
		if (!isLoadingEnabled()) {
			return;
		}
		// Screens with their own title show the content's progressIndicator; a layout without one
		// shows nothing.
		if (hasCustomTitle) {
			View indicator = findViewById(R.id.progressIndicator);
			if (indicator != null) {
				indicator.setVisibility(loading ? View.VISIBLE : View.GONE);
			}
		} else {
			// Otherwise the action bar's spinner is used.
			getActionBarCompat().setRefreshActionItemState(loading);
		}
	}

	/**
	 * Whether the screen shows trading volumes.
	 */
	public boolean isVolumeShown() {
		return true;
	}

	/**
	 * Whether setLoading shows an indicator on this screen.
	 */
	public boolean isLoadingEnabled() {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Set after the platform's onResume, so refreshing is true only once the screen is
		// resumed.
		refreshing = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared on every pause, so update loops that check it stop while the screen is hidden.
		refreshing = false;
	}

	@Override
	public boolean hasWindowFlags() {
		// Every screen reports that it has window flags.
		return true;
	}

	/**
	 * Orientation changes need no handling on these screens.
	 */
	@Override
	protected void onOrientationChanged(int orientation) {
	}
}
