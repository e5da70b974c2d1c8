/*
 * Fetches a JSON status from the base URL given in the intent, compares its versionCode with the
 * installed app's, and posts a notification opening the update page when the remote one is newer.
 * fetchStatusMessage reuses the status cached on the Application for a minute and, on a fresh
 * fetch, also stores the remote configs and the raw reply. onHandleIntent copies the intent extras
 * into fields before fetching, then sends a broadcast named by buildActionName.
 */
package com.calvinor.android.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.calvinor.android.common.http.HttpHelper;
import com.calvinor.android.common.utils.StringUtils;

import org.json.JSONObject;

public class SystemMessageService extends AsyncService {
	/**
	 * Keys of the intent extras that onHandleIntent reads; callers starting the service put the
	 * notification text, icon and base URL under them.
	 */
	public static String EXTRA_UPDATE_NOTIFY_TEXT = "SYSTEM_MESSAGE_UPDATE_NOTIFY_TEXT";
	public static String EXTRA_UPDATE_NOTIFY_ICON_RES_ID = "SYSTEM_MESSAGE_UPDATE_NOTIFY_ICON_RES_ID";
	public static String EXTRA_SECONDARY_UPDATE_NOTIFY_TEXT = "SYSTEM_MESSAGE_SECONDARY_UPDATE_NOTIFY_TEXT";
	public static String EXTRA_BASE_URL = "SYSTEM_MESSAGE_BASE_URL";

	long lastCheckTime = 0;

	int checkInterval = 2 * 60 * 1000;

	NotificationManager notificationManager;

	String notificationTitle;

	int iconResId;

	String secondaryNotifyText;

	SharedPreferences prefs;

	String baseUrl;

	/**
	 * 获取版本信息
	 * 
	 * @return
	 */
	private StatusMessage fetchStatusMessage() {

		StatusMessage message = null;
		try {
			Application app = (Application) getApplication();
			// Offline returns null, which onHandleIntent treats as a failure.
			if (!app.isNetworkConnected()) {
				return message;
			}
			// 获取已缓存的状态信息
			message = app.getStatusMessage();
			// A cached status is reused for under a minute: updated at time t, it is returned
			// until t plus 59 seconds and refetched from t plus 60 seconds.
			if (message == null
					|| message.getUpdateTime() + 60 * 1000 <= System
							.currentTimeMillis()) {
				message = new StatusMessage();
				HttpHelper httpHelper = app.getHttpHelper();
				Application application = (Application) getApplication();
				String configsText = httpHelper.requestString(this.baseUrl
						+ "?" + application.buildSystemInfoQuery(), null,
						"utf-8", true);

				// versionCode is read with getInt, so a reply without it throws and the method
				// returns null; the other fields fall back to empty or false.
				JSONObject configsJSON = new JSONObject(configsText);
				// 更新的页面
				String pageURL = configsJSON.optString("pageURL");
				// 更新版本号
				String versionName = configsJSON.optString("versionName");
				// 版本代码
				int versionCode = configsJSON.getInt("versionCode");
				String msg = configsJSON.optString("message");
				// 更新消息
				String updateMessage = configsJSON.optString("updateMessage");
				// 是否强制升级
				boolean forceUpdate = configsJSON.optBoolean("forceUpdate");

				message.pageURL = pageURL;
				message.versionCode = versionCode;
				message.versionName = versionName;
				message.message = msg;
				message.updateMessage = updateMessage;
				message.forceUpdate = forceUpdate;
				message.extras = configsJSON.optString("extras");
				// A status without "enabled" counts as enabled.
				message.enabled = configsJSON.optBoolean("enabled", true);
				// This time stamp is what the one-minute reuse check above compares against.
				message.updateTime = System.currentTimeMillis();
				// 设置状态信息
				app.setStatusMessage(message);

				// 存储配置项信息
				if (!TextUtils.isEmpty(configsText)) {
					// The reply's configs object goes to the Application, and the raw reply text
					// is kept in the _appconfigs preferences under _appconfigs_key.
					app.setRemoteConfig(configsJSON.optJSONObject("configs"));
					SharedPreferences preferences = this
							.getSharedPreferences("_appconfigs",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("_appconfigs_key",
							configsText);
					editor.commit();
				}
			} else {
				Log.v("vkit", getPackageName() + " : use cached status message");
			}
		} catch (Exception e) {
			message = null;
		}
		return message;
	}

	/**
	 * Builds the broadcast action from the app's package name and this class's simple name, so
	 * package com.example gives com.example.SystemMessageService.
	 */
	public static String buildActionName(android.app.Application app) {
		String packageName = app.getPackageName();
		String className = SystemMessageService.class.getName();
		int offset = className.lastIndexOf('.');
		if (offset >= 0) {
			className = className.substring(offset + 1);
		}
		return packageName + "." + className;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		this.notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// The intent must carry extras, since a null Bundle throws here; a missing key gives a
		// null string or icon 0.
		Bundle extras = intent.getExtras();
		this.notificationTitle = extras
				.getString(EXTRA_UPDATE_NOTIFY_TEXT);
		this.iconResId = extras
				.getInt(EXTRA_UPDATE_NOTIFY_ICON_RES_ID);
		this.secondaryNotifyText = extras
				.getString(SystemMessageService.EXTRA_SECONDARY_UPDATE_NOTIFY_TEXT);
		this.baseUrl = extras
				.getString(EXTRA_BASE_URL);

		// 获取版本信息
		StatusMessage sm = this.fetchStatusMessage();

		// 失败了，发送广播
		if (sm == null) {

			// On failure the broadcast carries no extras, so receivers can tell it from a result
			// by the missing sm entry.
			Intent broadcastIntent = new Intent(buildActionName(this
					.getApplication()));
			sendBroadcast(broadcastIntent);
		} else {

			// 获取本地版本信息
			PackageInfo packageInfo = null;
			try {
				packageInfo = getPackageManager().getPackageInfo(
						this.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
			}

			// If the app's own package cannot be looked up, neither a notification nor a broadcast
			// follows.
			if (packageInfo != null) {

				int localVersionCode = packageInfo.versionCode;
				int remoteVersionCode = sm.getVersionCode();
				if (remoteVersionCode > localVersionCode) {
					String pageURL = sm.getPageURL();
					// A newer version without a page URL still counts as an update in the
					// broadcast but posts no notification.
					if (!StringUtils.isEmpty(pageURL)) {
						String content = sm.getUpdateMessage();

						CharSequence tickerText = notificationTitle;
						int icon = iconResId;
						long when = System.currentTimeMillis();
						Context context = getApplicationContext();
						CharSequence contentTitle = notificationTitle;
						CharSequence contentText;

						// An empty update message falls back to the secondary text from the
						// intent.
						if (StringUtils.isEmpty(content)) {
							contentText = this.secondaryNotifyText;
						} else {
							contentText = content;
						}

						Intent notificationIntent = new Intent(
								"android.intent.action.VIEW", Uri.parse(pageURL));
						PendingIntent contentIntent = PendingIntent.getActivity(
								this, 0, notificationIntent, 0);

						Notification notification = new Notification(icon,
								tickerText, when);

						notification.setLatestEventInfo(context, contentTitle,
								contentText, contentIntent);
						notification.defaults |= Notification.DEFAULT_SOUND;
						notification.flags |= Notification.FLAG_AUTO_CANCEL;

						// Fixed id 1 means a newer update notice replaces any earlier one still
						// showing.
						notificationManager.notify(1, notification);
					}
				}

				Intent broadcastIntent = new Intent(buildActionName(this
						.getApplication()));
				Bundle bundle = new Bundle();
				bundle.putSerializable("sm", sm);
				// update is true only when the remote versionCode is above the installed one;
				// equal or lower gives false.
				bundle.putBoolean("update", remoteVersionCode > localVersionCode);
				broadcastIntent.putExtras(bundle);
				sendBroadcast(broadcastIntent);
			}

		}
	}
}
