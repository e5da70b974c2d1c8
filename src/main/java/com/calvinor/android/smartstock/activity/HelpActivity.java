/*
 * Shows the bundled help page in a WebView, picking the Traditional Chinese page when the app
 * reports that locale, with a more-apps button that opens the rating page and a done button that
 * closes the screen.
 */
package com.calvinor.android.smartstock.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.calvinor.android.common.utils.WindowFlags;
import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.R;

/**
 * Help screen opened from the settings: the guide page of the assets (demo_hant.html for
 * Traditional Chinese, demo.html otherwise), a "more apps" button and a done button.
 */
public class HelpActivity extends com.calvinor.android.common.Activity {

	public boolean hasWindowFlags() {
		return true;
	}

	protected void onOrientationChanged(int orientation) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		setTitle(R.string.help);

		Application app = (Application) getApplication();
		WebView contents = (WebView) findViewById(R.id.help_contents);
		// Pages are read from the APK's assets through the android_asset file scheme, so no
		// network is needed.
		contents.loadUrl("file:///android_asset/" + (app.isTraditionalChinese() ? "demo_hant.html" : "demo.html"));

		View moreApps = findViewById(R.id.moreapp_button);
		// Hidden where the settings hide "more apps" too.
		if (WindowFlags.shouldHideMoreApps()) {
			moreApps.setVisibility(View.GONE);
		}
		// The listener is attached even when the button is hidden; a GONE view receives no clicks,
		// so the listener matters only when the button is shown.
		moreApps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Application.openRatingPage(HelpActivity.this);
			}
		});
		findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
