package com.calvinor.android.common;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Used to respond when called by an intent filter
 * 
 * @hide
 */
public abstract class IntentCallActivity extends Activity {

	protected final void onOrientationChanged(int orientation) {

	}

	public final boolean isActionBarEnabled() {
		return false;
	}

	public final boolean hasWindowFlags() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String scheme = getIntent().getData().toString();
			scheme = scheme.substring(scheme.indexOf("://") + 3);
			String path = null;

			int offset = scheme.indexOf("/");
			// An offset of 0 (a leading slash) is not split, so the slash stays in the scheme.
			if (offset > 0) {
				path = scheme.substring(offset + 1, scheme.length());
				scheme = scheme.substring(0, offset);
			}

			if (TextUtils.isEmpty(scheme)) {
				// An empty first segment, a missing URI or any error in the handler is swallowed.
				// finish() runs in every case.
				throw new Exception("");
			}

			handleIntentCall(scheme, path, getIntent().getExtras());

		} catch (Exception e) {
		}

		finish();
	}

	protected abstract void handleIntentCall(String scheme, String params,
			Bundle extras);

}
