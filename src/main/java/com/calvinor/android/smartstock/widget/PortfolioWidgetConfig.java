/*
 * Configures a single portfolio widget by binding its preference screen to a settings file named
 * after the widget id, the same file the provider clears when the widget is deleted. The portfolio
 * choice defaults to the first portfolio. The index-zone checkboxes are preset from the app's
 * market mode. When the activity has a list view, a footer preview redraws the widget's colours as
 * the colour preferences change. Pressing Back returns RESULT_OK with the id and starts
 * PortfolioWidgetUpdateService with action INIT for this widget.
 */
package com.calvinor.android.smartstock.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.model.PortfolioV2;
import com.calvinor.android.smartstock.service.PortfolioWidgetUpdateService;
import com.calvinor.android.smartstock.service.WidgetBitmaps;

import java.util.List;

public class PortfolioWidgetConfig extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * These preview images are null unless the list view exists; onSharedPreferenceChanged checks
     * this through topBarBg.
     */
    ImageView           topBarBg;
    ImageView           mainBg;
    ImageView           mainCorner;
    ListPreference      portfolioPreference;
    Handler             handler = new Handler();
    private int         widgetId;
    boolean             hasList;
    WidgetBitmaps       widgetBitmaps;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Falls back to INVALID_APPWIDGET_ID when the extras carry no id.
        this.widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View lv = findViewById(android.R.id.list);
        // The preview is built only when a list view exists; all three ImageViews and
        // widgetBitmaps are set together in this branch.
        if (lv != null) {
            this.hasList = true;
            this.widgetBitmaps = new WidgetBitmaps(this); 
            ListView list = (ListView) lv;
            View preview = inflater.inflate(R.layout.portfolio_widget_preview, null, false);
            // Added as a non-selectable footer below the preference rows.
            list.addFooterView(preview, null, false);
            this.topBarBg = (ImageView) preview.findViewById(R.id.topBarBg);
            this.mainBg = (ImageView) preview.findViewById(R.id.mainBg);
            this.mainCorner = (ImageView) preview.findViewById(R.id.mainCorner);
            // These defaults match the ones read in onSharedPreferenceChanged; each ImageView gets
            // the same last argument there: 0 for the top bar, 1 for the main area, 2 for the
            // corner.
            this.topBarBg.setImageBitmap(this.widgetBitmaps.createTabBackground(0xA6A6A6A6, 0));
            this.mainBg.setImageBitmap(this.widgetBitmaps.createTabBackground(0xA6F1F1F1, 1));
            this.mainCorner.setImageBitmap(this.widgetBitmaps.createTabBackground(0xA6F1F1F1, 2));
            
            TextView help = new TextView(this);
            // Converts 15 dp to pixels, rounded. For example, density 1.5 gives 22.5 + 0.5 = 23.0,
            // which truncates to 23.
            int helpPadding = (int) (getResources().getDisplayMetrics().density * 15 + 0.5f);
            help.setPadding(helpPadding, helpPadding, helpPadding, helpPadding);
            help.setText(getString(R.string.portfolio_widget_help_2));
            help.setTextAppearance(this, android.R.style.TextAppearance_Medium);
            list.addFooterView(help, null, false);
        }
        PreferenceManager prefMgr = getPreferenceManager();
        // Set before addPreferencesFromResource, so every preference on the screen reads and
        // writes this widget's own file.
        prefMgr.setSharedPreferencesName("widget_preference_" + this.widgetId);
        prefMgr.setSharedPreferencesMode(MODE_PRIVATE);
        addPreferencesFromResource(R.xml.portfolio_widget_preferences);

        List<PortfolioV2> portfolios = ((Application) getApplication()).getPortfolios();
        this.portfolioPreference = (ListPreference) findPreference("PORTFOLIO");
        SharedPreferences sp = getSharedPreferences("widget_preference_" + this.widgetId, 0);
        String name = sp.getString("PORTFOLIO", "");// 尝试从preference里取得portfolio
        // A new widget has no stored portfolio and takes the first one, which requires at least
        // one portfolio to exist.
        if (TextUtils.isEmpty(name)) {
            name = portfolios.get(0).getName();// 默认使用第一个portfolio的名字
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("PORTFOLIO", name);
            editor.commit();
        }
        this.portfolioPreference.setSummary(name);// 设置preference显示的信息为名字
        this.portfolioPreference.setValue(name);
        String[] names = new String[portfolios.size()];
        for (int i = 0; i < portfolios.size(); i++) {
            names[i] = portfolios.get(i).getName();// 构建名字列表
        }// 为显示设置可选择的Name列表
        // Entries and values are the same names, so the stored PORTFOLIO value is a portfolio
        // name.
        this.portfolioPreference.setEntries(names);
        this.portfolioPreference.setEntryValues(names);
        
        // 设置大盘区域需要显示的内容
        boolean isHKUseed = ((Application)getApplication()).isHongKongMarket();
        CheckBoxPreference hsPreference = (CheckBoxPreference) findPreference("INDEX_ZONE_SHOW_HS");
        CheckBoxPreference hkPreference = (CheckBoxPreference) findPreference("INDEX_ZONE_SHOW_HK");
        CheckBoxPreference hkFirstPreference = (CheckBoxPreference) findPreference("INDEX_ZONE_SHOW_HK_FIRST");
        // Runs on every open and overwrites the saved choices, because setChecked also persists
        // the value. Hong Kong mode stores HK on, HK first on and HS off; otherwise the reverse.
        if (isHKUseed) {
            hsPreference.setChecked(false);
            hkPreference.setChecked(true);
            hkFirstPreference.setChecked(true);
        } else {
            hsPreference.setChecked(true);
            hkPreference.setChecked(false);
            hkFirstPreference.setChecked(false);
        }
        
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // 按返回键时返回结果并初始化widget
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
            // RESULT_OK carrying the widget id lets the host keep the newly added widget.
            setResult(RESULT_OK, resultValue);
            Intent serviceIntent = new Intent(this, PortfolioWidgetUpdateService.class);
            serviceIntent.setAction("INIT");
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.widgetId);
            // Uses the same per-action, per-id data URI form as the provider's service intents.
            serviceIntent.setData(Uri.withAppendedPath(Uri.parse("smartstockwidget://widget/id/#INIT" + this.widgetId), String.valueOf(this.widgetId)));
            startService(serviceIntent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listening only between onResume and onPause limits callbacks to while the screen is
        // shown.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String name) {
        if (name.equals("PORTFOLIO")) {
            this.portfolioPreference.setSummary(sharedPreferences.getString("PORTFOLIO", ""));// 更新preference显示的摘要
        }
        if (name.equals("TITLE_BAR_COLOR")) {
            if (this.topBarBg != null) {
                // Same defaults as the initial preview in onCreate.
                int topBarColor =  sharedPreferences.getInt("TITLE_BAR_COLOR", 0xA6A6A6A6);
                topBarBg.setImageBitmap(this.widgetBitmaps.createTabBackground(topBarColor, 0));
            }
        }
        if (name.equals("MAIN_AREA_COLOR")) {
            // A set topBarBg means the preview was built, so mainBg and mainCorner are set as
            // well.
            if (this.topBarBg != null) {
                int mainAreaColor =  sharedPreferences.getInt("MAIN_AREA_COLOR", 0xA6F1F1F1);
                this.mainBg.setImageBitmap(this.widgetBitmaps.createTabBackground(mainAreaColor, 1));
                this.mainCorner.setImageBitmap(this.widgetBitmaps.createTabBackground(mainAreaColor, 2));
            }
        }
    }
}
