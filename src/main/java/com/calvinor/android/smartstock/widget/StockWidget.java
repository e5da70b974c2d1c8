/*
 * Keeps single-stock widgets fed with quotes; drawing is left to StockWidgetUpdateService, one
 * request per widget id. The scheme mirrors PortfolioWidget: onUpdate refreshes at once and arms
 * the heartbeat alarm, and the alarm broadcast starts SymbolUpdateService and re-arms itself. The
 * quote-update result broadcasts refresh all stock widgets, throttled to 4 s by a separate
 * timestamp key. The alarm's PendingIntent is identical to PortfolioWidget's, so both providers
 * set and cancel one shared alarm, and onDisabled cancels it only once every portfolio and stock
 * widget is gone.
 */
package com.calvinor.android.smartstock.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.service.StockWidgetUpdateService;
import com.calvinor.android.smartstock.service.SymbolUpdateService;
import com.calvinor.android.smartstock.utils.StockIndexes;

public class StockWidget extends AppWidgetProvider {

    /**
     * The data URI carries the action and id, so PendingIntents for different widgets or actions
     * stay distinct, and the stockwidget host keeps them apart from portfolio widget URIs.
     */
    public static PendingIntent createServiceIntent(final Context context, final String action, final int widgetId) {
        Intent intent = new Intent(context, StockWidgetUpdateService.class);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.setData(Uri.withAppendedPath(Uri.parse("smartstockwidget://stockwidget/id/#" + action + widgetId), String.valueOf(widgetId)));
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void scheduleHeartbeat(final Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Application application = (Application) context.getApplicationContext();
        long quotesTime = application.getQuotes().getLatestUpdateDate();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Seconds stored as a string; a value that is not numeric makes parseInt throw.
        int period = Integer.parseInt(sp.getString("WIDGET_SYMBOL_DATA_UPDATE_INTERVAL", "20")) * 1000;
        long nextTradeTime = StockIndexes.getNextTradeTime(quotesTime);
        long nextTimeFromNow = System.currentTimeMillis() + period;
        // Picks now plus the period, unless the next trade time is nonzero and later than that, in
        // which case it waits for the trade time.
        long startTime = nextTradeTime == 0 || nextTradeTime <= nextTimeFromNow ? nextTimeFromNow : nextTradeTime;
        // This PendingIntent equals PortfolioWidget's, so setting it here replaces any alarm set
        // there.
        am.set(AlarmManager.RTC, startTime, createUpdateRequestIntent(context));
    }

    /**
     * 更新程序桌面小控件
     */
    public static void updateWidgets(final Context context, final boolean immediately) {
        AppWidgetManager wm = AppWidgetManager.getInstance(context.getApplicationContext());
        int[] widgetIds = wm.getAppWidgetIds(new ComponentName(context, StockWidget.class));
        // Returns before the timestamp is touched when no stock widget exists.
        if (widgetIds == null || widgetIds.length == 0) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (!immediately) {
            long lastTime = sp.getLong("latest_stock_widgets_update_time", 0);
            // The throttle uses its own key, so portfolio refreshes do not hold back stock widget
            // refreshes.
            if (System.currentTimeMillis() - lastTime < 4000L) {
                return;
            }
        }
        Log.v("SmartStock", "StockWidgets update BACK");
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("latest_stock_widgets_update_time", System.currentTimeMillis());
        editor.commit();

        for (int i = 0; i < widgetIds.length; i++) {
            int widgetId = widgetIds[i];

            Intent intent = new Intent(context, StockWidgetUpdateService.class);
            intent.setAction("UPDATE");
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Same data URI form as createServiceIntent with action UPDATE, so each widget's
            // request stays distinct.
            intent.setData(Uri.withAppendedPath(Uri.parse("smartstockwidget://stockwidget/id/#UPDATE" + widgetId), String.valueOf(widgetId)));
            context.startService(intent);
        }
    }

    /**
     * Built exactly like PortfolioWidget.createUpdateRequestIntent, which is what lets either
     * provider replace or cancel the shared alarm.
     */
    private static PendingIntent createUpdateRequestIntent(final Context context) {
        Intent updateIntent = new Intent("com.calvinor.android.smartstock.action.WIDGETS_QUOTES_UPDATE_REQUESTED");
        return PendingIntent.getBroadcast(context.getApplicationContext(), 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        for (int i = 0, l = appWidgetIds.length; i < l; i++) {
            int widgetId = appWidgetIds[i];
            // Stock widgets keep their settings in a file whose name prefix differs from the
            // portfolio widgets' files.
            SharedPreferences sp = context.getSharedPreferences("stock_widget_preference_" + widgetId, 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.commit();
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(final Context context) {
        AppWidgetManager wm = AppWidgetManager.getInstance(context.getApplicationContext());
        int[] widgetIds = wm.getAppWidgetIds(new ComponentName(context, PortfolioWidget.class));
        int[] widgetIds_4_4 = wm.getAppWidgetIds(new ComponentName(context, PortfolioWidget_4_4.class));
        int[] stockWidgets = wm.getAppWidgetIds(new ComponentName(context, StockWidget.class));

        // Runs when the last stock widget goes; the shared alarm is cancelled only if no portfolio
        // widget of either size is left either.
        if ((widgetIds == null || widgetIds.length == 0) && (widgetIds_4_4 == null || widgetIds_4_4.length == 0) && (stockWidgets == null || stockWidgets.length == 0)) {
            Log.v("SmartStock", "All widgets are disabled, cancel the heartbeat!");
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(createUpdateRequestIntent(context));
        }

        super.onDisabled(context);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // super runs first so the standard widget broadcasts still reach onUpdate, onDeleted and
        // onDisabled.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action != null) {
            if (action.equals("com.calvinor.android.smartstock.action.WIDGETS_QUOTES_UPDATE_REQUESTED")) {
                Log.v("SmartStock", "Stock Widget update quotes");
                context.startService(new Intent(context, SymbolUpdateService.class));
                scheduleHeartbeat(context);
            }
            if (action.equals("com.calvinor.android.smartstock.action.QUOTES_UPDATE_SUCCESSED") || action.equals("com.calvinor.android.smartstock.action.QUOTES_UPDATE_SUCCESSED_PARTIALLY")
                                || action.equals("com.calvinor.android.smartstock.action.QUOTES_UPDATE_CACHE_HIT")) {
                Log.v("SmartStock", "To update all Stock Widgets");
                // Not immediate, so several result broadcasts within 4 s cause only one refresh.
                updateWidgets(context, false);
            }
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Refreshes every stock widget, not only appWidgetIds.
        updateWidgets(context, true);// 立即刷新，跳过时间校验
        scheduleHeartbeat(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
