/*
 * Opens the detail screens with Robolectric intents, against the server started before each test.
 * It asserts the numbers shown, the cached data and the stored preferences. Helpers build
 * activities, fetch list headers by index through the adapter and press dialog buttons. waitFor
 * advances the main looper so background loads can post back. The chart and history tests seed
 * FileCache at the URL HistoricalQuoteTask reads, and the alarm tests pin Calendar through a
 * static mock so trading-hour rules see a chosen Shanghai time.
 */
package com.calvinor.android.smartstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinor.android.smartstock.activity.ChartActivity;
import com.calvinor.android.smartstock.activity.GlobalPositionDetailsActivity;
import com.calvinor.android.smartstock.activity.NewsBrowserActivity;
import com.calvinor.android.smartstock.activity.PositionDetailsActivity;
import com.calvinor.android.smartstock.asynctask.HistoricalQuoteTask;
import com.calvinor.android.smartstock.model.Alarm;
import com.calvinor.android.smartstock.model.NewsItem;
import com.calvinor.android.smartstock.model.PositionV2;
import com.calvinor.android.smartstock.model.PriceBar;
import com.calvinor.android.smartstock.model.SimpleQuote;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Stock details, global details, the K-line chart, the news browser and the alarm rules. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	/**
	 * Set for every test; alarms, notes, quotes and the content cache are read from it.
	 */
	Application app;

	@Before
	public void setUp() throws Exception {
		StandInServer.start();
		app = (Application) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper (and its clock) until the condition holds, while background tasks finish. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 400 rounds of 50 ms looper time plus a 20 ms real sleep: 20 s of looper clock and at
		// least 8 s of wall time before failing.
		for (int i = 0; i < 400; i++) {
			// idleFor moves the paused looper's clock forward, so delayed messages due within the
			// step run too; the sleep gives worker threads time to finish.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	static View header(ListView list, int index) {
		// Passes no convertView. The waits below succeed only if the adapter returns the same
		// header view that the screen later updates.
		return list.getAdapter().getView(index, null, list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static PositionDetailsActivity details(String symbol, String name, int alertType) {
		Intent intent = new Intent().putExtra("symbol", symbol).putExtra("name", name);
		// With 0 the extra is left out, so the screen opens without the alarm dialog.
		if (alertType > 0) {
			intent.putExtra("alertType", alertType);
		}
		return Robolectric.buildActivity(PositionDetailsActivity.class, intent).setup().get();
	}

	static AlertDialog latestDialog() {
		// Robolectric records the last dialog shown; the cast expects an android.app.AlertDialog.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void clickOk(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets work posted by the click finish before anything is asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void stockDetailsShowTheServersQuoteChartsNewsAndCompanyInfo() throws Exception {
		PositionDetailsActivity activity = details("SHA:600036", "招商银行", 0);
		final ListView list = (ListView) activity.findViewById(R.id.list);
		final View summary = header(list, 0);
		final View chart = header(list, 2);
		final View news = header(list, 4);
		// Waits until the summary, company info, news icons and first chart image have all
		// appeared.
		waitFor(() -> summary.findViewById(R.id.basicSummaryView).getVisibility() == View.VISIBLE
				&& summary.findViewById(R.id.basic_info).getVisibility() == View.VISIBLE
				&& ((LinearLayout) news.findViewById(R.id.icons)).getChildCount() > 0
				&& ((ImageView) chart.findViewWithTag("image_0")).getDrawable() instanceof BitmapDrawable);

		// quote record of the stand-in: 31.36 from 32.00, five levels a tick apart
		assertEquals("招商银行 (600036)", text(summary, R.id.theTitle));
		assertEquals("31.36", text(summary, R.id.last_tick));
		// -0.64 is 31.36 - 32.00, and -0.64 / 32.00 gives -2.00%.
		assertEquals("-0.64 (-2.00%)", text(summary, R.id.last_tick_change));
		assertEquals("32.00", text(summary, R.id.yesterday_close_value));
		assertEquals("31.90", text(summary, R.id.open_value));
		// 4530.00万股 is 45,300,000 shares counted in units of ten thousand, the same volume as the
		// second news title below.
		assertEquals("4530.00万股", text(summary, R.id.deal_number));
		assertEquals("14.33亿", text(summary, R.id.deal_amount));
		// Sell levels rise from 31.37 a cent at a time, so sell 5 is 31.37 + 4 × 0.01 = 31.41; buy
		// 1 sits a cent below the last price.
		assertEquals("31.37", text(summary, R.id.sell1Price));
		assertEquals("31.41", text(summary, R.id.sell5Price));
		assertEquals("31.35", text(summary, R.id.buy1Price));
		assertEquals("45300", text(summary, R.id.buy1Number));
		// China colours: a fall is green
		assertEquals(app.getResources().getColor(R.color.down_green),
				((TextView) summary.findViewById(R.id.last_tick_change)).getCurrentTextColor());
		assertTrue(text(summary, R.id.basic_info).startsWith("名称: 招商银行\n代码: 600036\n市场: 上海证券交易所"));
		assertEquals(480, ((BitmapDrawable) ((ImageView) chart.findViewWithTag("image_0")).getDrawable()).getBitmap().getWidth());

		// two news groups; the second shows its items with the other icon
		LinearLayout icons = (LinearLayout) news.findViewById(R.id.icons);
		assertEquals(2, icons.getChildCount());
		assertEquals("新闻", text(icons.getChildAt(0), R.id.label));
		// Item 5 is the first news row, after the five headers at indices 0 to 4.
		assertEquals("\"招商银行\" 跌2.00% & 31.36", ((NewsItem) list.getAdapter().getItem(5)).getTitle());
		icons.getChildAt(1).performClick();
		// The second icon switches the list to its group: newsIconIndex becomes 1, and item 5 now
		// shows that group's first title.
		assertEquals(1, activity.newsIconIndex);
		assertEquals("招商银行成交45300000股", ((NewsItem) list.getAdapter().getItem(5)).getTitle());

		shadowOf(list).performItemClick(5);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsBrowserActivity.class.getName(), intent.getComponent().getClassName());
		// position counts within the news list passed in the intent, so list item 5 is news index
		// 0.
		assertEquals(0, intent.getIntExtra("position", -1));
		assertEquals("http://m.example/news/SHA:600036/trade",
				((NewsItem) ((List<?>) intent.getSerializableExtra("news")).get(0)).getUrl());

		// a double tap opens the K-line chart
		activity.showChart();
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChartActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("SHA:600036", intent.getStringExtra("symbol"));
	}

	@Test
	public void reopenedDetailsShowTheCachedChartAndHongKongCodesFindTheirNewsAndInfo() throws Exception {
		// The first pass fills the chart cache and the second must draw from it; both wait for a
		// bitmap.
		for (int i = 0; i < 2; i++) {
			final View chart = header((ListView) details("SHA:600036", "招商银行", 0).findViewById(R.id.list), 2);
			waitFor(() -> ((ImageView) chart.findViewWithTag("image_0")).getDrawable() instanceof BitmapDrawable);
		}
		// the default group's Hong Kong symbol, as Application seeds it
		ListView list = (ListView) details("HKG:0005", "匯豐控股", 0).findViewById(R.id.list);
		final View summary = header(list, 0);
		final View news = header(list, 4);
		waitFor(() -> summary.findViewById(R.id.basic_info).getVisibility() == View.VISIBLE
				&& ((LinearLayout) news.findViewById(R.id.icons)).getChildCount() > 0);
		// The info shows a name spelt differently from the one in the intent, so the name shown
		// comes from the reply, not from the extra.
		assertTrue(text(summary, R.id.basic_info).startsWith("名称: 滙豐控股"));
	}

	@Test
	public void noteIsEditedAndKept() throws Exception {
		PositionDetailsActivity activity = details("HKG:00700", "騰訊控股", 0);
		ListView list = (ListView) activity.findViewById(R.id.list);
		View note = header(list, 3);
		// With no note stored, the note header's body is hidden.
		assertEquals(View.GONE, note.findViewById(R.id.headerBody).getVisibility());

		shadowOf(activity).clickMenuItem(R.id.menu_edit);
		AlertDialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.note)).setText("  长线持有  ");
		clickOk(dialog);
		// Spaces around the text are trimmed before it is stored.
		assertEquals("长线持有", app.getNote("HKG:00700"));
		// Notes persist as text in the notes preference file under the key notes.
		assertTrue(app.getSharedPreferences("notes", 0).getString("notes", "").contains("长线持有"));
		assertEquals("长线持有", text(note, R.id.headerBody));

		// a new screen shows it; an emptied note goes
		activity = details("HKG:00700", "騰訊控股", 0);
		note = header((ListView) activity.findViewById(R.id.list), 3);
		assertEquals(View.VISIBLE, note.findViewById(R.id.headerBody).getVisibility());
		assertEquals("长线持有", text(note, R.id.headerBody));
		shadowOf(activity).clickMenuItem(R.id.menu_edit);
		dialog = latestDialog();
		assertEquals("长线持有", ((EditText) dialog.findViewById(R.id.note)).getText().toString());
		((EditText) dialog.findViewById(R.id.note)).setText("");
		clickOk(dialog);
		// An emptied note removes the entry, and the same header view hides its body again.
		assertNull(app.getNote("HKG:00700"));
		assertEquals(View.GONE, note.findViewById(R.id.headerBody).getVisibility());
	}

	@Test
	public void alarmNotificationOpensTheAlarmDialogAndTheAlarmsAreStored() throws Exception {
		// A type-2 alarm at 31.5 is stored first. Opening with alertType 2 shows the dialog with
		// that value in the small field, formatted to two places.
		app.getAlarms().put("SHA:600036", new HashSet<Alarm>(Arrays.asList(new Alarm("SHA:600036", 2, 31.5))));
		PositionDetailsActivity activity = details("SHA:600036", "招商银行", 2);
		AlertDialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("31.50", ((EditText) dialog.findViewById(R.id.small)).getText().toString());

		dialog.findViewById(R.id.removeSmall).performClick();
		((EditText) dialog.findViewById(R.id.big)).setText("33");
		// The price-up button adds 0.10 to the big field, so 33 becomes 33.1, stored as the type-1
		// value.
		dialog.findViewById(R.id.stock_price_up_button).performClick();
		((EditText) dialog.findViewById(R.id.smallPct)).setText("-3");
		// -3 in the change-down field is stored as the magnitude 3.0 with type 4.
		clickOk(dialog);

		HashSet<Alarm> stored = app.getAlarms().get("SHA:600036");
		// removeSmall cleared the type-2 alarm, leaving exactly the type-1 and type-4 ones.
		assertEquals(2, stored.size());
		for (Alarm alarm : stored) {
			assertEquals(alarm.getType() == 1 ? 33.1 : 3.0, alarm.getValue(), 1e-9);
			assertTrue(alarm.getType() == 1 || alarm.getType() == 4);
		}
		assertTrue(app.getSharedPreferences("alarms", 0).getString("alarms", "").contains("SHA:600036"));
		View summary = header((ListView) activity.findViewById(R.id.list), 0);
		assertEquals(View.VISIBLE, summary.findViewById(R.id.alarmTag).getVisibility());
	}

	@Test
	public void globalDetailsShowTheGoogleQuoteAndNewsAndTakeAnAlarmFromTheMenu() throws Exception {
		Intent intent = new Intent().putExtra("position", new PositionV2("INDEXDJX:.DJI", "道琼斯"));
		GlobalPositionDetailsActivity activity = Robolectric.buildActivity(GlobalPositionDetailsActivity.class, intent)
				.setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.list);
		final View summary = header(list, 0);
		// More than five items means at least one news row after the five headers.
		waitFor(() -> summary.findViewById(R.id.basicSummaryView).getVisibility() == View.VISIBLE
				&& list.getAdapter().getCount() > 5);
		assertEquals("道琼斯 (.DJI)", text(summary, R.id.theTitle));
		assertEquals("34210.50", text(summary, R.id.last_tick));
		// +210.50 to 34210.50 means a previous close of 34000.00, and 210.50 / 34000 rounds to
		// 0.62%.
		assertEquals("+210.50 (0.62%)", text(summary, R.id.last_tick_change));
		NewsItem first = (NewsItem) list.getAdapter().getItem(5);
		assertEquals("\"道琼斯\" 涨0.62% & 34210.50", first.getTitle());
		assertTrue(first.getUrl().startsWith("http://gate.baidu.com/tc?from=opentc&src="));
		// the gateway answers with the article's page
		String page = new String(StandInServer.answer(first.getUrl()).body, "UTF-8");
		assertTrue(page.contains("道琼斯今日开盘34010.00"));

		shadowOf(activity).clickMenuItem(R.id.menu_alert);
		AlertDialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.big)).setText("35000");
		clickOk(dialog);
		// 35000 in the big field becomes one stored alarm with that value.
		assertEquals(35000, app.getAlarms().get("INDEXDJX:.DJI").iterator().next().getValue(), 1e-9);
		assertEquals(View.VISIBLE, summary.findViewById(R.id.alarmTag).getVisibility());
	}

	/**
	 * Seven trading days, newest first as the CSV gives them. The task returns them oldest first,
	 * in three weeks of 4, 2 and 1 rows and two months of 2 and 5 rows.
	 */
	static final String DAILY = "Date,Open,High,Low,Close,Volume\n"
			+ "2024-02-13,10.80,11.00,10.70,10.90,400\n"
			+ "2024-02-06,10.60,10.90,10.50,10.80,300\n"
			+ "2024-02-05,10.40,10.70,10.30,10.60,200\n"
			+ "2024-02-02,10.20,10.50,10.10,10.40,100\n"
			+ "2024-02-01,10.00,10.30,9.90,10.20,100\n"
			+ "2024-01-31,9.80,10.10,9.70,10.00,200\n"
			+ "2024-01-30,9.60,9.90,9.50,9.80,100\n";

	/** Puts a history where HistoricalQuoteTask looks first. */
	String cacheHistory(String yahooSymbol, String csv) throws Exception {
		// Must match the task's URL character for character, or the cached text is not found. The
		// symbol is URL-encoded, so ^ becomes %5E, and the end year is getYear() + 1900.
		String url = "http://ichart.finance.yahoo.com/table.csv?s=" + URLEncoder.encode(yahooSymbol, "utf-8")
				+ "&a=00&b=01&c=2007&d=11&e=31&f=" + (new Date().getYear() + 1900) + "&g=d&ignore=.csv";
		app.getContentCache().putBytes(url, csv.getBytes("UTF-8"));
		return url;
	}

	@Test
	public void kLineChartGroupsKnownDailyRowsIntoWeeksAndMonths() throws Exception {
		cacheHistory("600036.ss", DAILY);
		Intent intent = new Intent().putExtra("symbol", "SHA:600036").putExtra("name", "招商银行");
		ChartActivity activity = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
		final TextView title = (TextView) activity.findViewById(R.id.button_four);
		// The title button is enabled once the history has loaded and been drawn.
		waitFor(() -> title.isEnabled());
		assertEquals("招商银行 2024-01-30 ~ 2024-02-13", title.getText().toString());
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
		TextView info = (TextView) container.getChildAt(1);
		ViewGroup segments = (ViewGroup) activity.findViewById(R.id.segmented);

		// weeks: Jan 30 - Feb 2, Feb 5 - 6, Feb 13
		segments.getChildAt(1).performClick();
		assertEquals("招商银行 2024-02-02 ~ 2024-02-13", title.getText().toString());
		// The first week has four rows: the open of its first row (9.60), the close of its last
		// (10.40), the highest high 10.50, the lowest low 9.50, and volume 100 + 200 + 100 + 100 =
		// 500.
		assertTrue(info.getText().toString(), info.getText().toString().startsWith("开: 9.60 收: 10.40 高: 10.50 低: 9.50 量: 500.0"));

		// months: January, and February up to the last day
		segments.getChildAt(2).performClick();
		// The first month has two rows: open 9.60, close 10.00, high 10.10, low 9.50, volume 200 +
		// 100 = 300.
		assertTrue(info.getText().toString().startsWith("开: 9.60 收: 10.00 高: 10.10 低: 9.50 量: 300.0"));
		View chart = ((ViewGroup) container.getChildAt(0)).getChildAt(0);
		// The chart is drawn once into a throwaway bitmap before it is touched.
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
		// a tap on the second bar (9 px bars, 3.5 px apart)
		long now = SystemClock.uptimeMillis();
		// A tap at x 15 selects the second bar, the second month.
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 15, 200, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 15, 200, 0));
		String text = info.getText().toString();
		// The second month runs from open 10.00 to close 10.90, high 11.00, low 9.90, with volume
		// 400 + 300 + 200 + 100 + 100 = 1100.
		assertTrue(text, text.startsWith("开: 10.00 收: 10.90 高: 11.00 低: 9.90 量: 1100.0"));
		// With only two monthly bars, every average covers both closes: (10.00 + 10.90) / 2 =
		// 10.45.
		assertTrue(text, text.endsWith("MA5: 10.45 MA10: 10.45 MA20: 10.45 (2024-02-13)"));
	}

	@Test
	public void newsBrowserShowsTheChosenItemAndPagesOn() throws Exception {
		ArrayList<NewsItem> news = new ArrayList<NewsItem>();
		for (int i = 0; i < 3; i++) {
			news.add(new NewsItem("title " + i, "", "http://m.example/news/SHA:600036/" + i, "2024-02-13"));
		}
		Intent intent = new Intent().putExtra("news", news).putExtra("position", 1);
		NewsBrowserActivity activity = Robolectric.buildActivity(NewsBrowserActivity.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webView);
		// position 1 picks the second item: its URL is loaded and its title becomes the activity
		// title.
		assertEquals("http://m.example/news/SHA:600036/1", shadowOf(web).getLastLoadedUrl());
		assertEquals("title 1", activity.getTitle().toString());

		activity.findViewById(R.id.button_next).performClick();
		assertEquals("http://m.example/news/SHA:600036/2", shadowOf(web).getLastLoadedUrl());
		// Page text counts from one, so index 2 of three shows 3/3, and next is disabled on the
		// last page.
		assertEquals("3/3", text(activity.getWindow().getDecorView(), R.id.pageText));
		assertFalse(activity.findViewById(R.id.button_next).isEnabled());
		activity.findViewById(R.id.button_previous).performClick();
		activity.findViewById(R.id.button_previous).performClick();
		assertEquals("http://m.example/news/SHA:600036/0", shadowOf(web).getLastLoadedUrl());
		// Two steps back from the last page reach the first, where previous is disabled.
		assertFalse(activity.findViewById(R.id.button_previous).isEnabled());
	}

	/** Runs HistoricalQuoteTask and returns [daily, weekly, monthly], or null when it reports -1. */
	@SuppressWarnings("unchecked")
	List<List<PriceBar>> history(com.calvinor.android.common.Activity activity, String symbol) throws Exception {
		// A one-element array lets the anonymous handler hand its result back to this method.
		final Message[] result = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// what 0 is skipped; the wait ends at the first other message, 1 carrying the
				// lists or -1 for failure. Message.obtain copies the message because the looper
				// recycles the original after handleMessage.
				if (msg.what != 0) {
					result[0] = Message.obtain(msg);
				}
			}
		};
		new HistoricalQuoteTask(activity, handler, symbol).execute(new Object());
		waitFor(() -> result[0] != null);
		return result[0].what == 1 ? (List<List<PriceBar>>) result[0].obj : null;
	}

	@Test
	public void historicalQuoteRowChecksAndGrouping() throws Exception {
		// The server has no history for this symbol, so the task fails and the chart_data_fail
		// toast appears.
		Intent intent = new Intent().putExtra("symbol", "SHA:999999");
		ChartActivity activity = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
		// no history for the symbol
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.chart_data_fail), ShadowToast.getTextOfLatestToast());

		// inconsistent rows and zero volume go; the rest keep their order, oldest first
		cacheHistory("600000.ss", DAILY
				+ "2024-01-29,9.50,9.40,9.30,9.45,100\n" // high below open
				+ "2024-01-26,9.50,9.60,9.55,9.58,100\n" // low above open
				+ "2024-01-25,9.50,9.60,9.40,9.55,0\n");
		List<List<PriceBar>> lists = history(activity, "SHA:600000");
		List<PriceBar> daily = lists.get(0);
		assertEquals(7, daily.size());
		assertEquals("2024-01-30", daily.get(0).date);
		// The first row's ma5 is just its own close, 9.80, since no earlier row exists.
		assertEquals(9.80f, daily.get(0).ma5, 1e-4);
		// ma5 of the sixth day rolls over the first: (10.0 + 10.2 + 10.4 + 10.6 + 10.8) / 5
		assertEquals(10.4f, daily.get(5).ma5, 1e-4);
		// Three weeks and two months, as in the chart test; the second month's volume is 400 + 300
		// + 200 + 100 + 100 = 1100.
		assertEquals(3, lists.get(1).size());
		assertEquals(2, lists.get(2).size());
		assertEquals(1100f, lists.get(2).get(1).volume, 1e-4);

		// an index keeps its zero-volume rows; one row that is no number drops the whole reply
		cacheHistory("^DJI", "Date,Open,High,Low,Close,Volume\n2024-02-13,100,110,90,105,0\n2024-02-12,95,101,94,100,0\n");
		assertEquals(2, history(activity, "INDEXDJX:.DJI").get(0).size());
		// (a symbol the stand-in has no history for, so no fresh reply takes its place)
		String url = cacheHistory("600002.ss", DAILY + "2024-01-29,n/a,9.90,9.50,9.80,100\n");
		// One unparsable price makes the task report -1. The cached reply is also deleted, so a
		// read with a max age of 3600000 finds nothing.
		assertNull(history(activity, "SHA:600002"));
		assertNull(app.getContentCache().getString(url, 3600000L));
	}

	/** Fixes the time that the trading-hours rules see ("yyyy-MM-dd HH:mm" in Shanghai). */
	static MockedStatic<Calendar> clockAt(String shanghaiTime) throws Exception {
		// Parsing in GMT+8 makes the instant the given wall time in Shanghai, whatever the JVM's
		// zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		final long time = format.parse(shanghaiTime).getTime();
		// CALLS_REAL_METHODS keeps every other Calendar static real; only getInstance(TimeZone) is
		// stubbed. Each stubbed call gets a new calendar in the requested zone, set to the fixed
		// instant. Mockito static mocks act only on the thread that created them.
		MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS);
		clock.when(() -> Calendar.getInstance(any(TimeZone.class))).thenAnswer(call -> {
			Calendar c = new GregorianCalendar((TimeZone) call.getArgument(0));
			c.setTimeInMillis(time);
			return c;
		});
		return clock;
	}

	static SimpleQuote quote(String symbol, double price, double marginPct, String tag) {
		SimpleQuote q = new SimpleQuote();
		q.setId(symbol);
		q.setPrice(price);
		q.setMarginPct(marginPct);
		q.setTag(tag);
		return q;
	}

	@Test
	public void alarmTypesTriggerInTheirMarketsTradingHours() throws Exception {
		SimpleQuote falling = quote("SHA:600036", 31.36, -2.0, null);
		SimpleQuote rising = quote("HKG:00700", 309.0, 3.0, null);
		// Each block closes its mock before the next time is set; a second open static mock of
		// Calendar on the same thread would throw.
		try (MockedStatic<Calendar> clock = clockAt("2031-01-06 10:00")) {
			// Type 1 fires when the price is at or above the value: 31.36 ≥ 31.0 fires, 31.36 ≥
			// 32.0 does not.
			assertTrue(new Alarm("SHA:600036", 1, 31.0).isTriggered(falling));
			assertFalse(new Alarm("SHA:600036", 1, 32.0).isTriggered(falling));
			// Type 2 fires at or below the value, and equality counts: 31.36 ≤ 31.36 fires, 31.36
			// ≤ 31.0 does not.
			assertTrue(new Alarm("SHA:600036", 2, 31.36).isTriggered(falling));
			assertFalse(new Alarm("SHA:600036", 2, 31.0).isTriggered(falling));
			// Type 3 compares the rise in percent: 3.0 ≥ 2.5 fires, 3.0 ≥ 3.5 does not.
			assertTrue(new Alarm("HKG:00700", 3, 2.5).isTriggered(rising));
			assertFalse(new Alarm("HKG:00700", 3, 3.5).isTriggered(rising));
			// change % down is kept as a magnitude
			assertTrue(new Alarm("SHA:600036", 4, 1.5).isTriggered(falling));
			// A fall of 2.0% meets 1.5 but not 2.5.
			assertFalse(new Alarm("SHA:600036", 4, 2.5).isTriggered(falling));
			// another symbol's quote, a suspended stock, a missing price or change
			assertFalse(new Alarm("SHA:600000", 1, 1.0).isTriggered(falling));
			assertFalse(new Alarm("SHA:600036", 1, 1.0).isTriggered(quote("SHA:600036", 31.36, -2.0, "s")));
			assertFalse(new Alarm("SHA:600036", 2, 40.0).isTriggered(quote("SHA:600036", 0, -2.0, null)));
			assertFalse(new Alarm("SHA:600036", 4, 1.0).isTriggered(quote("SHA:600036", 31.36, 0, null)));
		}
		// 11:45: Shanghai has closed for lunch, Hong Kong trades until noon
		try (MockedStatic<Calendar> clock = clockAt("2031-01-06 11:45")) {
			assertFalse(new Alarm("SHA:600036", 1, 31.0).isTriggered(falling));
			assertTrue(new Alarm("HKG:00700", 1, 300.0).isTriggered(rising));
		}
		// Saturday
		try (MockedStatic<Calendar> clock = clockAt("2031-01-11 10:00")) {
			assertFalse(new Alarm("HKG:00700", 1, 300.0).isTriggered(rising));
		}
	}

	@Test
	public void alarmDialogRefusesWhatIsNoNumberAndClearsWhenEmpty() throws Exception {
		PositionDetailsActivity activity = details("SHE:000002", "万科A", 0);
		shadowOf(activity).clickMenuItem(R.id.menu_alert);
		AlertDialog dialog = latestDialog();
		// the price-down button steps an empty field from 0
		dialog.findViewById(R.id.stock_price_down_button).performClick();
		assertEquals("-0.10", ((EditText) dialog.findViewById(R.id.small)).getText().toString());
		((EditText) dialog.findViewById(R.id.small)).setText("7.5");
		((EditText) dialog.findViewById(R.id.bigPct)).setText("五");
		clickOk(dialog);
		// One non-numeric field rejects the whole dialog: the error toast appears, and even the
		// valid 7.5 is not stored.
		assertEquals(activity.getString(R.string.error_input), ShadowToast.getTextOfLatestToast());
		assertNull(app.getAlarms().get("SHE:000002"));

		shadowOf(activity).clickMenuItem(R.id.menu_alert);
		dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.small)).setText("7.5");
		clickOk(dialog);
		assertTrue(app.hasAlarmsFor("SHE:000002"));

		// all fields empty: the symbol's alarms go
		shadowOf(activity).clickMenuItem(R.id.menu_alert);
		dialog = latestDialog();
		// The dialog reopens with the stored value formatted to two places.
		assertEquals("7.50", ((EditText) dialog.findViewById(R.id.small)).getText().toString());
		((EditText) dialog.findViewById(R.id.small)).setText("");
		clickOk(dialog);
		assertFalse(app.hasAlarmsFor("SHE:000002"));
		// After clearing, the alarms key is still present in the preference file.
		assertNotNull(app.getSharedPreferences("alarms", 0).getString("alarms", null));
	}
}
