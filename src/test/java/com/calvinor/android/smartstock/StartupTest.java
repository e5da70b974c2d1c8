/*
 * Robolectric tests that drive the first-run flow in PreLauncherActivity, the Launcher home list
 * and its menu, and QuoteUpdater's return codes and quote cache, using quotes served once
 * StandInServer.start() has run. setUp hands the Robolectric Application to QuoteUpdater's static
 * field, so updater calls and screen assertions share one quote store. Loads finish on other
 * threads, so tests poll with waitFor, which drains the main looper between checks so posted UI
 * work runs. What each screen saved is checked straight in the default SharedPreferences.
 */
package com.calvinor.android.smartstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvinor.android.smartstock.activity.Launcher;
import com.calvinor.android.smartstock.activity.PortfolioActivity;
import com.calvinor.android.smartstock.activity.PreLauncherActivity;
import com.calvinor.android.smartstock.activity.SearchActivity;
import com.calvinor.android.smartstock.model.SimpleQuote;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** First run, the home screen, and the quotes it keeps. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	Application app;

	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		app = (Application) RuntimeEnvironment.getApplication();
		// QuoteUpdater.update is called statically below, so this static field is assigned before
		// any test runs, making its results land in the same application whose quotes the
		// assertions read.
		QuoteUpdater.application = app;
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Polls up to 300 times with a 20 ms sleep between, about 6 s in all. Each round idles the
	 * main looper before checking, so results posted back by background work are applied. If the
	 * condition never holds, the test fails with "timed out".
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/**
	 * Casts whatever the id finds to TextView. A missing id gives a NullPointerException rather
	 * than an assertion failure.
	 */
	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void firstRunAsksTermsGuideAndSetupThenOpensTheHomeScreen() {
		// The first instance is refused with button2 on the terms screen. It must finish without
		// storing TERMS_OF_USE, so a refusal leaves the first run still pending for the next
		// start.
		PreLauncherActivity rejected = Robolectric.buildActivity(PreLauncherActivity.class).setup().get();
		assertEquals(app.getString(R.string.termsofuse), text(rejected.getWindow().getDecorView(), R.id.headerTitle));
		rejected.findViewById(R.id.button2).performClick();
		assertTrue(rejected.isFinishing());
		assertFalse(prefs.contains("TERMS_OF_USE"));

		// A fresh instance accepts with button1. That stores TERMS_OF_USE as 1 and puts the guide
		// WebView as the container's first child, with button2 relabelled OK.
		PreLauncherActivity activity = Robolectric.buildActivity(PreLauncherActivity.class).setup().get();
		activity.findViewById(R.id.button1).performClick();
		assertEquals(1, prefs.getInt("TERMS_OF_USE", 0));
		LinearLayout container = (LinearLayout) activity.findViewById(R.id.container);
		WebView guide = (WebView) container.getChildAt(0);
		assertEquals("file:///android_asset/demo.html", shadowOf(guide).getLastLoadedUrl());
		Button ok = (Button) activity.findViewById(R.id.button2);
		assertEquals(app.getString(R.string.ok), ok.getText().toString());

		// The first OK click leaves the guide for the setup spinners, and the second saves them.
		// Positions are stored as index strings: 1, 2 and 1 give MARKET "1", FONT "2" and
		// BACKGROUND "1", while the untouched language spinner saves "0".
		ok.performClick();
		((Spinner) activity.findViewById(R.id.spinner2)).setSelection(1);
		((Spinner) activity.findViewById(R.id.spinner3)).setSelection(2);
		((Spinner) activity.findViewById(R.id.spinner4)).setSelection(1);
		ok.performClick();
		assertEquals("0", prefs.getString("LANG", null));
		assertEquals("1", prefs.getString("MARKET", null));
		assertEquals("2", prefs.getString("FONT", null));
		assertEquals("1", prefs.getString("BACKGROUND", null));
		assertEquals(Launcher.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// a later start goes straight to the home screen
		PreLauncherActivity later = Robolectric.buildActivity(PreLauncherActivity.class).setup().get();
		// With TERMS_OF_USE already stored, setup() alone forwards to Launcher and finishes.
		assertEquals(Launcher.class.getName(),
				shadowOf(later).getNextStartedActivity().getComponent().getClassName());
		assertTrue(later.isFinishing());
	}

	@Test
	public void homeScreenShowsTheMarketsIndicesChartAndNavigation() throws Exception {
		// Ten rows: 0 and 1 are the index quotes, 2 is the chart, and 3 and 9 are navigation
		// titles.
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		Launcher launcher = controller.get();
		final ListView list = (ListView) launcher.findViewById(R.id.list);
		assertEquals(10, list.getAdapter().getCount());
		// Waits for both the chart bitmap and the second index quote, so rows 0 to 2 are drawn
		// from loaded data rather than placeholders.
		waitFor(() -> app.getBitmap() != null && app.getQuotes().getItems().containsKey("SHE:399001"));

		View sh = list.getAdapter().getView(0, null, list);
		assertEquals("上证指数", text(sh, R.id.symbolName));
		// The margin is 32.50 on a price of 3032.5, so yesterday was 3000.0 and 32.5 / 3000 gives
		// 1.0833%, shown rounded as "(1.08%)".
		assertEquals("3032.5", text(sh, R.id.symbolPrice));
		assertEquals("+32.50", text(sh, R.id.symbolMargin));
		assertEquals("(1.08%)", text(sh, R.id.symbolMarginPct));
		// In the default market a rise is drawn in up_red and a fall (row 1, -97.60) in
		// down_green.
		int red = app.getResources().getColor(R.color.up_red);
		int green = app.getResources().getColor(R.color.down_green);
		assertEquals(red, ((TextView) sh.findViewById(R.id.symbolMargin)).getCurrentTextColor());
		View sz = list.getAdapter().getView(1, null, list);
		assertEquals("-97.60", text(sz, R.id.symbolMargin));
		assertEquals(green, ((TextView) sz.findViewById(R.id.symbolMargin)).getCurrentTextColor());

		View chart = list.getAdapter().getView(2, null, list);
		// The progress layout is GONE only because the bitmap was already loaded by the wait
		// above.
		assertEquals(View.GONE, chart.findViewById(R.id.progressLayout).getVisibility());
		assertEquals(app.getString(R.string.nav_portfolio), text(list.getAdapter().getView(3, null, list), R.id.title));
		assertEquals(app.getString(R.string.nav_set), text(list.getAdapter().getView(9, null, list), R.id.title));

		// Row 3 starts PortfolioActivity, while row 6 only shows the afund_not_installed dialog.
		shadowOf(list).performItemClick(3);
		assertEquals(PortfolioActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		shadowOf(list).performItemClick(6);
		AlertDialog fund = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.afund_not_installed), shadowOf(fund).getMessage().toString());
		// the start armed the alarm check
		assertNotNull(shadowOf((android.app.AlarmManager) app.getSystemService("alarm")).getNextScheduledAlarm());

		// back from settings with the Hong Kong market on the dark background: the screen is built
		// anew, green up (HK_MARKET_COLOR_RED_UP off)
		controller.pause();
		// Preferences change while the activity is paused, so resume sees a different MARKET and
		// BACKGROUND. The test expects the screen to be recreated, hence a new instance from
		// controller.get().
		prefs.edit().putString("MARKET", "1").putString("BACKGROUND", "1").commit();
		controller.resume();
		// Runs the posted recreation before the new list is read.
		shadowOf(Looper.getMainLooper()).idle();
		Launcher hk = controller.get();
		assertNotSame(launcher, hk);
		final ListView hkList = (ListView) hk.findViewById(R.id.list);
		waitFor(() -> app.getQuotes().getItems().containsKey("INDEXHANGSENG:HSCEI"));
		View hsi = hkList.getAdapter().getView(0, null, hkList);
		assertEquals("恒生指數", text(hsi, R.id.symbolName));
		// Hong Kong index margins carry one decimal. With HK_MARKET_COLOR_RED_UP off this rise is
		// drawn in green, whereas the second index is expected in up_red_dark, the dark
		// background's shade.
		assertEquals("+170.0", text(hsi, R.id.symbolMargin));
		assertEquals(green, ((TextView) hsi.findViewById(R.id.symbolMargin)).getCurrentTextColor());
		View hscei = hkList.getAdapter().getView(1, null, hkList);
		assertEquals(app.getResources().getColor(R.color.up_red_dark),
				((TextView) hscei.findViewById(R.id.symbolMargin)).getCurrentTextColor());
	}

	@Test
	public void homeScreenMenuRefreshesSearchesAndShares() throws Exception {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		waitFor(() -> app.getQuotes().getItems().containsKey("SHE:399001"));
		Menu menu = shadowOf(launcher).getOptionsMenu();
		assertEquals("刷新", menu.findItem(R.id.menu_refresh).getTitle().toString());
		assertEquals("搜索", menu.findItem(R.id.menu_search).getTitle().toString());
		assertEquals("分享", menu.findItem(R.id.menu_share).getTitle().toString());

		// quotes past their cache age (the JVM's clock is real): refresh loads them anew
		app.getQuotes().setLatestUpdateDate(0);
		// clickMenuItem returns true when the menu handled the item. Because the update date was
		// reset to 0, a nonzero date afterwards shows the refresh stored a new load.
		assertTrue(shadowOf(launcher).clickMenuItem(R.id.menu_refresh));
		waitFor(() -> app.getQuotes().getLatestUpdateDate() > 0);

		shadowOf(launcher).clickMenuItem(R.id.menu_search);
		assertEquals(SearchActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
		shadowOf(launcher).clickMenuItem(R.id.menu_share);
		// Share opens a chooser that wraps the real intent, so the text is read from its
		// EXTRA_INTENT.
		Intent chooser = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(app.getString(R.string.share_app_text),
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void quoteUpdaterReportsCacheHitsAndPartialOrFailedLoads() {
		// QuoteUpdater.update codes as asserted here: 1 when every symbol loads from the server, 2
		// when all were cached and force is false, -2 when only some load, and -1 when none do.
		assertEquals(1, QuoteUpdater.update(Arrays.asList("SHA:000001", "HKG:0005", "SHA:600519"), false));
		SimpleQuote hsbc = app.getQuotes().getItems().get("HKG:0005");
		assertEquals("HKG:0005", hsbc.getId());
		assertEquals("滙豐控股", hsbc.getName());
		assertEquals(-2.0, hsbc.getMarginPct(), 0.001);
		assertTrue(app.getQuotes().getItems().get("SHA:600519").isSell());
		assertFalse(hsbc.isSell());

		// SHA:000001 was loaded by the previous call, so without force it is served from cache
		// (2). The true flag makes it reload (1).
		assertEquals(2, QuoteUpdater.update(Arrays.asList("SHA:000001"), false));
		assertEquals(1, QuoteUpdater.update(Arrays.asList("SHA:000001"), true));
		// SHA:699999 does not load. Mixed with a good symbol this gives -2, alone it gives -1, and
		// it is never added to the store.
		assertEquals(-2, QuoteUpdater.update(Arrays.asList("SHA:000001", "SHA:699999"), false));
		assertEquals(-1, QuoteUpdater.update(Arrays.asList("SHA:699999"), false));
		assertNull(app.getQuotes().getItems().get("SHA:699999"));
	}

	@Test
	public void quotesAreKeptOverARestart() {
		assertEquals(1, QuoteUpdater.update(Arrays.asList("SHE:000002"), true));
		// saved 30 s after the last update
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
		// At 29 s the delayed save has not written cache_quotes yet. The next 2 s cross the 30 s
		// mark, so the save runs.
		assertFalse(app.getSharedPreferences("CACHE_QUOTES_SP", 0).contains("cache_quotes"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// Clearing quotes and re-running onCreate acts as a restart. The store must then be
		// rebuilt from CACHE_QUOTES_SP, including name, price format, yesterday's price and the
		// last-updated symbol list.
		app.quotes = null;
		app.onCreate();
		SimpleQuote vanke = app.getQuotes().getItems().get("SHE:000002");
		assertEquals("万科A", vanke.getName());
		assertEquals("7.60", vanke.formatPrice());
		assertEquals(8.0, vanke.getYPrice(), 0.001);
		assertTrue(app.getQuotes().getLatestUpdateSymboles().contains("SHE:000002"));
	}
}
