/*
 * Receives broadcasts that drive periodic quote updates and price-alert notifications. A
 * QUOTES_UPDATE_REQUESTED broadcast starts SymbolUpdateService, records the time and schedules the
 * next request through AlarmManager; boot completion schedules one at once. A success,
 * partial-success or cache-hit broadcast runs checkAlerts, which matches the application's alarms
 * against its latest quotes, at most once per two minutes and only inside trading windows in
 * GMT+8. notifyAlarms then posts one notification per triggered alarm. State is kept in the
 * "alertCenter" preferences (last alert check) and the default preferences (ringtones, vibration,
 * interval, last quotes request).
 */
package com.calvinor.android.smartstock;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.calvinor.android.smartstock.model.Alarm;
import com.calvinor.android.smartstock.model.Alarms;
import com.calvinor.android.smartstock.model.SimpleQuote;
import com.calvinor.android.smartstock.model.SimpleQuotes;
import com.calvinor.android.smartstock.service.SymbolUpdateService;
import com.calvinor.android.smartstock.utils.StockIndexes;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.TimeZone;

public class AlertCenter extends BroadcastReceiver {
    /**
     * The last check time lives in SharedPreferences, so the two-minute limit holds across
     * receiver instances and process restarts.
     */
    private static void checkAlerts(Context context) {
        SharedPreferences alertCenterPrefs = context.getSharedPreferences("alertCenter", 0);

        long now = System.currentTimeMillis();

        long lastCheckTime = alertCenterPrefs.getLong("latestAlertCheckTime", 0L);

        // 120000 ms is two minutes; a last check at 10:00:00 and now 10:01:30 returns at once.
        if (now - lastCheckTime < 120000L)
            return;
        boolean needCheck = true;

        Calendar curDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        // Field 7 is DAY_OF_WEEK, where 7 is Saturday and 1 is Sunday, so weekends are skipped.
        int dayOfWeek = curDate.get(7);
        if ((dayOfWeek == 7) || (dayOfWeek == 1)) {
            needCheck = false;
        }
        Calendar morningBeginCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        // Fields 11 and 12 are HOUR_OF_DAY and MINUTE; each calendar keeps today's date and
        // current seconds, giving windows 9:30 to 12:15 and 13:00 to 16:15.
        morningBeginCal.set(11, 9);
        morningBeginCal.set(12, 30);
        Calendar morningEndCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        morningEndCal.set(11, 12);
        morningEndCal.set(12, 15);
        Calendar afternoonBeginCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        afternoonBeginCal.set(11, 13);
        afternoonBeginCal.set(12, 0);
        Calendar afternoonEndCal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        afternoonEndCal.set(11, 16);
        afternoonEndCal.set(12, 15);

        // The check runs only when now lies strictly inside one window; 12:30 is in neither and is
        // skipped, while 10:00 passes.
        if (((!morningEndCal.after(curDate)) || (!morningBeginCal.before(curDate))) && (
                (!afternoonEndCal.after(curDate)) || (!afternoonBeginCal.before(curDate)))) {
            needCheck = false;
        }

        if (needCheck) {
            Log.v("SmartStock", "CHECK ALERT");

            SharedPreferences.Editor editor = alertCenterPrefs.edit();
            // The timestamp is written only when a check proceeds, so calls outside trading hours
            // don't move the two-minute limit.
            editor.putLong("latestAlertCheckTime", System.currentTimeMillis());

            editor.commit();

            HashMap<Alarm, SimpleQuote> alertFitMap = new HashMap<Alarm, SimpleQuote>();
            SimpleQuotes quotes = ((Application) context.getApplicationContext()).getQuotes();

            Alarms alarms = ((Application) context.getApplicationContext()).getAlarms();
            HashMap<String, SimpleQuote> quoteItems = quotes.getItems();
            // Symbols with no quote are skipped; because the map is keyed by Alarm, each triggered
            // alarm is notified once, paired with its quote.
            for (String symbol : alarms.keySet()) {
                SimpleQuote quote = quoteItems.get(symbol);
                if (quote != null) {
                    HashSet<Alarm> items = alarms.get(symbol);

                    if (items != null) {
                        for (Alarm alarmItem : items) {
                            if ((alarmItem != null) && (alarmItem.isTriggered(quote))) {
                                alertFitMap.put(alarmItem, quote);
                            }
                        }
                    }
                }
            }
            if (alertFitMap.size() > 0)
                notifyAlarms(context, alertFitMap);
        }
    }

    /**
     * Ringtone and vibration settings are read once; alarm types 1 and 3 use the first set, all
     * other types the second.
     */
    private static void notifyAlarms(Context context, HashMap<Alarm, SimpleQuote> notifyMap) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Application app = (Application) context.getApplicationContext();
        long when = System.currentTimeMillis();

        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        String alarmRing = defaultSettings.getString("ALARM_RING", "defaultRingtone");
        // The "defaultRingtone" value maps to the system default notification sound; any other
        // string is parsed as a URI.
        Uri ring1 = alarmRing.equals("defaultRingtone") ? Settings.System.DEFAULT_NOTIFICATION_URI : Uri.parse(alarmRing);

        String alarmRing2 = defaultSettings.getString("ALARM_RING_2", "defaultRingtone");
        Uri ring2 = alarmRing2.equals("defaultRingtone") ? Settings.System.DEFAULT_NOTIFICATION_URI : Uri.parse(alarmRing2);

        boolean vibrate1 = defaultSettings.getBoolean("ALARM_SHAKE", false);
        boolean vibrate2 = defaultSettings.getBoolean("ALARM_SHAKE_2", false);

        for (Alarm alarm : notifyMap.keySet()) {
            SimpleQuote q = notifyMap.get(alarm);

            Intent it = new Intent();
            it.setAction("com.calvinor.android.smartstock.action.SHOW_DETAIL");
            Bundle bundle = new Bundle();
            int alertType = alarm.getType();
            bundle.putInt("alertType", alertType);
            bundle.putString("symbol", alarm.getSymbol());
            bundle.putString("name", q.getName());
            it.putExtras(bundle);
            // A per-alarm request code keeps each PendingIntent separate. With flags 0, an equal
            // intent under the same code would reuse the earlier extras.
            PendingIntent pi = PendingIntent.getActivity(context, alarm.hash(), it, 0);

            Notification no = new Notification(app.getIconResId(), q.getName() + " " + context.getString(R.string.alarm_notification), when);
            String title = q.getName() + " (" + q.getId() + ")";
            int priceType = alarm.getType();
            // Types 1 and 2 describe a price above or below the value. Other types describe a
            // percent change, up for type 3 and down otherwise, always with "greater than". For
            // example, type 4 with value 5 ends in "5%".
            String desc = (priceType == 1) || (priceType == 2) ?
                    String.format(context.getString(R.string.alarm_desc), new Object[]{
                            context.getString(R.string.price),
                            alarm.getType() == 1 ? context.getString(R.string.gt)
                                    : context.getString(R.string.lt),
                            String.valueOf(alarm.getValue())}) + ", " + context.getString(R.string.click_to_show) + "."
                    : String.format(context.getString(R.string.alarm_desc), new Object[]{
                    context.getString(R.string.stock_margin_pct) + (alarm.getType() == 3 ? context.getString(R.string.up) : context.getString(R.string.down)),
                    context.getString(R.string.gt),
                    String.valueOf(alarm.getValue())}) + "%, " + context.getString(R.string.click_to_show) + ".";

            no.contentIntent = pi;
            no.extras.putCharSequence(Notification.EXTRA_TITLE, title);
            no.extras.putCharSequence(Notification.EXTRA_TEXT, desc);
            no.sound = (alertType == 1) || (alertType == 3) ? ring1 : ring2;

            if ((alertType == 1) || (alertType == 3) ? vibrate1 : vibrate2) {
                // The pattern alternates wait and vibrate in ms: wait 100, buzz 150, wait 100,
                // buzz 250.
                no.vibrate = new long[]{100L, 150L, 100L, 250L};
            }

            no.ledOffMS = 25;
            no.ledOnMS = 100;
            no.ledARGB = Color.BLUE;

            // FLAG_SHOW_LIGHTS is what the LED fields need to take effect; FLAG_AUTO_CANCEL
            // dismisses the notification on tap.
            no.flags |= Notification.FLAG_SHOW_LIGHTS;

            no.flags |= Notification.FLAG_AUTO_CANCEL;

            // The notification id equals the request code, so a re-triggered alarm replaces its
            // earlier notification instead of stacking.
            nm.notify(alarm.hash(), no);
        }
    }

    /**
     * The next quotes request is set for the later of the next trade time and the check interval
     * from now (or now when fromBoot).
     */
    public static void scheduleQuotesCheck(Context context, boolean fromBoot) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent("com.calvinor.android.smartstock.action.QUOTES_UPDATE_REQUESTED");
        // With fixed request code 0 and FLAG_UPDATE_CURRENT the same PendingIntent
        // is reused, so set() replaces the pending alarm rather than adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
        long lastCheckTime = defaultSettings.getLong("latest_alert_quotes_check_time", 0L);

        // The interval is stored as a string of minutes; "10" becomes 600000 ms, and a non-numeric
        // value throws NumberFormatException.
        int alarmCheckInterval = Integer.parseInt(defaultSettings.getString("ALARM_CHECK_INTERVAL", "10")) * 60 * 1000;
        long checkTime = fromBoot ? System.currentTimeMillis() : System.currentTimeMillis() + alarmCheckInterval;

        // A result of 0 counts as no trade time. If the interval ends at 10:10 and the next trade
        // time is 9:30 the next day, the alarm goes off at 9:30.
        long targetTime = StockIndexes.getNextTradeTime(lastCheckTime);

        if ((targetTime == 0L) || (targetTime <= checkTime))
            targetTime = checkTime;

        Log.v("SmartStock", "SCHECUAL RUN in " + (targetTime - System.currentTimeMillis()) / 60000L + " mins");

        // Type 0 is RTC_WAKEUP: wall-clock time that wakes the device.
        am.set(0, targetTime, pi);
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action != null)
            if (action.equals("com.calvinor.android.smartstock.action.QUOTES_UPDATE_REQUESTED")) {
                Log.v("SmartStock", "QUOTES_UPDATE_REQUESTED, Check Quotes fired");

                context.startService(new Intent(context, SymbolUpdateService.class));

                SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = defaultSettings.edit();
                // The request time is saved before rescheduling, because scheduleQuotesCheck reads
                // it to find the next trade time.
                editor.putLong("latest_alert_quotes_check_time", System.currentTimeMillis());
                editor.commit();

                // Rescheduling from every request keeps the update cycle chained, one pending
                // alarm at a time.
                scheduleQuotesCheck(context, false);
            } else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
                scheduleQuotesCheck(context, true);
            } else if ((action.equals("com.calvinor.android.smartstock.action.QUOTES_UPDATE_SUCCESSED")) ||
                    (action.equals("com.calvinor.android.smartstock.action.QUOTES_UPDATE_SUCCESSED_PARTIALLY")) ||
                    (action.equals("com.calvinor.android.smartstock.action.QUOTES_UPDATE_CACHE_HIT"))) {
                Log.v("SmartStock", "QUOTES_UPDATE_ARRIVE");

                // Alerts are checked only after quotes arrive, so they compare against data just
                // fetched or taken from the cache.
                checkAlerts(context);
            }
    }
}
