/*
 * Keeps portfolio widgets, here and in the 4x4 subclass, fed with quotes; the actual drawing is
 * left to PortfolioWidgetUpdateService, one request per widget id. onUpdate refreshes every widget
 * at once and arms a one-shot heartbeat alarm. When the alarm fires, its broadcast reaches
 * onReceive, which starts SymbolUpdateService and arms the next alarm. The quote-update result
 * broadcasts then trigger updateWidgets, which is throttled to one run per 4 seconds through a
 * timestamp in the default preferences. onDeleted clears each removed widget's settings file, and
 * onDisabled cancels the alarm once no widget of any kind remains.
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
import com.calvinor.android.smartstock.activity.Launcher;
import com.calvinor.android.smartstock.service.PortfolioWidgetUpdateService;
import com.calvinor.android.smartstock.service.SymbolUpdateService;
import com.calvinor.android.smartstock.utils.StockIndexes;

/**
 * 自选匡,目前主要是处理全局的刷新请求
 * 其具体的请求实现位于PortfolioWidgetUpdateService类
 *
 */
public class PortfolioWidget extends AppWidgetProvider {

    /**
     * 生成请求刷新行情的广播PendingIntent
     */
    public static PendingIntent createUpdateRequestIntent(final Context context) {
        // StockWidget builds an identical intent with the same request code and application
        // context, so both providers share one PendingIntent: setting the alarm from either
        // replaces it, and cancelling from either stops it.
        Intent updateIntent = new Intent("com.calvinor.android.smartstock.action.WIDGETS_QUOTES_UPDATE_REQUESTED");
        return PendingIntent.getBroadcast(context.getApplicationContext(), 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 创建service用Intent
     */
    public static PendingIntent createServiceIntent(final Context context, final String action, final int widgetId) {
        Intent intent = new Intent(context, PortfolioWidgetUpdateService.class);
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Intent equality ignores extras, so the action and id go into the data URI. Without it,
        // PendingIntents for different widgets or actions would collapse into one, and
        // FLAG_UPDATE_CURRENT would overwrite the earlier widget id.
        intent.setData(Uri.withAppendedPath(Uri.parse("smartstockwidget://widget/id/#" + action + widgetId), String.valueOf(widgetId)));
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 打开程序主界面的PendingIntent
     */
    public static PendingIntent createLauncherIntent(final Context context) {
        Intent intent = new Intent(context, Launcher.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * 请求自选匡刷新
     */
    private static void requestUpdate(final Context context, final int widgetId) {
        Intent intent = new Intent(context, PortfolioWidgetUpdateService.class);
        intent.setAction("UPDATE");
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // Uses the same data URI form as createServiceIntent, with action UPDATE, so each widget's
        // request stays distinct.
        intent.setData(Uri.withAppendedPath(Uri.parse("smartstockwidget://widget/id/#UPDATE" + widgetId), String.valueOf(widgetId)));
        context.startService(intent);
    }

    /**
     * 刷新自选匡
     */
    public static void updateWidgets(final Context context, final boolean immediately) {
        AppWidgetManager wm = AppWidgetManager.getInstance(context.getApplicationContext());
        int[] widgetIds = wm.getAppWidgetIds(new ComponentName(context, PortfolioWidget.class));// 4*2的列表
        int[] widgetIds_4_4 = wm.getAppWidgetIds(new ComponentName(context, PortfolioWidget_4_4.class));// 4*4的列表
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (!immediately) {// 上次刷新的时间只在非立刻刷新的情况下才会生效
            long lastTime = sp.getLong("latest_widgets_update_time", 0);
            // Throttle: for example, a last run at 10000 ms and now 13000 ms gives 3000 < 4000, so
            // the update is skipped. The key is shared by both portfolio widget sizes.
            if (System.currentTimeMillis() - lastTime < 4000L) {
                return;
            }
        }
        Log.v("SmartStock", "PortfolioWidgets update BACK");
        SharedPreferences.Editor editor = sp.edit();
        // The timestamp is written before any request is sent, even when no portfolio widget
        // exists.
        editor.putLong("latest_widgets_update_time", System.currentTimeMillis());
        editor.commit();
        if (widgetIds != null) {// 刷新4*2的列表
            for (int i = 0; i < widgetIds.length; i++) {
                requestUpdate(context, widgetIds[i]);
            }
        }
        if (widgetIds_4_4 != null) {// 刷新4*4的列表
            for (int i = 0; i < widgetIds_4_4.length; i++) {
                requestUpdate(context, widgetIds_4_4[i]);
            }
        }
    }

    private static void scheduleHeartbeat(final Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long quotesTime = ((Application) context.getApplicationContext()).getQuotes().getLatestUpdateDate();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // The interval is stored as a string of seconds; text that is not numeric makes parseInt
        // throw.
        int period = Integer.parseInt(sp.getString("WIDGET_SYMBOL_DATA_UPDATE_INTERVAL", "20")) * 1000;
        long nextTradeTime = StockIndexes.getNextTradeTime(quotesTime);
        long nextTimeFromNow = System.currentTimeMillis() + period;
        // For example, with a 20 s period: if the next trade time is 0 or falls within the next 20
        // s, the alarm fires 20 s from now; if it is an hour away, the alarm waits until then.
        long startTime = nextTradeTime == 0 || nextTradeTime <= nextTimeFromNow ? nextTimeFromNow : nextTradeTime;
        // This is a one-shot alarm; onReceive arms the next one each time it fires.
        am.set(AlarmManager.RTC, startTime, createUpdateRequestIntent(context));// 使用RTC而不是RTC_WAKEUP类型
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        for (int i = 0, l = appWidgetIds.length; i < l; i++) {// 清除自选匡用到的配置信息
            int widgetId = appWidgetIds[i];
            // This is the same file that PortfolioWidgetConfig binds its preferences to, so
            // clearing it drops every setting of the removed widget.
            SharedPreferences sp = context.getSharedPreferences("widget_preference_" + widgetId, 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.commit();
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(final Context context) {
        // 当所有的自选匡删除的时候取消刷新定时器
        AppWidgetManager wm = AppWidgetManager.getInstance(context.getApplicationContext());
        // The heartbeat alarm is shared with StockWidget, so it is cancelled only when no
        // portfolio widget of either size and no stock widget remains.
        int[] widgetIds = wm.getAppWidgetIds(new ComponentName(context, PortfolioWidget.class));
        int[] widgetIds_4_4 = wm.getAppWidgetIds(new ComponentName(context, PortfolioWidget_4_4.class));
        int[] stockWidgets = wm.getAppWidgetIds(new ComponentName(context, StockWidget.class));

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
                // 启动刷新service并且开启新的定时器
                Log.v("SmartStock", "Widget update quotes");
                context.startService(new Intent(context, SymbolUpdateService.class));
                // Each heartbeat fetches fresh quotes and then arms the next heartbeat.
                scheduleHeartbeat(context);
            }
            if (action.equals("com.calvinor.android.smartstock.action.QUOTES_UPDATE_SUCCESSED") || action.equals("com.calvinor.android.smartstock.action.QUOTES_UPDATE_CACHE_HIT")
                                || action.equals("com.calvinor.android.smartstock.action.QUOTES_UPDATE_SUCCESSED_PARTIALLY")) {
                // 到刷新service运作后以relaxed模式刷新自选匡
                Log.v("SmartStock", "Try to update all PortfolioWidgets (includes 4*4)");
                // Not immediate, so several result broadcasts within 4 s cause only one refresh.
                updateWidgets(context, false);
            }
        }
    }

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        // Refreshes every portfolio widget of both sizes, not only appWidgetIds, and skips the 4 s
        // throttle.
        updateWidgets(context, true);
        scheduleHeartbeat(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
