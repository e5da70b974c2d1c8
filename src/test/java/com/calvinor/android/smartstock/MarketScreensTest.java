/*
 * Drives the home screen's market activities under Robolectric against StandInServer, which is
 * restarted before each test. Each screen loads in the background, so every test first waits in
 * waitFor for the list adapter to fill. It then inflates rows through the adapter and reads their
 * TextViews, and checks the intent that an item click starts. Two tests call CurrencyUtils parsing
 * and pair lookup directly. Another runs Top10Task alone, with its reply cached and its result
 * caught by a main-looper Handler.
 */
package com.calvinor.android.smartstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinor.android.common.http.HttpHelper;
import com.calvinor.android.smartstock.activity.CurrencyActivity;
import com.calvinor.android.smartstock.activity.GlobalMarketActivity;
import com.calvinor.android.smartstock.activity.GlobalPositionDetailsActivity;
import com.calvinor.android.smartstock.activity.MarketNewsActivity;
import com.calvinor.android.smartstock.activity.NewsBrowserActivity;
import com.calvinor.android.smartstock.activity.Top10Activity;
import com.calvinor.android.smartstock.asynctask.Top10Task;
import com.calvinor.android.smartstock.model.Currency;
import com.calvinor.android.smartstock.model.NewsItem;
import com.calvinor.android.smartstock.model.PositionV2;
import com.calvinor.android.smartstock.utils.CurrencyUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The home screen's market rows: market news, top 10, world markets, currency. */
@RunWith(RobolectricTestRunner.class)
public class MarketScreensTest {

	/**
	 * Runs before every test, so each screen's requests have a server to answer them.
	 */
	@Before
	public void startServer() throws Exception {
		StandInServer.start();
	}

	/** Idles the main looper until the condition holds, while background tasks finish. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 1000 rounds of idle plus a 20 ms sleep, about 20 seconds in all. Idling runs
		// results already posted to the main thread, and sleeping gives background threads time to
		// post theirs.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The condition is checked after idling, so a result posted during this round is seen
			// at once.
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		// fail throws an AssertionError, so a condition that never holds ends the test here
		// instead of the loop simply finishing.
		fail("timed out");
	}

	static ListView list(android.app.Activity activity) {
		return (ListView) activity.findViewById(R.id.list);
	}

	/**
	 * The id must name a TextView inside the row, or the cast throws.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void marketNewsListsTheServersNewsAndOpensTheBrowser() throws Exception {
		MarketNewsActivity activity = Robolectric.buildActivity(MarketNewsActivity.class).setup().get();
		final ListView list = list(activity);
		waitFor(() -> list.getAdapter().getCount() > 0);

		// the biggest move of the data set first (平安银行 +8%), entities decoded
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("\"平安银行\" 涨8.00%，收10.80", text(row, R.id.title));
		assertEquals("平安银行 (000001) 10.00 -> 10.80 & 9800.00万股", text(row, R.id.desc));
		assertEquals("1", text(row, R.id.index));

		// Clicks the second row. The intent carries that index and the whole news list, not just
		// the clicked item.
		shadowOf(list).performItemClick(1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsBrowserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("position", -1));
		List<?> news = (List<?>) intent.getSerializableExtra("news");
		assertEquals(list.getAdapter().getCount(), news.size());
		// The item's URL ends with the news link as an encoded URL component, so the link is
		// wrapped inside another URL.
		assertTrue(((NewsItem) news.get(0)).getUrl().endsWith(
				HttpHelper.encodeUrlComponent("http://m.example/news/SHE:000001")));
	}

	@Test
	public void top10ShowsRisersFallersAndTurnoverOfEachMarket() throws Exception {
		Top10Activity activity = Robolectric.buildActivity(Top10Activity.class).setup().get();
		final ListView list = list(activity);
		// Shanghai A first: 600001 rises most, 600036 falls most and has the largest turnover
		waitFor(() -> list.getAdapter() != null);
		ListAdapter adapter = list.getAdapter();
		// Three sections share one adapter, each a header followed by the same number of rows, so
		// count = 3 + 3 × rows. With 33 items, rows = 10: the fall header is at 11, the turnover
		// header at 22 and the first turnover row at 23 = 2 × rows + 3.
		int rows = (adapter.getCount() - 3) / 3;
		assertEquals(activity.getString(R.string.top10_rise), adapter.getItem(0));
		// Non-header items are String arrays whose index 1 is the stock name. Headers are plain
		// strings.
		assertEquals("邯郸钢铁", ((String[]) adapter.getItem(1))[1]);
		assertEquals(activity.getString(R.string.top10_fall), adapter.getItem(rows + 1));
		assertEquals("招商银行", ((String[]) adapter.getItem(rows + 2))[1]);
		View top = adapter.getView(2 * rows + 3, null, list);
		assertEquals("招商银行", text(top, R.id.name));
		assertEquals("-2.00%", text(top, R.id.marginPct));

		activity.findViewById(R.id.top10_hk).performClick();
		waitFor(() -> list.getAdapter() != null);
		View riser = list.getAdapter().getView(1, null, list);
		assertEquals("騰訊控股", text(riser, R.id.name));
		assertEquals("3.00%", text(riser, R.id.marginPct));
	}

	@Test
	public void worldMarketsShowTheIndicesAndOpenTheirDetails() throws Exception {
		GlobalMarketActivity activity = Robolectric.buildActivity(GlobalMarketActivity.class).setup().get();
		final ListView list = list(activity);
		waitFor(() -> list.getAdapter().getCount() == 9);

		assertEquals(activity.getString(R.string.global_stocks),
				text(list.getAdapter().getView(0, null, list), R.id.headerTitle));
		View dow = list.getAdapter().getView(1, null, list);
		assertEquals(activity.getString(R.string.global_dji), text(dow, R.id.name));
		// The value is shown as the server sends it, while the change is given two decimals and a
		// percent sign.
		assertEquals("34210.5", text(dow, R.id.value));
		assertEquals("210.50", text(dow, R.id.margin));
		assertEquals("0.62%", text(dow, R.id.marginPct));

		shadowOf(list).performItemClick(1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(GlobalPositionDetailsActivity.class.getName(), intent.getComponent().getClassName());
		// The detail screen receives the PositionV2 object itself, which carries the index symbol.
		assertEquals("INDEXDJX:.DJI", ((PositionV2) intent.getSerializableExtra("position")).getSymbol());
	}

	@Test
	public void currencyShowsCachedRatesAndReportsAFailedUpdate() throws Exception {
		// Seeds the "currencies" preferences with a cached result, so the screen has one rate
		// before any reply arrives.
		Context context = org.robolectric.RuntimeEnvironment.getApplication();
		context.getSharedPreferences("currencies", Context.MODE_PRIVATE).edit()
				.putString("result", "[{\"id\":\"USDCNY\",\"rate\":7.0}]").commit();
		// a currency the server has no rate for makes the update fail
		CurrencyUtils.currencyCodes[19] = "XXX";
		// currencyCodes is a static array shared by every test, so the finally block puts index 19
		// back even when an assertion fails.
		try {
			CurrencyActivity activity = Robolectric.buildActivity(CurrencyActivity.class).setup().get();
			final ListView list = list(activity);
			// base CNY; the cached USDCNY shows inverted at once, the rest have no rate yet
			View usd = list.getAdapter().getView(0, null, list);
			assertEquals("USD", text(usd, R.id.name));
			// Base CNY against the cached USDCNY 7.0 gives 1 / 7.0 = 0.142857…, shown to four
			// decimals as 0.1429.
			assertEquals("0.1429", text(usd, R.id.value));
			assertEquals("--", text(list.getAdapter().getView(1, null, list), R.id.value));

			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(activity.getString(R.string.currency_update_failed), ShadowToast.getTextOfLatestToast());
			// A failed update leaves the cached rate on screen.
			assertEquals("0.1429", text(list.getAdapter().getView(0, null, list), R.id.value));

			// with every rate known a refresh shows the server's rates (EUR per CNY = 0.92 / 7.10)
			CurrencyUtils.currencyCodes[19] = "ZAR";
			shadowOf(activity).clickMenuItem(R.id.menu_refresh);
			waitFor(() -> text(list.getAdapter().getView(1, null, list), R.id.value).equals("0.1296"));
			// After the refresh, USD shows the server's rate: 1 / 7.10 = 0.14084, shown as 0.1408.
			assertEquals("0.1408", text(list.getAdapter().getView(0, null, list), R.id.value));
		} finally {
			CurrencyUtils.currencyCodes[19] = "ZAR";
		}
	}

	@Test
	public void currencyRatesParseInRequestOrderAndPairsInvert() {
		// Lines split on CRLF map to the requested ids in order. The third line, 0.5, has no id to
		// go with and is dropped, which leaves two rates.
		List<Currency> rates = CurrencyUtils.parseCurrencyRates(Arrays.asList("USDCNY", "USDJPY"),
				"7.1\r\n145\r\n0.5\r\n");
		assertEquals(2, rates.size());
		assertEquals("USDJPY", rates.get(1).getId());
		assertEquals(145, rates.get(1).getRate(), 0);
		try {
			CurrencyUtils.parseCurrencyRates(Arrays.asList("USDCNY", "USDJPY"), "7.1\n145\n");
			fail("bare newlines make one line that is not a number");
		} catch (NumberFormatException expected) {
		}

		assertEquals(7.1, CurrencyUtils.findCurrencyPair(rates, "USD", "CNY").getRate(), 0);
		// Only USDJPY is stored. Asking for JPY to USD builds the reverse pair with id "JPYUSD"
		// and rate 1 / 145.
		Currency inverted = CurrencyUtils.findCurrencyPair(rates, "JPY", "USD");
		assertEquals("JPYUSD", inverted.getId());
		assertEquals(1 / 145.0, inverted.getRate(), 1e-12);
		// Null comes back when neither direction is in the list, including when the list is empty.
		assertNull(CurrencyUtils.findCurrencyPair(rates, "USD", "EUR"));
		assertNull(CurrencyUtils.findCurrencyPair(new ArrayList<Currency>(), "USD", "CNY"));
	}

	@Test
	public void top10TaskHandsOverOnlyTheQuotedRecords() throws Exception {
		// Only create() runs, so the activity goes through no later lifecycle steps.
		Top10Activity activity = Robolectric.buildActivity(Top10Activity.class).create().get();
		// a cached reply is used as it is: an empty list and the text between records drop out
		((Application) activity.getApplication()).getContentCache().putBytes(
				"http://qt.gtimg.cn/q=bshzdftop10,bshzdfend10,bshcjetop10",
				"v_bshzdftop10=\"900901~云赛B股^900902~x\";\nv_bshzdfend10=\"\";\nv_bshcjetop10=\"9~y\";\n"
						.getBytes("UTF-8"));
		final List<Object> results = new ArrayList<Object>();
		// Task results arrive as messages on the main looper. This handler keeps only those with
		// what 11000, so results fills during waitFor's idling.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 11000) {
					results.add(msg.obj);
				}
			}
		};
		new Top10Task(activity, handler, "hb").execute();
		waitFor(() -> !results.isEmpty());
		Top10Task.Top10Result result = (Top10Task.Top10Result) results.get(0);
		assertEquals("hb", result.type);
		// Each quoted value is kept whole, with its ^ separators intact. The empty quote and the
		// text outside the quotes are dropped, and the type passed in comes back unchanged.
		assertEquals(Arrays.asList("900901~云赛B股^900902~x", "9~y"), result.results);
	}
}
