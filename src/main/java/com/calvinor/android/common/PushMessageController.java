/*
 * Receiver that schedules push message checks with AlarmManager. Boot and the app's launched
 * broadcast schedule a check right away. When the alarm fires, it starts PushMessageService and
 * records the time of the check. When messages arrive, the next check is scheduled one interval
 * ahead. Remote config can turn scheduling off or change the interval.
 */
package com.calvinor.android.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * A BroadcastReceiver used to schedule the retrieval of push messages
 * 
 * @hide
 */
public class PushMessageController extends BroadcastReceiver {

	/**
	 * Scheduling is skipped only when the config value is exactly "true". A missing key counts as
	 * "false".
	 */
	private static void schedulePushCheck(Context context, boolean immediate) {
		Application application = (Application) context.getApplicationContext();
		String disabled = application.getConfig(
				"push_message_service_disabled", "false");
		if (disabled == null || !disabled.equals("true")) {
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent("com.calvinor.android.pushmessage.requested");
			// One fixed request code: each schedule replaces the pending check instead of adding one.
			PendingIntent pi = PendingIntent.getBroadcast(context
					.getApplicationContext(), 0,
					i, PendingIntent.FLAG_UPDATE_CURRENT);

			long checkTime = computeNextCheckTime(context, immediate);
			Log.v("vkit", "SCHECUAL push message in "
					+ (checkTime - System.currentTimeMillis()) / 1000 / 60
					+ " mins");
			// An RTC alarm fires at wall-clock time but does not wake a sleeping device.
			am.set(AlarmManager.RTC, checkTime, pi);
		}
	}

	/**
	 * A bad interval value falls back to 180 minutes. At 180 the check is 10,800,000 ms away, and
	 * an immediate check uses the current time.
	 */
	private static long computeNextCheckTime(Context context, boolean immediate) {
		Application application = (Application) context.getApplicationContext();

		String pushIntervalString = application.getConfig(
				"push_message_service_interval", String.valueOf(180));

		int pushInterval = 180;
		try {
			pushInterval = Integer.parseInt(pushIntervalString);
		} catch (Exception e) {
		}
		// Interval is configured in minutes
		int interval = 1000 * 60
				* pushInterval;
		return immediate ? System.currentTimeMillis() : System
				.currentTimeMillis()
				+ interval;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action != null) {
			if (action.equals(Intent.ACTION_BOOT_COMPLETED)) { /* As soon as possible */
				schedulePushCheck(context, true);
			} else if (action.equals("com.calvinor.android.application.launched")) { /* As soon as possible */
				schedulePushCheck(context, true);
			} else if (action.equals("com.calvinor.android.pushmessage.requested")) {
				// This is the alarm firing: start the fetch and store when it happened.
				Intent serviceIntent = new Intent(context,
						PushMessageService.class);
				context.startService(serviceIntent);

				SharedPreferences sharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putLong("push_message_latest_check_time",
						System.currentTimeMillis());
				editor.commit();
			} else if (action.equals("com.calvinor.android.pushmessage.arrived")) {
				schedulePushCheck(context, false);
			}
		}
	}

}
