/*
 * Robolectric tests that play the widget host and the system. Widgets are registered with
 * ShadowAppWidgetManager from each receiver's meta-data. Services the app starts are run one by
 * one until each stops itself, and scheduled alarms are looked up by the action of their
 * PendingIntent and fired by hand. Quotes come either from the server started by StandInServer or
 * from quote(), which writes straight into the application's store and stamps the update time with
 * now. clockAt mocks Calendar.getInstance(TimeZone) so the trading-hours rules see a fixed
 * Shanghai time while System.currentTimeMillis stays real.
 */
package com.calvinor.android.smartstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calvinor.android.smartstock.activity.PositionDetailsActivity;
import com.calvinor.android.smartstock.model.Alarm;
import com.calvinor.android.smartstock.model.PortfolioV2;
import com.calvinor.android.smartstock.model.PositionV2;
import com.calvinor.android.smartstock.model.SimpleQuote;
import com.calvinor.android.smartstock.service.WidgetBitmaps;
import com.calvinor.android.smartstock.widget.PortfolioWidget;
import com.calvinor.android.smartstock.widget.PortfolioWidgetConfig;
import com.calvinor.android.smartstock.widget.PortfolioWidget_4_4;
import com.calvinor.android.smartstock.widget.StockWidget;
import com.calvinor.android.smartstock.widget.StockWidgetConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.xmlpull.v1.XmlPullParser;

import standin.StandInServer;

/**
 * Home-screen widgets, the background quote update and price alarms. The test plays the host: it
 * adds widgets, runs the services the app starts, delivers broadcasts and fires alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsAlarmsTest {

	/**
	 * Prefix shared by every app action, such as WIDGETS_QUOTES_UPDATE_REQUESTED and
	 * QUOTES_UPDATE_SUCCESSED, which are built by appending a suffix.
	 */
	static final String ACTION = "com.calvinor.android.smartstock.action.";

	Application app;
	ShadowAppWidgetManager widgets;
	ShadowAlarmManager alarms;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		app = (Application) RuntimeEnvironment.getApplication();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Same polling as StartupTest but 500 rounds of 20 ms, about 10 s, before it fails with "timed
	 * out".
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Runs every service the app has started, one after another, and delivers their broadcasts. */
	@SuppressWarnings("unchecked")
	void runStartedServices() throws Exception {
		// Idles first so broadcasts already sent are delivered and any services their receivers
		// start are queued.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		// Robolectric only queues started services, so each is built from its own intent, created
		// and given one start command (flags 0, startId 1). Services started while one runs join
		// the queue and are picked up by the same loop.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
			// Each service must call stopSelf; one that never does makes the test time out here.
			waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
			// Destroys the service, then idles so broadcasts it sent while finishing reach their
			// receivers before the next one runs.
			service.destroy();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Adds a widget as a launcher does: its provider info comes from the receiver's meta-data. */
	int addWidget(Class<? extends AppWidgetProvider> provider) throws Exception {
		ComponentName name = new ComponentName(app, provider);
		// Reads the provider XML that the receiver's meta-data points to, the way a launcher
		// learns a widget's layout and configure activity.
		XmlResourceParser xml = app.getPackageManager().getReceiverInfo(name, PackageManager.GET_META_DATA)
				.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		// Skips the prolog up to the root element, whose attributes describe the provider.
		while (xml.next() != XmlPullParser.START_TAG) {
		}
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = name;
		// Gives 0 when the attribute is absent.
		info.initialLayout = xml.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
		String configure = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
		// Left null when the provider declares no configure activity. configureStockWidget reads
		// this back through getAppWidgetInfo.
		info.configure = configure == null ? null : new ComponentName(app, configure);
		int id = widgets.createWidget(provider, info.initialLayout);
		// Registers the info under the new id so AppWidgetManager.getAppWidgetInfo(id) returns it.
		widgets.putWidgetInfo(id, info);
		return id;
	}

	String text(int widgetId, int viewId) {
		// Reads the view the shadow keeps for the widget, which shows the latest RemoteViews the
		// app applied.
		return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
	}

	/**
	 * The click may start services that redraw the widget, so they are run before the caller reads
	 * the views.
	 */
	void click(int widgetId, int viewId) throws Exception {
		widgets.getViewFor(widgetId).findViewById(viewId).performClick();
		runStartedServices();
	}

	/**
	 * Builds a quote from two prices. For example, price 11 and yPrice 10 give margin 1 and
	 * marginPct 1 * 100 / 10 = 10, which the portfolio widget shows as "+1.00" and "10.00%".
	 * Stamping the update date with now is what makes the stored quotes current.
	 */
	SimpleQuote quote(String symbol, String name, double price, double yPrice) {
		SimpleQuote q = new SimpleQuote();
		q.setId(symbol);
		q.setName(name);
		q.setPrice(price);
		q.setYPrice(yPrice);
		q.setMargin(price - yPrice);
		q.setMarginPct((price - yPrice) * 100 / yPrice);
		app.getQuotes().getItems().put(symbol, q);
		app.getQuotes().setLatestUpdateDate(System.currentTimeMillis());
		return q;
	}

	/** Fixes the time that the trading-hours rules see ("yyyy-MM-dd HH:mm" in Shanghai). */
	static MockedStatic<Calendar> clockAt(String shanghaiTime) throws Exception {
		// CALLS_REAL_METHODS keeps every other Calendar static real; only getInstance(TimeZone)
		// returns a calendar in the requested zone, set to the fixed instant. Calls to
		// getInstance() without a zone are not affected. The mock is bound to the calling thread
		// and must be closed, as the tests do with try-with-resources.
		final long time = shanghai(shanghaiTime);
		MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS);
		clock.when(() -> Calendar.getInstance(any(TimeZone.class))).thenAnswer(call -> {
			Calendar c = new GregorianCalendar((TimeZone) call.getArgument(0));
			c.setTimeInMillis(time);
			return c;
		});
		return clock;
	}

	static long shanghai(String time) throws Exception {
		// Parses in fixed GMT+8:00, so the result is the same instant whatever the JVM's zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		return format.parse(time).getTime();
	}

	/**
	 * Matches on the action of the intent saved in the alarm's PendingIntent. It throws when none
	 * matches, so a bare call also asserts that such an alarm is scheduled.
	 */
	ScheduledAlarm alarm(String action) {
		for (ScheduledAlarm a : alarms.getScheduledAlarms()) {
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				return a;
			}
		}
		throw new AssertionError("no alarm for " + action);
	}

	@Test
	public void portfolioWidgetIsConfiguredAndShowsItsGroupPageByPage() throws Exception {
		PortfolioV2 group = new PortfolioV2();
		group.setName("Tech");
		// Seven positions, each priced 10 + i over a yesterday of 10, so stock i shows +i and i *
		// 10%.
		for (int i = 1; i <= 7; i++) {
			group.getPositions().add(new PositionV2("SHA:60000" + i, "Stock " + i));
			quote("SHA:60000" + i, "Stock " + i, 10 + i, 10);
		}
		app.getPortfolios().add(group);
		// 2970 against 3000 is a margin of -30, or -1.00%, which the widget's top line shows as
		// "2970.0 (-1.00%)".
		quote("SHA:000001", "上证指数", 2970, 3000);

		int id = addWidget(PortfolioWidget.class);
		runStartedServices();

		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// Opening the configuration already writes a default PORTFOLIO, the first group's name,
		// into this widget's own preference file.
		PortfolioWidgetConfig config = Robolectric.buildActivity(PortfolioWidgetConfig.class, configure).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences settings = app.getSharedPreferences("widget_preference_" + id, 0);
		assertEquals(app.getPortfolios().get(0).getName(), settings.getString("PORTFOLIO", null));
		ListPreference portfolio = (ListPreference) config.findPreference("PORTFOLIO");
		portfolio.setValue("Tech");
		assertEquals("Tech", portfolio.getSummary());
		((CheckBoxPreference) config.findPreference("SHOW_SYMBOL_INSTEAD")).setChecked(true);
		// the title bar colour through the colour picker
		Preference titleBar = config.findPreference("TITLE_BAR_COLOR");
		// The colour picker opens only through an item click on the preference list, so the row
		// holding the TITLE_BAR_COLOR preference is found by identity and clicked.
		ListView list = (ListView) config.findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == titleBar) {
				list.performItemClick(null, i, 0);
			}
		}
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) picker.findViewById(R.id.alpha_bar)).setProgress(0xC0);
		((SeekBar) picker.findViewById(R.id.red_bar)).setProgress(0x20);
		((SeekBar) picker.findViewById(R.id.green_bar)).setProgress(0x40);
		((SeekBar) picker.findViewById(R.id.blue_bar)).setProgress(0x80);
		// The four bars are alpha, red, green and blue, so 0xC0, 0x20, 0x40 and 0x80 combine to
		// the ARGB int 0xC0204080.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0xC0204080, settings.getInt("TITLE_BAR_COLOR", 0));

		// Back is consumed and returns RESULT_OK with the widget id, as a launcher needs to keep
		// the widget. The redraw it triggers runs in runStartedServices.
		assertTrue(config.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(id, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		runStartedServices();

		// page 1: rows 1 to 5 of 7, the Shanghai index (the market setting's zone), the update time
		assertEquals("Tech", text(id, R.id.portfolioText));
		// With SHOW_SYMBOL_INSTEAD checked, the name column shows the code without its exchange
		// prefix.
		assertEquals("600001", text(id, R.id.symbolName1));
		assertEquals("11.00", text(id, R.id.symbolPrice1));
		assertEquals("+1.00", text(id, R.id.symbolMargin1));
		assertEquals("10.00%", text(id, R.id.symbolMarginPct1));
		assertEquals(app.getResources().getColor(R.color.up_red), ((TextView) widgets.getViewFor(id).findViewById(R.id.symbolMarginPct1)).getCurrentTextColor());
		assertEquals("600005", text(id, R.id.symbolName5));
		assertEquals("上证:", text(id, R.id.topLabel));
		assertEquals("2970.0 (-1.00%)", text(id, R.id.topValue));
		assertTrue(text(id, R.id.loadingText).startsWith(app.getString(R.string.updateTime)));
		// Seven rows at five per page give two pages.
		assertEquals("1/2" + app.getString(R.string.page), text(id, R.id.pageText));

		// next page, then no further; previous goes back
		click(id, R.id.rightPanel);
		// Page 2 holds rows 6 and 7, and the unused rows are blanked.
		assertEquals("600006", text(id, R.id.symbolName1));
		assertEquals("600007", text(id, R.id.symbolName2));
		assertEquals("", text(id, R.id.symbolName3));
		assertEquals("2/2" + app.getString(R.string.page), text(id, R.id.pageText));
		// Right on the last page leaves it unchanged, and left goes back to page 1.
		click(id, R.id.rightPanel);
		assertEquals("600006", text(id, R.id.symbolName1));
		click(id, R.id.leftPanel);
		assertEquals("600001", text(id, R.id.symbolName1));
		// the title opens the home screen
		widgets.getViewFor(id).findViewById(R.id.leftTopBar).performClick();
		assertEquals("com.calvinor.android.smartstock.activity.Launcher", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// a 4x4 widget of the same group shows all seven rows on one page
		int large = addWidget(PortfolioWidget_4_4.class);
		// PORTFOLIO is set before the configuration opens, so it is kept rather than replaced by
		// the default group.
		app.getSharedPreferences("widget_preference_" + large, 0).edit().putString("PORTFOLIO", "Tech").commit();
		PortfolioWidgetConfig config4 = Robolectric.buildActivity(PortfolioWidgetConfig.class,
				new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, large)).setup().get();
		config4.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		runStartedServices();
		// The row shows the name "Stock 7", not the code, because SHOW_SYMBOL_INSTEAD was set only
		// in the first widget's file. Eight slots hold all seven rows, hence 1/1.
		assertEquals("Stock 7", text(large, R.id.symbolName7));
		assertEquals("", text(large, R.id.symbolName8));
		assertEquals("1/1" + app.getString(R.string.page), text(large, R.id.pageText));
	}

	@Test
	public void stockWidgetShowsOneStockAndOpensItsDetails() throws Exception {
		// 5.25 against 5.00 gives +0.25 and 5.00%, with the price drawn in pink.
		quote("SHA:600001", "邯郸钢铁", 5.25, 5.00);
		int id = addWidget(StockWidget.class);
		runStartedServices();
		assertEquals("邯郸钢铁", text(id, R.id.name));
		assertEquals("600001", text(id, R.id.symbol));
		assertEquals("5.25", text(id, R.id.price));
		assertEquals("+0.25", text(id, R.id.margin));
		assertEquals("5.00%", text(id, R.id.marginPct));
		assertEquals(app.getResources().getColor(R.color.pink), ((TextView) widgets.getViewFor(id).findViewById(R.id.price)).getCurrentTextColor());

		// Clicking the widget body opens PositionDetailsActivity, passing the symbol and name as
		// extras.
		click(id, R.id.totalRoot);
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(PositionDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("SHA:600001", details.getStringExtra("symbol"));
		assertEquals("邯郸钢铁", details.getStringExtra("name"));
	}

	/** Opens a widget's configuration screen as a launcher does, and leaves it with Back. */
	StockWidgetConfig configureStockWidget(int id, String symbol, String name) throws Exception {
		// The component comes from the configure attribute that addWidget read, so this also
		// checks that the meta-data names StockWidgetConfig.
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setComponent(AppWidgetManager.getInstance(app).getAppWidgetInfo(id).configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		StockWidgetConfig config = Robolectric.buildActivity(StockWidgetConfig.class, configure).setup().get();
		assertEquals(StockWidgetConfig.class.getName(), configure.getComponent().getClassName());
		// the first stock of the groups is chosen until the user picks another
		assertEquals(app.getPortfolios().get(0).getPositions().get(0).getSymbol(),
				app.getSharedPreferences("stock_widget_preference_" + id, 0).getString("SYMBOL", null));
		// The summary shows the stock's name, so the list's entries are names while its values are
		// symbols.
		ListPreference stock = (ListPreference) config.findPreference("SYMBOL");
		stock.setValue(symbol);
		assertEquals(name, stock.getSummary());
		return config;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void stockWidgetsAreConfiguredWithAStockOfTheGroupsAndAColour() throws Exception {
		// The default group already holds SHA:600036; this adds a second bank so both can be
		// picked.
		app.getPortfolios().get(0).getPositions().add(new PositionV2("SHE:000001", "平安银行"));
		int first = addWidget(StockWidget.class);
		int second = addWidget(StockWidget.class);
		runStartedServices();

		StockWidgetConfig config = configureStockWidget(first, "SHA:600036", "招商银行");
		assertTrue(config.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
		assertEquals(first, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		config = configureStockWidget(second, "SHE:000001", "平安银行");
		// COLOR is written straight into the configuration's own preference file before Back, so
		// the redraw that follows uses it.
		config.getPreferenceManager().getSharedPreferences().edit().putInt("COLOR", 0xFF336699).commit();
		config.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		runStartedServices();

		// the heartbeat loads both stocks from the stand-in
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("latest_stock_widgets_update_time", 0).commit();
		// The update time was reset to 0 just above, so this heartbeat is not skipped as too
		// recent.
		alarms.fireAlarm(alarm(ACTION + "WIDGETS_QUOTES_UPDATE_REQUESTED"));
		runStartedServices();
		assertEquals("招商银行", text(first, R.id.name));
		// -0.64 on 31.36 means yesterday was 32.00; the second stock's +0.80 on 10.80 means 10.00.
		assertEquals("31.36", text(first, R.id.price));
		assertEquals("-0.64", text(first, R.id.margin));
		assertEquals("平安银行", text(second, R.id.name));
		assertEquals("10.80", text(second, R.id.price));
		assertEquals("+0.80", text(second, R.id.margin));
		// Reading a pixel needs real bitmap contents, hence NATIVE graphics mode on this test.
		// Only the second widget's bar takes COLOR.
		assertEquals(0xFF336699, ((BitmapDrawable) ((ImageView) widgets.getViewFor(second).findViewById(R.id.topBarBgCenter))
				.getDrawable()).getBitmap().getPixel(0, 0));
		assertTrue(0xFF336699 != ((BitmapDrawable) ((ImageView) widgets.getViewFor(first).findViewById(R.id.topBarBgCenter))
				.getDrawable()).getBitmap().getPixel(0, 0));

		click(second, R.id.totalRoot);
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(PositionDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("SHE:000001", details.getStringExtra("symbol"));
	}

	@Test
	public void heartbeatLoadsFreshQuotesBroadcastsAndRedrawsTheWidgets() throws Exception {
		// the stock widget's stock is one of the group's
		app.getPortfolios().get(0).getPositions().add(new PositionV2("SHA:600001", "邯郸钢铁"));
		int id = addWidget(StockWidget.class);
		runStartedServices();
		// Before any load, SHA:600001 has no quote, so the name is blank.
		assertEquals("", text(id, R.id.name));

		final List<String> broadcasts = new ArrayList<String>();
		IntentFilter filter = new IntentFilter();
		for (String a : Arrays.asList("STARTED", "SUCCESSED", "SUCCESSED_PARTIALLY", "CACHE_HIT", "FAILED", "END")) {
			filter.addAction(ACTION + "QUOTES_UPDATE_" + a);
		}
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// 14 is the length of "QUOTES_UPDATE_", so only the suffix, such as "STARTED", is
				// recorded.
				broadcasts.add(intent.getAction().substring(ACTION.length() + 14));
			}
		}, filter);
		// the widgets' last redraw is more than 4 s ago
		PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("latest_stock_widgets_update_time", 0).commit();

		alarms.fireAlarm(alarm(ACTION + "WIDGETS_QUOTES_UPDATE_REQUESTED"));
		runStartedServices();

		// three providers ask for the update; the first loads the quotes, the others hit the cache
		assertEquals(Arrays.asList("STARTED", "SUCCESSED", "END", "STARTED", "CACHE_HIT", "END", "STARTED", "CACHE_HIT", "END"), broadcasts);
		assertEquals(5.25, app.getQuotes().getItems().get("SHA:600001").getPrice(), 0.001);
		assertEquals("邯郸钢铁", text(id, R.id.name));
		assertEquals("5.25", text(id, R.id.price));
		// and the heartbeat goes on
		alarm(ACTION + "WIDGETS_QUOTES_UPDATE_REQUESTED");
	}

	@Test
	public void priceAlarmNotifiesInTradingHoursOnly() throws Exception {
		// on a stock of the default group: below 31.50 and above 32.00
		app.getAlarms().put("SHA:600036", new HashSet<Alarm>(Arrays.asList(new Alarm("SHA:600036", 2, 31.5), new Alarm("SHA:600036", 1, 32.0))));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ALARM_SHAKE_2", true).commit();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(manager);

		// A weekday at 10:00 Shanghai time, inside trading hours.
		try (MockedStatic<Calendar> clock = clockAt("2031-01-08 10:00")) {
			// armed at boot, the check runs right away
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
			shadowOf(Looper.getMainLooper()).idle();
			alarms.fireAlarm(alarm(ACTION + "QUOTES_UPDATE_REQUESTED"));
			runStartedServices();
		}
		// the stand-in's price 31.36 is below 31.50, not above 32.00
		assertEquals(1, notifications.size());
		Notification n = notifications.getAllNotifications().get(0);
		assertEquals("招商银行 (SHA:600036)", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("31.5"));
		// Vibrate and the default sound are both expected on the notification.
		assertTrue(Arrays.equals(new long[] { 100, 150, 100, 250 }, n.vibrate));
		// The tap intent carries the symbol and the alert type, and resolves to
		// PositionDetailsActivity.
		Intent show = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ACTION + "SHOW_DETAIL", show.getAction());
		assertEquals("SHA:600036", show.getStringExtra("symbol"));
		assertEquals(2, show.getIntExtra("alertType", 0));
		assertEquals(PositionDetailsActivity.class.getName(), app.getPackageManager().resolveActivity(show, 0).activityInfo.name);
		assertEquals(android.provider.Settings.System.DEFAULT_NOTIFICATION_URI, n.sound);

		// Saturday morning, and the Shanghai lunch break (the check itself runs until 12:15)
		for (String time : Arrays.asList("2031-01-11 10:00", "2031-01-08 12:10")) {
			// Clears the notifications and the alertCenter records, so an empty result can only
			// come from the time rule and not from the earlier alert.
			manager.cancelAll();
			app.getSharedPreferences("alertCenter", 0).edit().clear().commit();
			try (MockedStatic<Calendar> clock = clockAt(time)) {
				// The success broadcast alone starts the alarm check, with no quote load.
				app.sendBroadcast(new Intent(ACTION + "QUOTES_UPDATE_SUCCESSED"));
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(time, 0, notifications.size());
		}
	}

	@Test
	public void heartbeatAndAlarmCheckTimes() throws Exception {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
		// in trading hours: the heartbeat every WIDGET_SYMBOL_DATA_UPDATE_INTERVAL seconds (20 by
		// default), the alarm check every ALARM_CHECK_INTERVAL minutes (10), right away at boot
		try (MockedStatic<Calendar> clock = clockAt("2031-01-08 10:00")) {
			app.getQuotes().setLatestUpdateDate(shanghai("2031-01-08 10:00"));
			// Captured just before scheduling; the 3000 ms tolerance covers the time the test
			// takes to run.
			long now = System.currentTimeMillis();
			addWidget(StockWidget.class);
			ScheduledAlarm heartbeat = alarm(ACTION + "WIDGETS_QUOTES_UPDATE_REQUESTED");
			// The heartbeat uses RTC, which does not wake the device, while the alarm check below
			// uses RTC_WAKEUP.
			assertEquals(AlarmManager.RTC, heartbeat.type);
			assertEquals(now + 20000, heartbeat.triggerAtTime, 3000);
			// Intervals are stored as seconds in a string: "60" gives 60000 ms.
			settings.edit().putString("WIDGET_SYMBOL_DATA_UPDATE_INTERVAL", "60").commit();
			now = System.currentTimeMillis();
			addWidget(PortfolioWidget.class);
			assertEquals(now + 60000, alarm(ACTION + "WIDGETS_QUOTES_UPDATE_REQUESTED").triggerAtTime, 3000);

			now = System.currentTimeMillis();
			// Without the immediate flag the check waits 10 minutes (600000 ms); with it, the
			// check is set for now.
			AlertCenter.scheduleQuotesCheck(app, false);
			ScheduledAlarm check = alarm(ACTION + "QUOTES_UPDATE_REQUESTED");
			assertEquals(AlarmManager.RTC_WAKEUP, check.type);
			assertEquals(now + 600000, check.triggerAtTime, 3000);
			now = System.currentTimeMillis();
			AlertCenter.scheduleQuotesCheck(app, true);
			assertEquals(now, alarm(ACTION + "QUOTES_UPDATE_REQUESTED").triggerAtTime, 3000);
			// one heartbeat for all widget kinds, one alarm check: each new time replaces the old
			assertEquals(2, alarms.getScheduledAlarms().size());
		}
		// after Friday's close both wait for Monday's opening
		try (MockedStatic<Calendar> clock = clockAt("2031-01-10 20:00")) {
			// After Friday's close both alarms land exactly on Monday 09:30, so no tolerance is
			// allowed.
			long friday = shanghai("2031-01-10 20:00");
			long monday = shanghai("2031-01-13 09:30");
			app.getQuotes().setLatestUpdateDate(friday);
			addWidget(StockWidget.class);
			assertEquals(monday, alarm(ACTION + "WIDGETS_QUOTES_UPDATE_REQUESTED").triggerAtTime);
			// The last check time is set to after the close, so the check is not placed within the
			// closed session.
			settings.edit().putLong("latest_alert_quotes_check_time", friday).commit();
			AlertCenter.scheduleQuotesCheck(app, false);
			assertEquals(monday, alarm(ACTION + "QUOTES_UPDATE_REQUESTED").triggerAtTime);
		}
	}

	@Test
	@Config(qualifiers = "w400dp-h700dp-hdpi")
	public void widgetBitmapSizesFollowTheDensity() {
		// The hdpi qualifier gives 1.5 px per dp on a 400 dp by 700 dp screen.
		WidgetBitmaps bitmaps = new WidgetBitmaps(app);
		// 2 dp, 10 dp at 1.5 px/dp
		assertEquals(3, bitmaps.createColorBitmap(0xFF112233).getWidth());
		assertEquals(15, bitmaps.createCornerBitmap(0xFF112233, true).getHeight());
		// tabs span the screen less 12 dp: top bar 35 dp, main area 1000 dp, bottom corners 12 dp
		int width = 600 - 18;
		int[][] sizes = { { 0, 53 }, { 1, 1500 }, { 2, 18 } };
		for (int[] size : sizes) {
			assertEquals(width, bitmaps.createTabBackground(0xA6F1F1F1, size[0]).getWidth());
			assertEquals(size[1], bitmaps.createTabBackground(0xA6F1F1F1, size[0]).getHeight());
		}
	}
}
