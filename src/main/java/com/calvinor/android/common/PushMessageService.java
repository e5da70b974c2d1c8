/*
 * Polls a configured push endpoint for messages newer than the highest sequence already seen,
 * posts one notification listing their titles, and stores the new highest sequence. onCreate must
 * run first, as onHandleIntent uses the preferences and notification manager it sets. The saved
 * push_message_latest_sequence value is sent as the latest parameter and also filters the reply
 * locally. Every run ends with a broadcast.
 */
package com.calvinor.android.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.calvinor.android.common.http.HttpHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessageService extends AsyncService {

	NotificationManager notificationManager;

	SharedPreferences prefs;

	/**
	 * Titles A, B, C give "A, B, C"; an empty list gives an empty string.
	 */
	private static String joinTitles(List<PushMessage> messages) {

		StringBuffer sb = new StringBuffer();
		int len = messages.size();

		for (int i = 0; i < len; i++) {
			PushMessage msg = messages.get(i);
			if (i != len - 1) {
				sb.append(msg.title + ", ");
			} else {
				sb.append(msg.title);
			}
		}

		return sb.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// Any failure, such as a reply that is not a JSON array, skips the rest but still reaches
		// the broadcast below.
		try {
			Application app = (Application) getApplication();
			if (app.isNetworkConnected()) {
				String url = ((Application) getApplication()).getConfig(
						"push_message_url", "");

				if (!TextUtils.isEmpty(url)) {

					int latestSequence = prefs.getInt(
							"push_message_latest_sequence", 0);

					// A URL without a query gets ?latest=5, one with a query gets &latest=5; the
					// system-info query always follows with &.
					if (url.contains("?")) {
						url = url + "&latest=" + latestSequence;
					} else {
						url = url + "?latest=" + latestSequence;
					}

					url = url + "&" + app.buildSystemInfoQuery();

					HttpHelper helper = app.getHttpHelper();
					String txtMessages = helper.requestString(url, null, "utf-8", true);

					if (null != txtMessages) {

						JSONArray values = new JSONArray(txtMessages);
						int len = values.length();

						int maxSequence = 0;
						List<PushMessage> list = new ArrayList<PushMessage>();

						for (int i = 0; i < len; i++) {
							JSONObject pushMessageData = values.getJSONObject(i);
							// A missing sequence reads as 0, never above the saved value, so such
							// entries are dropped.
							int sequence = pushMessageData.optInt("sequence");
							if (sequence > latestSequence) {
								String title = pushMessageData.optString("title");
								String desc = pushMessageData.optString("desc");

								String pushUrl = pushMessageData.optString("url");

								long createTime = pushMessageData
										.optLong("create_time");
								long expireTime = pushMessageData
										.optLong("expire_time");

								PushMessage message = new PushMessage();
								message.sequence = sequence;
								message.title = title;
								message.desc = desc;
								message.url = pushUrl;
								message.create_time = createTime;
								message.expire_time = expireTime;

								// Example: saved value 5 and reply sequences 4, 6, 9 keep 6 and 9
								// and leave maxSequence at 9, which is saved and sent as latest
								// next time.
								maxSequence = Math.max(sequence, maxSequence);
								list.add(message);
							}
						} // end of for

						// 只在有需要更新的消息时处理
						if (!list.isEmpty() && maxSequence > latestSequence) {
							if (!list.isEmpty()) {
								Application application = (Application) getApplication();
								application.getIconResId();

								CharSequence tickerText = getString(R.string.kit_push_message_title);
								long when = System.currentTimeMillis();
								Context context = getApplicationContext();
								CharSequence contentTitle = tickerText;
								CharSequence contentText = joinTitles(list);
								Intent notificationIntent = application.getLaunchIntent();
								notificationIntent.putExtra("messages",
										(Serializable) list);
								// The time cut to an int is both request code and notification id,
								// so each run with new messages posts its own notification rather
								// than replacing the last.
								int requestCode = (int) System.currentTimeMillis();
								PendingIntent contentIntent = PendingIntent
										.getActivity(this, requestCode,
												notificationIntent,
												0);

								Notification notification = new Notification(
										R.drawable.icon, tickerText, when);
								notification.setLatestEventInfo(context, contentTitle,
										contentText, contentIntent);
								notification.defaults |= Notification.DEFAULT_SOUND;
								notification.flags |= Notification.FLAG_AUTO_CANCEL;
								notificationManager.notify(requestCode, notification);
							}
							// Saved only after the notification is posted, so a failure before
							// this point keeps the old value and the same messages are fetched
							// again.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("push_message_latest_sequence", maxSequence);
							editor.commit();
						}

					} // end of if != null
				}
			}

		} catch (Exception e) {
		}

		// Sent even when nothing new arrived or the work failed.
		Intent pushMessageArrivedIntent = new Intent(
				"com.calvinor.android.pushmessage.arrived");
		this.sendBroadcast(pushMessageArrivedIntent);
	}
}
