/*
 * Settings screen built from the preferences XML resource. It shows each stored value as a summary
 * and seeds defaults for language, market, position style and both alarm ringtones. Taps on action
 * items (import, export, clear alarms, help, share and others) go to Application methods. Tapping
 * an interval item opens a number picker whose listener writes the preference. The
 * shared-preference listener, registered only between onResume and onPause, then refreshes the
 * cached value and summary. A change to the alarm interval sets alarmChanged, and onStop then
 * reschedules the quotes check.
 */
package com.calvinor.android.smartstock.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.widget.Toast;

import com.calvinor.android.common.utils.UrlHandler;
import com.calvinor.android.common.utils.WindowFlags;
import com.calvinor.android.smartstock.AlertCenter;
import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.utils.NumberPickerDialog;

/**
 * Handles two kinds of callback: shared-preference changes for summary refresh, and per-preference
 * changes, used only by the two ringtone entries.
 */
public class PreferenceActivity extends com.calvinor.android.common.PreferenceActivity
        implements OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {
    /**
     * The default SharedPreferences, shared by the onCreate seeding, the picker listeners and the
     * change callback.
     */
    SharedPreferences preferences;
    Preference symbolIntervalPref;
    Preference widgetIntervalPref;
    Preference alarmIntervalPref;
    Preference helpPref;
    Preference checkUpdatePref;
    Preference feedbackPref;
    Preference sharePref;
    Preference moreAppsPref;
    Preference removeAlarmsPref;
    Preference alarmRingPref;
    Preference alarmRing2Pref;
    Preference fontPref;
    Preference backgroundPref;
    Preference importPref;
    Preference exportPref;
    Preference removeExportPref;
    Preference langPref;
    Preference marketPref;
    Preference positionStylePref;

    /**
     * Shows the title of a ringtone URI that has not been stored yet; it is called from
     * onPreferenceChange with the new value. Any exception while parsing or resolving the ringtone
     * leaves the summary as it was.
     */
    private void setRingtoneSummary(String ringtone, boolean isPrimary)
    {
        try {
            Uri uri = Uri.parse(ringtone);
            String title = RingtoneManager.getRingtone(this, uri).getTitle(this);
            if (isPrimary) {
                alarmRingPref.setSummary(title);
            } else {
                alarmRing2Pref.setSummary(title);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Reads the stored URI for the primary or second ringtone and shows its title. A missing key
     * does nothing, and a failed lookup keeps the old summary.
     */
    private void refreshRingtoneSummary(boolean isPrimary) {
        String ring = preferences.getString(isPrimary ? "ALARM_RING" : "ALARM_RING_2", null);
        if (ring != null) {
            try {
                Uri uri = Uri.parse(ring);
                String title = RingtoneManager.getRingtone(this, uri).getTitle(this);
                if (isPrimary) {
                    alarmRingPref.setSummary(title);
                } else {
                    alarmRing2Pref.setSummary(title);
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Set when the alarm check interval changes during this visit; onStop uses it to reschedule
     * alarm checks only when needed.
     */
    boolean alarmChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        alarmChanged = false;

        Application app = (Application)getApplication();
        setTitle(app.getAppName() + " " + app.getVersionName());

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        addPreferencesFromResource(R.xml.preferences);

        backgroundPref = findPreference("BACKGROUND");
        fontPref = findPreference("FONT");
        langPref = findPreference("LANG");
        marketPref = findPreference("MARKET");
        alarmRingPref = findPreference("ALARM_RING");
        alarmRing2Pref = findPreference("ALARM_RING_2");
        alarmIntervalPref = findPreference("ALARM_CHECK_INTERVAL");
        importPref = findPreference("__IMPORT");
        exportPref = findPreference("__EXPORT");
        removeExportPref = findPreference("__REMOVE_EXPORT");
        removeAlarmsPref = findPreference("__REMOVE_ALL_ALARMS");
        moreAppsPref = findPreference("__MORE_APP");
        helpPref = findPreference("__HELP");
        sharePref  = findPreference("__SHARE");
        checkUpdatePref = findPreference("__CHECK_UPDATE");
        feedbackPref = findPreference("__FEEDBACK");
        positionStylePref = findPreference("POSITION_STYLE");

        PreferenceCategory helpCat = (PreferenceCategory)findPreference("__CAT_HELP");
        if (WindowFlags.shouldHideMoreApps()) {
            helpCat.removePreference(moreAppsPref);
        }

        widgetIntervalPref = findPreference("WIDGET_SYMBOL_DATA_UPDATE_INTERVAL");
        symbolIntervalPref = findPreference("SYMBOL_DATA_UPDATE_INTERVAL");

        // Cached as strings, with defaults 10, 20 and 10, because the summaries append a unit and
        // the pickers parse them back with Integer.parseInt.
        symbolInterval = preferences.getString("SYMBOL_DATA_UPDATE_INTERVAL", "10");
        widgetInterval = preferences.getString("WIDGET_SYMBOL_DATA_UPDATE_INTERVAL", "20");
        alarmCheckInterval = preferences.getString("ALARM_CHECK_INTERVAL","10");
        alarmIntervalPref.setSummary(alarmCheckInterval + getString(R.string.minutes));
        symbolIntervalPref.setSummary(symbolInterval + getString(R.string.seconds));
        widgetIntervalPref.setSummary(widgetInterval + getString(R.string.seconds));

        String[] fontEntries =  getResources().getStringArray(R.array.entries_font);
        String fontValue = preferences.getString("FONT", "0");
        // The stored string is an index into the entries array: "0" shows the first font entry,
        // and a value outside the array throws.
        fontPref.setSummary(fontEntries[Integer.parseInt(fontValue)]);

        String[] backgroundEntries =  getResources().getStringArray(R.array.entries_background);
        String backValue = preferences.getString("BACKGROUND", "0");
        backgroundPref.setSummary(backgroundEntries[Integer.parseInt(backValue)]);

        boolean traditional = app.isTraditionalChinese();
        // LANG and MARKET are seeded before their summaries are read, so the fallbacks below only
        // matter if the commit failed. Traditional users get "1", others "0".
        if (!preferences.contains("LANG"))
        {
            SharedPreferences.Editor prefsEditor = preferences.edit();

            prefsEditor.putString("LANG", traditional ? "1" : "0");
            prefsEditor.commit();
        }

        if (!preferences.contains("MARKET"))
        {
            SharedPreferences.Editor prefsEditor = preferences.edit();

            prefsEditor.putString("MARKET", traditional ? "1" : "0");
            prefsEditor.commit();
        }

        if (!preferences.contains("POSITION_STYLE"))
        {
            SharedPreferences.Editor prefsEditor = preferences.edit();

            // The default position style follows the market, "1" for the Hong Kong market and "0"
            // otherwise; seeding it here means the later lookup always finds a stored value.
            prefsEditor.putString("POSITION_STYLE", app.isHongKongMarket() ? "1" : "0");
            prefsEditor.commit();
        }

        String[] langEntries =  getResources().getStringArray(R.array.entries_lang);
        String langValue = preferences.getString(
                "LANG", traditional ? "1" : "0");
        langPref.setSummary(langEntries[Integer.parseInt(langValue)]);

        String[] marketEntries =  getResources().getStringArray(R.array.entries_market);
        String marketValue = preferences.getString(
                "MARKET", traditional ? "1" : "0");
        marketPref.setSummary(marketEntries[Integer.parseInt(marketValue)]);

        String styleValue = preferences.getString("POSITION_STYLE", app.isHongKongMarket() ? "1" : "0");
        // Only "1" is shown as the new style; any other stored value is shown as the old style.
        positionStylePref.setSummary(styleValue.equals("1") ? getString(R.string.position_style_new) : getString(R.string.position_style_old));

        String primaryRing = preferences
                .getString("ALARM_RING", "defaultRingtone");
        String secondRing = preferences
                .getString("ALARM_RING_2", "defaultRingtone");

        // "defaultRingtone" is the fallback returned when the key is missing, so a first visit
        // stores the system default notification URI in its place.
        if (primaryRing.length() > 0 && primaryRing.equals("defaultRingtone")) {
            Uri uri = Settings.System.DEFAULT_NOTIFICATION_URI;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ALARM_RING", uri.toString());
            editor.commit();
        }

        if (secondRing.length() > 0 && secondRing.equals("defaultRingtone")) {
            Uri defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("ALARM_RING_2", defaultUri.toString());
            editor.commit();

        }

        // Runs after the seeding above, so both summaries show a title even on the first visit.
        refreshRingtoneSummary(false);
        refreshRingtoneSummary(true);

        alarmRingPref.setOnPreferenceChangeListener(this);
        alarmRing2Pref.setOnPreferenceChangeListener(this);
    }

    /**
     * Paired with the registration in onResume; while paused, preference writes update no
     * summaries or cached intervals.
     */
    public void onPause()
    {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Returning true lets the ringtone value be stored. Any other key returns false and blocks
     * storing, but only the two ringtone preferences have this listener.
     */
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals("ALARM_RING")) {
            setRingtoneSummary((String)newValue, true);
            return true;
        }else if (preference.getKey().equals("ALARM_RING_2")) {
            setRingtoneSummary((String)newValue, false);
            return true;
        }else{
            return false;
        }
    }

    /**
     * Each item is checked in its own if, then super handles the click as well, so nested screens
     * and default preference handling still work.
     */
    @Override
    public boolean onPreferenceTreeClick(
            PreferenceScreen preferenceScreen, Preference preference) {

        Application app = (Application)getApplication();
        if (preference == exportPref)
        {
            app.getTracker().recordEvent(this, "action_export");
            ((Application)getApplication()).showExportDialog(this);
        }
        if (preference == importPref)
        {
            app.getTracker().recordEvent(this, "action_import");
            ((Application)getApplication()).showImportDialog(this);
        }
        if (preference == removeExportPref)
        {
            app.getTracker().recordEvent(this, "action_remove_backups");
            ((Application)getApplication()).removeExports(this);
        }

        if (preference == removeAlarmsPref) {
            ((Application)getApplication()).clearAlarms();
            Toast.makeText(this, getString(R.string.alarm_clear_done), Toast.LENGTH_SHORT).show();
        }

        if (preference == alarmIntervalPref) {
            // The current value comes from the cached string, so the picker opens at the last
            // stored interval. Each interval item gets its own pair of numeric arguments (2 and 60
            // here, 10 and 60, then 5 and 120).
            NumberPickerDialog n = new NumberPickerDialog(PreferenceActivity.this, alarmIntervalListener, Integer.parseInt(alarmCheckInterval), 2, 60, getString(R.string.set_interval_dialog_title));
            n.show();
        }

        if (preference == symbolIntervalPref) {
            NumberPickerDialog n = new NumberPickerDialog(PreferenceActivity.this, symbolIntervalListener, Integer.parseInt(symbolInterval), 10, 60, getString(R.string.set_interval_dialog_title));
            n.show();
        }

        if (preference == widgetIntervalPref) {
            NumberPickerDialog n = new NumberPickerDialog(PreferenceActivity.this, widgetIntervalListener, Integer.parseInt(widgetInterval), 5, 120, getString(R.string.set_interval_dialog_title));
            n.show();
        }

        if (preference == helpPref) {
            Intent i = new Intent(this, HelpActivity.class);
            startActivity(i);
        }

        if (preference == checkUpdatePref) {
            app.getTracker().recordEvent(this, "action_check_update");
            try {
                // Any exception here is dropped, for example when no app can open the link, so the
                // tap then does nothing.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.example/smartstock.html"));
                startActivity(i);
            }catch(Exception ignore){
            }
        }

        if (preference == moreAppsPref) {
            app.getTracker().recordEvent(this, "action_more_apps");
            Application.openRatingPage(this);
        }

        if (preference == feedbackPref) {
            // The mail body names the app and its version, for example "AppName (Android 1.2)"
            // when getVersionName returns "1.2".
            String mBody  = ((Application)getApplication()).getAppName() + " (Android " + app.getVersionName()+")";
            UrlHandler.sendEmail(this, ((Application)getApplication()).getAppName(), mBody, "support@example.com", "");
        }

        if (preference == sharePref) {
            app.shareApp(this);
        }



        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Refreshed in onSharedPreferenceChanged whenever the picker stores a new value, so the next
     * picker opens at the new value.
     */
    String symbolInterval;

    String widgetInterval;

    String alarmCheckInterval;

    /**
     * Stores the picked number as a decimal string, so 30 becomes "30". The registered change
     * listener then updates symbolInterval and the summary.
     */
    NumberPickerDialog.OnNumberSetListener symbolIntervalListener = new NumberPickerDialog.OnNumberSetListener() {
        @Override
        public final void onNumberSet(int hour) {
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString("SYMBOL_DATA_UPDATE_INTERVAL", hour+"");
            editor.commit();
        }
    };

    NumberPickerDialog.OnNumberSetListener widgetIntervalListener = new NumberPickerDialog.OnNumberSetListener() {
        @Override
        public final void onNumberSet(int hour) {
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString("WIDGET_SYMBOL_DATA_UPDATE_INTERVAL", hour+"");
            editor.commit();
        }
    };

    NumberPickerDialog.OnNumberSetListener alarmIntervalListener = new NumberPickerDialog.OnNumberSetListener() {
        @Override
        public final void onNumberSet(int hour) {
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString("ALARM_CHECK_INTERVAL", hour+"");
            editor.commit();
        }
    };

    public void onResume()
    {
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Each key refreshes only its own summary. Unknown keys fall through every check, and the
     * picker writes reach this method because the listener is registered while the screen is
     * resumed.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (key.equals("ALARM_RING")) {
            refreshRingtoneSummary(true);
        }
        if (key.equals("ALARM_RING_2")) {
            refreshRingtoneSummary(false);
        }
        if (key.equals("ALARM_CHECK_INTERVAL"))
        {
            // Only this key sets alarmChanged; the two data-update intervals refresh their
            // summaries but trigger no rescheduling.
            alarmCheckInterval = preferences.getString("ALARM_CHECK_INTERVAL","10");
            alarmIntervalPref.setSummary(alarmCheckInterval + getString(R.string.minutes));
            alarmChanged = true;
        }

        if (key.equals("SYMBOL_DATA_UPDATE_INTERVAL"))
        {
            symbolInterval = preferences.getString("SYMBOL_DATA_UPDATE_INTERVAL","10");
            symbolIntervalPref.setSummary(symbolInterval + getString(R.string.seconds));
        }

        if (key.equals("WIDGET_SYMBOL_DATA_UPDATE_INTERVAL"))
        {
            widgetInterval = preferences.getString("WIDGET_SYMBOL_DATA_UPDATE_INTERVAL","20");
            widgetIntervalPref.setSummary(widgetInterval + getString(R.string.seconds));
        }
        if (key.equals("FONT"))
        {
            String[] entries =  getResources().getStringArray(R.array.entries_font);
            String value = preferences.getString("FONT", "0");
            fontPref.setSummary(entries[Integer.parseInt(value)]);
        }
        if (key.equals("BACKGROUND"))
        {
            String[] entries =  getResources().getStringArray(R.array.entries_background);
            String value = preferences.getString("BACKGROUND", "0");
            backgroundPref.setSummary(entries[Integer.parseInt(value)]);
        }
        if (key.equals("LANG"))
        {
            String[] entries =  getResources().getStringArray(R.array.entries_lang);
            // The fallback here is "0" for everyone, unlike onCreate, but onCreate has already
            // seeded the key by the time this runs.
            String value = this.preferences.getString("LANG", "0");
            langPref.setSummary(entries[Integer.parseInt(value)]);
        }

        if (key.equals("MARKET"))
        {
            String[] entries =  getResources().getStringArray(R.array.entries_market);
            String value = this.preferences.getString("MARKET", "0");
            marketPref.setSummary(entries[Integer.parseInt(value)]);
        }

        if (key.equals("POSITION_STYLE"))
        {
            String value = this.preferences.getString("POSITION_STYLE", "0");
            positionStylePref.setSummary(value.equals("1") ? getString(R.string.position_style_new) : getString(R.string.position_style_old));
            // The flag is set to true on any position-style change and is never cleared here.
            SharedPreferences.Editor editor = this.preferences.edit();
            editor.putBoolean("_style_changed_before", true);
            editor.commit();
        }
    }
    /**
     * Deferred to onStop so that several interval changes in one visit cause only one reschedule.
     * alarmChanged is reset only in onCreate, so a later stop in the same instance reschedules
     * again.
     */
    @Override
    public void onStop() {
        super.onStop();
        // the alarm check interval changed, so the alarm schedule is set up again
        if (alarmChanged) {
            AlertCenter.scheduleQuotesCheck(this, false);
        }
    }
}
