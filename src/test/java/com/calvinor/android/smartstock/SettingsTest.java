/*
 * Robolectric tests that drive the settings screen, backup export and import, help, sharing, the
 * update check and push messages through the same taps, dialogs and services a user would trigger,
 * then read the results from the shared preferences, the app object, the shadows and the storage
 * directory. Every test shares app and prefs from setUp, and the helpers idle the main looper
 * after each action so stored values and dialogs are visible to the next assertion. Services the
 * app asks to start are run by runService, which waits for each one's closing broadcast. AppArea
 * values are reset both before and after each test so none leaks into the next.
 */
package com.calvinor.android.smartstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.calvinor.android.common.PopupWebViewActivity;
import com.calvinor.android.common.PushMessageService;
import com.calvinor.android.common.SystemMessageService;
import com.calvinor.android.smartstock.activity.HelpActivity;
import com.calvinor.android.smartstock.activity.Launcher;
import com.calvinor.android.smartstock.activity.PreferenceActivity;
import com.calvinor.android.smartstock.adapter.StyleAdapter;
import com.calvinor.android.smartstock.model.Alarm;
import com.calvinor.android.smartstock.model.PortfolioV2;
import com.calvinor.android.smartstock.utils.FileStorage;
import com.calvinor.android.smartstock.utils.NumberPickerDialog;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.AppArea;
import standin.StandInServer;

/** Settings, backup, help, sharing, update check and push messages (issue 6; issue 2 job 3). */
@RunWith(org.robolectric.RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The application under test, cast to the app's own Application type so tests reach its
	 * portfolios, notes, alarms, quotes, config and import calls directly.
	 */
	Application app;
	/**
	 * Default shared preferences of app; the settings screen writes here, so assertions read
	 * stored values straight from it.
	 */
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// The server is started first, then the served version code and push switch go back to 0
		// and false so every test begins from the same served state.
		StandInServer.start();
		AppArea.setLatestVersionCode(0);
		AppArea.setPushDisabled(false);
		app = (Application) RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Repeats the reset after each test, failed ones included, so a test that raised the version
	 * code or disabled push leaves nothing behind.
	 */
	@After
	public void tearDown() {
		AppArea.setLatestVersionCode(0);
		AppArea.setPushDisabled(false);
	}

	// ---- jobs ----

	@Test
	public void settingsStoreEachValueAndShowItsSummary() {
		// setup() runs the activity through create, start and resume, so first-run defaults are
		// already stored when the assertions below read them.
		ActivityController<PreferenceActivity> c = Robolectric.buildActivity(PreferenceActivity.class).setup();
		PreferenceActivity a = c.get();
		// first-run defaults
		assertEquals("0", prefs.getString("LANG", null));
		assertEquals("0", prefs.getString("MARKET", null));
		assertEquals("0", prefs.getString("POSITION_STYLE", null));
		// The ring default is the system default notification sound, stored as its URI string.
		assertEquals(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI.toString(), prefs.getString("ALARM_RING", null));
		assertTrue(prefs.getBoolean("CHINA_MARKET_COLOR_RED_UP", false));
		assertFalse(prefs.getBoolean("HK_MARKET_COLOR_RED_UP", true));
		assertTrue(prefs.getBoolean("GLOBAL_MARKET_COLOR_RED_UP", false));
		// Both reads fall back to true, so the check passes only when each shake flag is actually
		// stored as false.
		assertFalse(prefs.getBoolean("ALARM_SHAKE", true) || prefs.getBoolean("ALARM_SHAKE_2", true));
		// A summary is the stored number followed by the unit string, for example "10" plus the
		// seconds text.
		assertEquals("10" + a.getString(R.string.seconds), summary(a, "SYMBOL_DATA_UPDATE_INTERVAL"));
		assertEquals("20" + a.getString(R.string.seconds), summary(a, "WIDGET_SYMBOL_DATA_UPDATE_INTERVAL"));
		assertEquals("10" + a.getString(R.string.minutes), summary(a, "ALARM_CHECK_INTERVAL"));

		// Each row holds a list key, a new value and the string resource its summary must show
		// once that value is set.
		Object[][] lists = { { "LANG", "1", R.string.lang_hant }, { "MARKET", "1", R.string.market_hk },
				{ "FONT", "2", R.string.font_large }, { "BACKGROUND", "1", R.string.background_black } };
		for (Object[] list : lists) {
			((ListPreference) a.findPreference((String) list[0])).setValue((String) list[1]);
			// setValue must both store the value and refresh the summary; both are checked for
			// every row.
			assertEquals(list[1], prefs.getString((String) list[0], null));
			assertEquals(a.getString((Integer) list[2]), summary(a, (String) list[0]));
		}

		// the position style list shows the preview images
		click(a, "POSITION_STYLE");
		// click idled the main looper, so the style list dialog is already showing and is the
		// latest alert dialog.
		AlertDialog styles = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(styles.getListView().getAdapter() instanceof StyleAdapter);
		// Row 1 is built by the StyleAdapter with no recycled view; its check view carries the
		// label of style "1".
		View row = styles.getListView().getAdapter().getView(1, null, styles.getListView());
		assertEquals(a.getString(R.string.position_style_new), ((TextView) row.findViewById(R.id.check)).getText().toString());
		// Picking item 1 stores "1", updates the summary and sets the _style_changed_before flag.
		shadowOf(styles).clickOnItem(1);
		assertEquals("1", prefs.getString("POSITION_STYLE", null));
		assertEquals(a.getString(R.string.position_style_new), summary(a, "POSITION_STYLE"));
		assertTrue(prefs.getBoolean("_style_changed_before", false));

		// intervals through the number picker; a changed alarm interval re-arms the check on leaving
		NumberPickerDialog picker = pick(a, "SYMBOL_DATA_UPDATE_INTERVAL");
		((NumberPicker) picker.findViewById(R.id.number_picker)).setValue(30);
		// press idles after the click, so the picked 30 is stored and summarised before the next
		// lines read it.
		press(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("30", prefs.getString("SYMBOL_DATA_UPDATE_INTERVAL", null));
		assertEquals("30" + a.getString(R.string.seconds), summary(a, "SYMBOL_DATA_UPDATE_INTERVAL"));

		picker = pick(a, "ALARM_CHECK_INTERVAL");
		((NumberPicker) picker.findViewById(R.id.number_picker)).setValue(5);
		press(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("5" + a.getString(R.string.minutes), summary(a, "ALARM_CHECK_INTERVAL"));
		// The shadow records every alarm set through AlarmManager, so scheduled checks can be
		// inspected without waiting.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Nothing is scheduled while the screen stays open; only pause().stop() below leads to an
		// alarm, so arming follows leaving and not saving.
		assertNull(alarms.peekNextScheduledAlarm());
		c.pause().stop();
		assertNotNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void exportThenImportRestoresTheData() throws Exception {
		PreferenceActivity a = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		// The first portfolio must start with positions, otherwise restoring its count would prove
		// nothing.
		int positions = app.getPortfolios().get(0).getPositions().size();
		assertTrue(positions > 0);
		app.getNotes().put("sh600000", "buy below 10");
		// The alarm is saved as well as put in memory so the export has one to carry.
		addAlarm("sh600000");

		click(a, "__EXPORT");
		// exports() lists only ALL_ and P_ files, so one export gives exactly one match.
		File[] exports = exports();
		assertEquals(1, exports.length);
		assertTrue(exports[0].getName().startsWith("ALL_"));
		// The result dialog's message is the export_ok_to format with the file name filled in.
		assertEquals(String.format(a.getString(R.string.export_ok_to), exports[0].getName()), latestMessage());

		// The in-memory data is emptied after the export so the import must bring each part back;
		// alarms are removed through the preference so its toast is checked too.
		app.getPortfolios().get(0).getPositions().clear();
		app.getNotes().clear();
		click(a, "__REMOVE_ALL_ALARMS");
		assertEquals(a.getString(R.string.alarm_clear_done), ShadowToast.getTextOfLatestToast());
		assertTrue(app.getAlarms().isEmpty());

		click(a, "__IMPORT");
		// The import asks for confirmation first; the positive button runs it.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(a.getString(R.string.import_ok), latestMessage());
		assertEquals(positions, app.getPortfolios().get(0).getPositions().size());
		assertEquals("buy below 10", app.getNotes().get("sh600000"));
		// Positions, the note and the alarm all come back from the single exported file.
		assertTrue(app.hasAlarmsFor("sh600000"));
	}

	@Test
	public void aBadImportIsRefusedAndLeavesTheData() throws Exception {
		// The note put before the import must survive a refused one.
		PreferenceActivity a = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		app.getNotes().put("sh600000", "keep");
		// A backup-named file whose text is not JSON, so decoding fails.
		write("ALL_20240101_120000", "not json");
		click(a, "__IMPORT");
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Refusal is reported with import_error_decode and the note is unchanged, so a failed
		// decode alters no data.
		assertEquals(a.getString(R.string.import_error_decode), latestMessage());
		assertEquals("keep", app.getNotes().get("sh600000"));
	}

	@Test
	public void removeExportsDeletesTheBackups() throws Exception {
		PreferenceActivity a = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		// Two files with backup prefixes and one without; only the prefixed ones are deleted, as
		// the empty listing and the surviving other.txt show.
		write("ALL_20240101_120000", "x");
		write("P_20240101_120000", "x");
		write("other.txt", "x");
		click(a, "__REMOVE_EXPORT");
		assertEquals(a.getString(R.string.remove_exports_ok), latestMessage());
		assertEquals(0, exports().length);
		assertTrue(new File(FileStorage.getStorageDir(app), "other.txt").exists());
	}

	@Test
	public void helpOpensWithTheGuideMoreAppsAndDone() {
		PreferenceActivity a = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		click(a, "__HELP");
		// The next started activity is the intent the click asked for; building HelpActivity with
		// it starts the help screen as the app would.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
		// The help web view loads the page bundled in the assets.
		assertEquals("file:///android_asset/demo.html",
				shadowOf((WebView) help.findViewById(R.id.help_contents)).getLastLoadedUrl());
		help.findViewById(R.id.moreapp_button).performClick();
		assertEquals(PopupWebViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		help.findViewById(R.id.done_button).performClick();
		// The done button finishes the help screen.
		assertTrue(help.isFinishing());
	}

	@Test
	public void shareFeedbackCheckUpdateAndMoreApps() {
		PreferenceActivity a = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		click(a, "__SHARE");
		// The started intent carries the actual send intent in EXTRA_INTENT, as a chooser intent
		// does; the feedback mail is read the same way.
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(a.getString(R.string.share_app_text), share.getStringExtra(Intent.EXTRA_TEXT));

		click(a, "__FEEDBACK");
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		click(a, "__CHECK_UPDATE");
		// Check update starts a view intent whose data is the app's page.
		assertEquals("http://m.example/smartstock.html", shadowOf(app).getNextStartedActivity().getDataString());

		// no market app here: more apps opens the vendor's page in the popup web view
		click(a, "__MORE_APP");
		Intent more = shadowOf(app).getNextStartedActivity();
		// The popup is built with the intent the more-apps click started; 200 ms of looper time
		// lets delayed main-thread work load the page.
		PopupWebViewActivity popup = Robolectric.buildActivity(PopupWebViewActivity.class, more).setup().get();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		WebView web = (WebView) popup.findViewById(R.id.webview);
		assertEquals("http://m.vendor.example", shadowOf(web).getLastLoadedUrl());
		// a market link inside the page goes to another app through UrlHandler
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.calvinor.android.notes");
		assertEquals("market://details?id=com.calvinor.android.notes", shadowOf(app).getNextStartedActivity().getDataString());
		assertEquals("http://m.vendor.example", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void updateCheckNotifiesANewerVersionOnly() throws Exception {
		// A served version 2 above the installed one gives one notification, a stored
		// push_message_url, saved configs holding versionCode and a status broadcast with update
		// true.
		AppArea.setLatestVersionCode(2);
		app.startSystemMessageService();
		// runService takes the start request that startSystemMessageService queued and waits for
		// the service's named broadcast.
		runService(SystemMessageService.class, SystemMessageService.buildActionName(app));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
		assertEquals("http://apps.vendor.example/push_messages?app=smartstock", app.getConfig("push_message_url", null));
		assertTrue(app.getSharedPreferences("_appconfigs", 0).getString("_appconfigs_key", "").contains("versionCode"));
		Intent status = lastBroadcast(SystemMessageService.buildActionName(app));
		assertTrue(status.getBooleanExtra("update", false));

		// Clearing notifications lets the second round count from zero.
		nm.cancelAll();
		// installed 3, served 2: an older version
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
		// The status message is cleared as fetchConfigs does before a start, then the service runs
		// a second time.
		app.setStatusMessage(null);
		app.startSystemMessageService();
		runService(SystemMessageService.class, SystemMessageService.buildActionName(app));
		// An older served version gives no notification and update false in the status broadcast.
		assertEquals(0, shadowOf(nm).size());
		assertFalse(lastBroadcast(SystemMessageService.buildActionName(app)).getBooleanExtra("update", true));
	}

	@Test
	public void homeScreenShowsTheUpdateDialogAndSendsLaunched() throws Exception {
		AppArea.setLatestVersionCode(2);
		Launcher home = Robolectric.buildActivity(Launcher.class).setup().get();
		// Building the home screen starts the service; running it here is what brings up the
		// update dialog, whose message names version 1.1.
		runService(SystemMessageService.class, SystemMessageService.buildActionName(app));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("1.1"));
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// Accepting opens the same page as the check-update preference.
		assertEquals("http://m.example/smartstock.html", shadowOf(app).getNextStartedActivity().getDataString());

		// One home screen start counts one use and records a first-use time.
		assertEquals(1, prefs.getInt("APPRATER_KEY_USE_COUNT", 0));
		assertTrue(prefs.getLong("APPRATER_KEY_FIRST_USE_DATE", 0) > 0);
		// The launched broadcast is sent only after 1.5 s of looper time, so the looper is
		// advanced that far before looking for it.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertNotNull(lastBroadcast("com.calvinor.android.application.launched"));
		assertFalse(home.isFinishing());
	}

	@Test
	public void pushMessagesNotifyOnceAndNotWhenDisabled() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Configs are fetched first so the push settings exist when the launched broadcast
		// arrives.
		fetchConfigs();
		app.sendBroadcast(new Intent("com.calvinor.android.application.launched"));
		idle();
		// a second start replaces the pending check instead of adding one
		int pending = alarms.getScheduledAlarms().size();
		app.sendBroadcast(new Intent("com.calvinor.android.application.launched"));
		idle();
		assertEquals(pending, alarms.getScheduledAlarms().size());
		// Firing the pending check starts the push service, which runService then plays to its
		// arrived broadcast.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		runService(PushMessageService.class, "com.calvinor.android.pushmessage.arrived");
		assertEquals(1, shadowOf(nm).size());
		// a tap opens the home screen with the messages
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(Launcher.class.getName(), tap.getComponent().getClassName());
		assertNotNull(tap.getSerializableExtra("messages"));
		// The highest sequence received, 3 here, is stored.
		assertEquals(3, prefs.getInt("push_message_latest_sequence", 0));
		// Idling lets the arrived broadcast be handled before the next scheduled check is
		// inspected.
		idle();
		// the arrived broadcast schedules the next check a full interval later
		assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime > System.currentTimeMillis() + 60 * 60 * 1000L);

		nm.cancelAll();
		// With push disabled and configs fetched again, a launched broadcast adds no alarm and no
		// notification.
		AppArea.setPushDisabled(true);
		fetchConfigs();
		int scheduled = alarms.getScheduledAlarms().size();
		app.sendBroadcast(new Intent("com.calvinor.android.application.launched"));
		idle();
		assertEquals(scheduled, alarms.getScheduledAlarms().size());
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void pushNotificationTapShowsTheMessagesOnTheHomeScreen() throws Exception {
		// Sequence 1 is stored before the start; the tap below then lists two messages.
		prefs.edit().putInt("push_message_latest_sequence", 1).commit();
		// a plain start shows no message list, and announces itself after 1.5 s
		Robolectric.buildActivity(Launcher.class).setup();
		fetchConfigs();
		// A plain start shows no dialog at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The pending check is fired and the push service run so a notification exists to tap.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		runService(PushMessageService.class, "com.calvinor.android.pushmessage.arrived");

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		// Launcher built with the tap intent shows the message list dialog.
		Robolectric.buildActivity(Launcher.class, tap).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.kit_push_message_title), shadowOf(dialog).getTitle().toString());
		CharSequence[] items = shadowOf(dialog).getItems();
		// Each item is a title and its text on two lines; clicking one opens its page with a view
		// intent.
		assertEquals(2, items.length);
		assertEquals("节假日休市安排\n沪深交易所节假日休市安排", items[0].toString());
		assertEquals("新版提醒功能\n到价提醒现在可以分别设置铃声", items[1].toString());
		shadowOf(dialog).clickOnItem(0);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://m.example/news_2.html", view.getDataString());
	}

	/** The title of a home screen row. */
	static String rowTitle(Launcher home, int position) {
		// The row is built from the adapter with no recycled view, so it reflects the current data
		// and language.
		ListView list = (ListView) home.findViewById(R.id.list);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.title)).getText().toString();
	}

	/** Opens settings from the home screen's settings row; the home screen is paused meanwhile. */
	static PreferenceActivity openSettings(ActivityController<Launcher> home) {
		// Row 9 is the settings row; pausing the home screen mirrors leaving it while settings are
		// open.
		shadowOf((ListView) home.get().findViewById(R.id.list)).performItemClick(9);
		home.pause();
		// Settings are built from the intent the home activity started, taken from that activity's
		// shadow.
		return Robolectric.buildActivity(PreferenceActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup().get();
	}

	/** Back to the home screen, rebuilt when the settings changed it. */
	static Launcher backHome(ActivityController<Launcher> home) {
		// Resuming lets the home screen apply changed settings; idling runs the work it posted
		// before the activity is returned.
		home.resume();
		idle();
		return home.get();
	}

	@Test
	public void traditionalChineseShowsOnTheHomeScreenAndSettingsAndSwitchesBack() {
		ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
		// Row 3 is in simplified script before the switch and in traditional after LANG "1"; rows
		// 3 and 4 are checked then.
		assertEquals("自选股", rowTitle(home.get(), 3));
		PreferenceActivity settings = openSettings(home);
		((ListPreference) settings.findPreference("LANG")).setValue("1");
		Launcher launcher = backHome(home);
		assertEquals("自選股", rowTitle(launcher, 3));
		assertEquals("財經新聞", rowTitle(launcher, 4));
		// Settings are reopened so their titles are built in the new language.
		settings = openSettings(home);
		assertEquals("滬深市場紅漲綠跌", settings.findPreference("CHINA_MARKET_COLOR_RED_UP").getTitle().toString());

		((ListPreference) settings.findPreference("LANG")).setValue("0");
		// Setting LANG back to "0" restores simplified titles on both screens.
		launcher = backHome(home);
		assertEquals("自选股", rowTitle(launcher, 3));
		assertEquals("沪深市场红涨绿跌", openSettings(home).findPreference("CHINA_MARKET_COLOR_RED_UP").getTitle().toString());
	}

	@Test
	public void homeScreenTakesTheUpColourSetInSettings() throws Exception {
		// as the first run's setup page leaves them
		prefs.edit().putString("LANG", "0").putString("MARKET", "1").putString("FONT", "0").putString("BACKGROUND", "0").commit();
		// Market "1" puts the Hang Seng index in row 0.
		ActivityController<Launcher> home = Robolectric.buildActivity(Launcher.class).setup();
		// StartupTest.waitFor polls until the index quote has arrived.
		StartupTest.waitFor(() -> app.getQuotes().getItems().containsKey("INDEXHANGSENG:HSI"));
		ListView list = (ListView) home.get().findViewById(R.id.list);
		View hsi = list.getAdapter().getView(0, null, list);
		// With HK_MARKET_COLOR_RED_UP false by default, the index's change shows in down_green.
		assertEquals(app.getResources().getColor(R.color.down_green), ((TextView) hsi.findViewById(R.id.symbolMargin)).getCurrentTextColor());

		// Clicking the checkbox preference turns it on; the same "+170.0" change then shows in
		// up_red on return.
		click(openSettings(home), "HK_MARKET_COLOR_RED_UP");
		assertTrue(prefs.getBoolean("HK_MARKET_COLOR_RED_UP", false));
		list = (ListView) backHome(home).findViewById(R.id.list);
		hsi = list.getAdapter().getView(0, null, list);
		assertEquals("+170.0", ((TextView) hsi.findViewById(R.id.symbolMargin)).getText().toString());
		assertEquals(app.getResources().getColor(R.color.up_red), ((TextView) hsi.findViewById(R.id.symbolMargin)).getCurrentTextColor());
	}

	@Test
	public void homeScreenAsksForQuotesAtTheSetInterval() throws Exception {
		// A 30 s quote interval is set before the home screen starts.
		prefs.edit().putString("SYMBOL_DATA_UPDATE_INTERVAL", "30").commit();
		Robolectric.buildActivity(Launcher.class).setup();
		StartupTest.waitFor(() -> app.getQuotes().getItems().containsKey("SHE:399001"));
		// the stored quotes past their cache age (the JVM's clock is real), so the next round asks the server
		app.getQuotes().setLatestUpdateDate(0);
		// 29 s of looper time is one second short of the interval; the short real sleep lets any
		// background work run, and the date stays 0, so no request went out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, app.getQuotes().getLatestUpdateDate());
		// One more second reaches 30 s, and the answered request sets a fresh update date.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		StartupTest.waitFor(() -> app.getQuotes().getLatestUpdateDate() > 0);
	}

	// ---- rules ----

	@Test
	public void numberPickersKeepTheCodesBounds() {
		PreferenceActivity a = Robolectric.buildActivity(PreferenceActivity.class).setup().get();
		// Each row holds a key, the picker's minimum, maximum and starting value.
		Object[][] bounds = { { "ALARM_CHECK_INTERVAL", 2, 60, 10 }, { "SYMBOL_DATA_UPDATE_INTERVAL", 10, 60, 10 },
				{ "WIDGET_SYMBOL_DATA_UPDATE_INTERVAL", 5, 120, 20 } };
		for (Object[] b : bounds) {
			NumberPickerDialog dialog = pick(a, (String) b[0]);
			NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.number_picker);
			assertEquals(b[1], picker.getMinValue());
			assertEquals(b[2], picker.getMaxValue());
			assertEquals(b[3], picker.getValue());
			// The negative button closes each picker without storing.
			press(dialog, DialogInterface.BUTTON_NEGATIVE);
		}
		// With fallback "10", this passes whether the key is unset or still 10; only a stored
		// change fails.
		assertEquals("10", prefs.getString("ALARM_CHECK_INTERVAL", "10"));
	}

	@Test
	public void importRefusesEveryBadPartAndAcceptsAPortfolioFile() throws Exception {
		app.getNotes().put("sh600000", "keep");
		// encode output of the app's own data feeds the cases below.
		String portfolios = com.calvinor.android.common.utils.JsonUtils.encode(app.getPortfolios());
		String notes = com.calvinor.android.common.utils.JsonUtils.encode(app.getNotes());
		String bad = app.getString(R.string.import_error_decode);
		// Each of these files is refused with import_error_decode: an ALL_ file of only portfolios
		// and notes, one with a broken middle line, a truncated P_ list, and a list naming
		// java.io.File, which JsonUtils' type validator rejects.
		assertEquals(bad, app.importFromFile(write("ALL_1", portfolios + "\n" + notes)));
		assertEquals(bad, app.importFromFile(write("ALL_2", portfolios + "\n{bad\n" + notes)));
		assertEquals(bad, app.importFromFile(write("P_1", "[1,")));
		// a list naming a class outside the app and java.util is not rebuilt
		assertEquals(bad, app.importFromFile(write("P_3", "[\"java.util.ArrayList\",[[\"java.io.File\",\"a\"]]]")));
		// After four refusals the note is still unchanged.
		assertEquals("keep", app.getNotes().get("sh600000"));

		// With N groups, adding one makes N+1; importing the P_ file replaces the list, so the
		// count returns to N.
		int groups = app.getPortfolios().size();
		app.getPortfolios().add(new PortfolioV2());
		assertEquals(app.getString(R.string.import_ok), app.importFromFile(write("P_2", portfolios)));
		assertEquals(groups, app.getPortfolios().size());
	}

	@Test
	public void launcherShowsTheChangelogOnceAfterAnUpgradeAndTheRatePromptWhenDue() throws Exception {
		// Installed version 3 with 2 recorded as viewed shows the changelog once and records 3.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
		prefs.edit().putInt("KEY_CHANGELOG_VERSION_VIEWED", 2).commit();
		Robolectric.buildActivity(Launcher.class).setup();
		// The dialog shows the changelog HTML as plain text, so plain() converts the resource
		// before comparing.
		assertEquals(plain(app.getString(R.string.changelog)), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(3, prefs.getInt("KEY_CHANGELOG_VERSION_VIEWED", 0));
		// Clearing the latest dialog lets the next start prove that it shows none.
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(Launcher.class).setup();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		// second start: no changelog; a first use of today and 2 uses: no rate prompt
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A first use four days back and 5 uses make the rate prompt due after 1.5 s.
		prefs.edit().putLong("APPRATER_KEY_FIRST_USE_DATE", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L)
				.putInt("APPRATER_KEY_USE_COUNT", 5).commit();
		Robolectric.buildActivity(Launcher.class).setup();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(app.getString(R.string.kit_rate_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// with a market app: rating opens the app's page there, and a rated app is not asked again
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
		// Registering a resolver for the market intent makes a market app appear installed.
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "market.example";
		store.activityInfo.name = "market.example.Store";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
		// Earlier started activities are cleared so the next one is the rating's.
		shadowOf(app).clearNextStartedActivities();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(market.getDataString(), shadowOf(app).getNextStartedActivity().getDataString());
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(Launcher.class).setup();
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		// After rating, a new start shows no prompt.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// ---- helpers ----

	static String plain(String html) {
		// Html.fromHtml turns markup into text, as a dialog shows it.
		return android.text.Html.fromHtml(html).toString();
	}

	static CharSequence summary(android.preference.PreferenceActivity a, String key) {
		// Returns the preference's summary text; a null summary throws here.
		return a.findPreference(key).getSummary().toString();
	}

	static void click(android.preference.PreferenceActivity a, String key) {
		Preference preference = a.findPreference(key);
		// Clicking through the preference screen runs the preference's own click handling, and
		// idling lets any dialog show.
		preference.performClick(a.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static NumberPickerDialog pick(android.preference.PreferenceActivity a, String key) {
		click(a, key);
		// The click must have opened a NumberPickerDialog; any other dialog fails here.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NumberPickerDialog);
		return (NumberPickerDialog) dialog;
	}

	static void press(AlertDialog dialog, int which) {
		// Idling after the click lets the dialog's handler store values and post its work.
		dialog.getButton(which).performClick();
		idle();
	}

	static CharSequence latestMessage() {
		// The message of the latest alert dialog, where results of export, import and removal are
		// shown.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	void addAlarm(String symbol) {
		// The alarm is put in memory and then saved, so exports and later reads see it.
		HashSet<Alarm> set = new HashSet<Alarm>();
		set.add(new Alarm(symbol, 0, 10.0));
		app.getAlarms().put(symbol, set);
		app.saveAlarms();
	}

	File[] exports() {
		// Only names starting with ALL_ or P_ count as backups.
		return FileStorage.getStorageDir(app).listFiles((dir, name) -> name.startsWith("ALL_") || name.startsWith("P_"));
	}

	File write(String name, String text) throws Exception {
		// Writes the text into the app's storage directory and returns the file for
		// importFromFile.
		File file = new File(FileStorage.getStorageDir(app), name);
		FileWriter out = new FileWriter(file);
		out.write(text);
		out.close();
		return file;
	}

	void fetchConfigs() throws Exception {
		// Clears the status message, asks the app to start the system message service and runs it
		// to its closing broadcast.
		app.setStatusMessage(null);
		app.startSystemMessageService();
		runService(SystemMessageService.class, SystemMessageService.buildActionName(app));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Plays the host: runs the service's last start request and waits for its closing broadcast. */
	void runService(Class<? extends android.app.Service> service, String doneAction) throws Exception {
		// Started services are popped in order until one of the wanted class is found; an empty
		// queue fails the test.
		ShadowApplication shadow = shadowOf(app);
		Intent start;
		do {
			start = shadow.getNextStartedService();
			assertNotNull(service.getName() + " was not started", start);
		} while (!service.getName().equals(start.getComponent().getClassName()));
		// The done count is taken before the start so only a new broadcast ends the wait.
		int before = count(doneAction);
		Robolectric.buildService(service, start).create().startCommand(0, 1);
		// Polls up to 500 times 20 ms, 10 s in all, without failing on timeout; later assertions
		// show a missed broadcast.
		for (int i = 0; i < 500 && count(doneAction) == before; i++) {
			Thread.sleep(20);
		}
		idle();
	}

	int count(String action) {
		// Counts every broadcast sent so far with the given action.
		int n = 0;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			n += action.equals(intent.getAction()) ? 1 : 0;
		}
		return n;
	}

	Intent lastBroadcast(String action) {
		// Keeps the last matching broadcast, or null when none was sent.
		Intent last = null;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			last = action.equals(intent.getAction()) ? intent : last;
		}
		return last;
	}
}
