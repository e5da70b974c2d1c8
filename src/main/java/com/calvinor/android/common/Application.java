/*
 * Base application that sorts the screen density into three buckets, listens for connectivity, and
 * sets up rate-prompt rules and remote configuration at startup. Subclasses supply the name, icon,
 * server URL, tracker and launch intent. Screens and receivers reach shared helpers by casting
 * getApplication() to this type. Remote config starts as the JSON cached in private preferences
 * and can be replaced later through setRemoteConfig. Every getConfig call reads whatever object is
 * current at that moment.
 */
package com.calvinor.android.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.calvinor.android.common.http.HttpHelper;
import com.calvinor.android.common.utils.ActivityTracker;
import com.calvinor.android.common.utils.AppInfo;
import com.calvinor.android.common.utils.NetworkConnectivityListener;
import com.calvinor.android.common.utils.RateConfig;
import com.calvinor.android.common.utils.StringUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Base Application class with common functions implementation and some abstract
 * methods.
 * 
 * @hide
 */
public abstract class Application extends android.app.Application {

	private boolean mediumDensity;
	private boolean highDensity;
	private boolean lowDensity;

	private StatusMessage statusMessage;
	private JSONObject remoteConfig;

	private NetworkConnectivityListener connectivityListener;

	@Override
	public void onCreate() {
		super.onCreate();

		// Every density falls into exactly one bucket: 0.75 is low, 1.0 and 1.33 are medium, and
		// 1.5 or more is high.
		float dpi = getResources().getDisplayMetrics().density;
		highDensity = dpi >= 1.5;
		lowDensity = dpi < 1.0;
		mediumDensity = dpi >= 1.0 && dpi < 1.5;

		connectivityListener = new NetworkConnectivityListener();
		connectivityListener.startListening(this);

		// Rate prompt after 3 days and more than 5 uses, then every 3 days after "later". No
		// significant events are counted, so none are required (-1).
		rateConfig = new RateConfig();
		rateConfig.context = this;
		rateConfig.daysSinceFirstUse = 3;
		rateConfig.minUseCount = 5;
		rateConfig.minSignificantEvents = -1;
		rateConfig.reminderDays = 3;

		SharedPreferences configs = getSharedPreferences(
				"_appconfigs", MODE_PRIVATE);
		// Only the "configs" object inside the cached JSON is kept. A missing key, bad JSON or a
		// parse error leaves remoteConfig null, so getConfig falls back to its defaults.
		if (configs != null) {
			String tempConfig = configs.getString(
					"_appconfigs_key", null);

			if (!TextUtils.isEmpty(tempConfig)) {
				try {
					JSONObject json = new JSONObject(tempConfig);
					this.remoteConfig = json
							.optJSONObject("configs");
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void onTerminate() {
		// Stops the listener started in onCreate.
		connectivityListener.stopListening();
		super.onTerminate();
	}

	/**
	 * A key that is present wins even when its value is empty. optString turns non-string values
	 * into text, so 180 comes back as "180". A missing key or no config at all returns
	 * defaultValue.
	 */
	public final String getConfig(String name, String defaultValue) {
		if (this.remoteConfig != null) {
			if (remoteConfig.has(name)) {
				return remoteConfig.optString(name);
			}
		}
		return defaultValue;
	}

	Handler handler = new Handler();

	public final void setStatusMessage(StatusMessage sm) {
		this.statusMessage = sm;
	}

	public final void setRemoteConfig(JSONObject remoteConfig) {
		this.remoteConfig = remoteConfig;
	}

	public abstract int getIconResId();

	public abstract String getAppName();

	public HttpHelper getHttpHelper() {
		return HttpHelper.getInstance(this);
	}

	public abstract String getServerUrl();

	public abstract ActivityTracker getTracker();

	public final StatusMessage getStatusMessage() {
		return this.statusMessage;
	}

	/**
	 * @return true if the display uses high density
	 */
	public final boolean isHighDensity() {
		return highDensity;
	}

	/**
	 * @return true if the display uses low density
	 */
	public final boolean isLowDensity() {
		return lowDensity;
	}

	/**
	 * @return the versionCode
	 */
	public final int getVersionCode() {
		return AppInfo.getVersionCode(this);
	}

	/**
	 * @return the versionName
	 */

	public final String getVersionName() {
		return AppInfo.getVersionName(this);
	}

	/**
	 * @return current language
	 */
	public final String getLanguage() {
		return AppInfo.getLanguage(this);
	}

	/**
	 * Builds a URL-encoded query such as
	 * sdk=..&model=..&appName=..&versionCode=..&versionName=..&lang=.. from the device and package
	 * info. If encoding throws, the whole result is the empty string.
	 */
	public final String buildSystemInfoQuery() {
		String deviceSDK = Build.VERSION.SDK;
		String model = Build.MODEL;
		String packageName = getPackageName();
		int versionCode = AppInfo.getVersionCode(this);
		String versionName = AppInfo.getVersionName(this);
		String lang = AppInfo.getLanguage(this);

		String query = "";
		try {
			query = "sdk=" + URLEncoder.encode(deviceSDK, "utf-8") + "&model="
					+ URLEncoder.encode(model, "utf-8") + "&appName="
					+ URLEncoder.encode(packageName, "utf-8") + "&versionCode="
					+ versionCode + "&versionName="
					+ URLEncoder.encode(versionName, "utf-8") + "&lang="
					+ URLEncoder.encode(lang, "utf-8");
		} catch (Exception e) {
		}

		return query;
	}

	public final RateConfig getRateConfig() {
		return rateConfig;
	}

	/**
	 * Returns false when there is no active network, and also when the network exists but is not
	 * yet connected.
	 */
	public final boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager
				.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Filled in onCreate, so getRateConfig returns null before that.
	 */
	private RateConfig rateConfig;

	public final void startSystemMessageService() {
		Log.v("vkit", getPackageName()
				+ " : startSystemMessageService");

		// Nothing is started without a server URL. The service gets that URL, the notification
		// texts and the icon through extras.
		if (!StringUtils.isEmpty(getServerUrl())) {
			Intent service = new Intent(this, SystemMessageService.class);

			Bundle bundle = new Bundle();
			String avaliable = String.format(getResources().getString(
					R.string.kit_update_avalaible), getAppName());

			bundle.putString(SystemMessageService.EXTRA_BASE_URL, getServerUrl());
			bundle.putString(SystemMessageService.EXTRA_UPDATE_NOTIFY_TEXT, avaliable);
			bundle.putString(SystemMessageService.EXTRA_SECONDARY_UPDATE_NOTIFY_TEXT, getString(R.string.kit_click_to_view));
			bundle.putInt(SystemMessageService.EXTRA_UPDATE_NOTIFY_ICON_RES_ID, R.drawable.icon);
			service.putExtras(bundle);

			startService(service);
		}
	}

	public abstract Intent getLaunchIntent();

}
