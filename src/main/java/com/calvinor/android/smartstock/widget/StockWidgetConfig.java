/*
 * Sets up one home-screen widget. Its preferences are bound to a file named after the widget id,
 * and the SYMBOL list is filled from every position in the application's portfolios. The list's
 * summary follows the chosen entry, through a change listener that is registered only between
 * onResume and onPause. Back is the one exit that returns RESULT_OK with the widget id. It also
 * asks StockWidgetUpdateService, with action INIT, to draw the widget.
 */
package com.calvinor.android.smartstock.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.model.PortfolioV2;
import com.calvinor.android.smartstock.model.PositionV2;
import com.calvinor.android.smartstock.service.StockWidgetUpdateService;

import java.util.LinkedHashMap;

/**
 * Configures one stock widget: its stock, one of those in the user's groups, and its colour. Its
 * settings live in the file "stock_widget_preference_<id>", which StockWidget.onDeleted clears.
 */
public class StockWidgetConfig extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Kept as a field so the change listener can refresh its summary without looking it up again.
     */
    ListPreference      symbolPreference;
    private int         widgetId;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra this is INVALID_APPWIDGET_ID, and the preference file name then
        // carries that value.
        this.widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        PreferenceManager prefMgr = getPreferenceManager();
        // Must come before addPreferencesFromResource so the preferences bind to this widget's file.
        prefMgr.setSharedPreferencesName("stock_widget_preference_" + this.widgetId);
        prefMgr.setSharedPreferencesMode(MODE_PRIVATE);
        addPreferencesFromResource(R.xml.stock_widget_preferences);

        // Each stock of the groups once, in group order: names shown, symbols stored.
        LinkedHashMap<String, String> stocks = new LinkedHashMap<String, String>();
        for (PortfolioV2 portfolio : ((Application) getApplication()).getPortfolios()) {
            for (PositionV2 position : portfolio.getPositions()) {
                // A symbol held in several groups keeps the name and position from the first group
                // that lists it. For example, a symbol in groups one and three appears once, where
                // group one puts it.
                if (!stocks.containsKey(position.getSymbol())) {
                    stocks.put(position.getSymbol(), position.getName());
                }
            }
        }
        // Requires the preferences XML to declare a ListPreference with key SYMBOL.
        this.symbolPreference = (ListPreference) findPreference("SYMBOL");
        // Names and symbols come from the same map in the same iteration order, so index i of each
        // array describes the same stock.
        this.symbolPreference.setEntries(stocks.values().toArray(new String[0]));
        this.symbolPreference.setEntryValues(stocks.keySet().toArray(new String[0]));
        // With no stored stock, the first one is saved: its quote is one the background update loads.
        if (this.symbolPreference.getValue() == null && !stocks.isEmpty()) {
            this.symbolPreference.setValue(stocks.keySet().iterator().next());
        }
        // getEntry is null when the stored symbol is not among the current ones, for instance when
        // no group holds a stock; the summary is then empty.
        this.symbolPreference.setSummary(this.symbolPreference.getEntry());
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back returns the result and draws the widget for the first time.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // Only the first key-down counts, so a held Back key does not send the service request
            // again.
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
            // Set before finish so the host receives OK; leaving without Back returns the
            // activity's default result.
            setResult(RESULT_OK, resultValue);
            Intent serviceIntent = new Intent(this, StockWidgetUpdateService.class);
            serviceIntent.setAction("INIT");
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
            // The URI scheme of StockWidget.createServiceIntent, so each action and widget stays distinct.
            serviceIntent.setData(Uri.withAppendedPath(Uri.parse("smartstockwidget://stockwidget/id/#INIT" + this.widgetId), String.valueOf(this.widgetId)));
            startService(serviceIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so summary updates happen only while the screen
        // is in front.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String name) {
        // SYMBOL is the only key whose summary is computed; other keys need no refresh.
        if (name.equals("SYMBOL")) {
            this.symbolPreference.setSummary(this.symbolPreference.getEntry());
        }
    }
}
