/*
 * Updates stock quotes by building one request for all symbols and matching each reply record back
 * to the app's symbols. It skips the request when stored quotes are fresh or there is no network.
 * Parsed quotes replace entries in the application's SimpleQuotes, the update time and symbol set
 * are recorded, and a save is scheduled. When the chosen market's first index was updated, its
 * chart image is loaded into the application's bitmap.
 */
package com.calvinor.android.smartstock;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calvinor.android.common.http.HttpHelper;
import com.calvinor.android.smartstock.model.SimpleQuote;
import com.calvinor.android.smartstock.model.SimpleQuotes;
import com.calvinor.android.smartstock.utils.StockIndexes;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads quotes from the quote server into the application's SimpleQuotes, and the market chart
 * into the application's bitmap.
 * <p>
 * Request: {@code http://qt.gtimg.cn/q=sh600036,sz000002,hk00005,hkHSI} (GBK reply). The app's
 * symbols map to codes as SHA:600036 → sh600036, SHE:000002 → sz000002, HKG:0005 → hk00005 (five
 * digits), INDEXHANGSENG:HSI → hkHSI. The reply holds one record per code,
 * {@code v_<code>="f0~f1~...";}, and {@code v_pv_none_match="1";} for a code the server doesn't
 * know. Fields of a record:
 * 0 market (1 Shanghai, 51 Shenzhen, 100 Hong Kong), 1 name, 2 code, 3 price, 4 previous close,
 * 5 open, 6 volume, 7 outer volume, 8 inner volume, 9-18 buy1..buy5 (price, volume pairs),
 * 19-28 sell1..sell5 (price, volume pairs), 29 recent ticks, 30 time (yyyyMMddHHmmss),
 * 31 change, 32 change %, 33 high, 34 low, 35 price/volume/amount, 36 volume, 37 amount,
 * 38 turnover %, 39 P/E, 40 status ("S" while suspended), 41 high, 42 low, 43 amplitude %,
 * 44 52-week high, 45 52-week low.
 * <p>
 * Market chart: {@code http://chart.quotes.example/market/<code>.png} for the chosen market's
 * first index.
 */
public final class QuoteUpdater {

	/**
	 * Must be set before any update runs; every method reaches the quotes, HTTP helper and
	 * settings through it.
	 */
	public static Application application;

	static final String QUOTE_URL = "http://qt.gtimg.cn/q=";

	static final String CHART_URL = "http://chart.quotes.example/market/";

	/** Quotes younger than this are served again without a request. */
	static final long CACHE_AGE = 10 * 1000;

	/**
	 * Group 1 is the code after "v_", group 2 the quoted fields; a record whose code is not in the
	 * request, such as pv_none_match, is later skipped.
	 */
	static final Pattern RECORD = Pattern.compile("v_([^=\\s]+)=\"([^\"]*)\"");

	/**
	 * Updates every symbol the application shows: the indices and all positions.
	 */
	public static int runUpdate() {
		// Not forced, so an update within CACHE_AGE of the last one is skipped.
		return update(application.getAllSymbols(), false);
	}

	/**
	 * @return 2 when the stored quotes are fresh (nothing loaded), 1 when every symbol was
	 *         loaded, -2 when only some were, -1 when none was
	 */
	public static synchronized int update(List<String> symbols, boolean force) {
		SimpleQuotes quotes = application.getQuotes();

		HashSet<String> latest = quotes.getLatestUpdateSymboles();
		// Uses the cache only when the last update covered every requested symbol, is under 10 s
		// old and force is off.
		if (!force && latest != null && latest.containsAll(symbols)
				&& System.currentTimeMillis() - quotes.getLatestUpdateDate() < CACHE_AGE) {
			return 2;
		}

		if (!application.isNetworkConnected()) {
			return -1;
		}

		// One code may stand for several symbols (HKG:0005 and HKG:00005), each kept under its own
		// key.
		Map<String, List<String>> codes = new LinkedHashMap<String, List<String>>();
		// Symbols of unserved markets (toCode null) are dropped here and so never count as
		// updated; codes keep their first-seen order.
		for (String symbol : symbols) {
			String code = toCode(symbol);
			if (code != null) {
				List<String> keys = codes.get(code);
				if (keys == null) {
					keys = new ArrayList<String>();
					codes.put(code, keys);
				}
				if (!keys.contains(symbol)) {
					keys.add(symbol);
				}
			}
		}

		HashSet<String> updated = new HashSet<String>();
		if (!codes.isEmpty()) {
			StringBuilder url = new StringBuilder(QUOTE_URL);
			for (String code : codes.keySet()) {
				// A comma comes before every code but the first.
				if (url.length() > QUOTE_URL.length()) {
					url.append(',');
				}
				url.append(code);
			}
			HttpHelper helper = application.getHttpHelper();
			String reply = helper.requestString(url.toString(), null, "GBK", false);
			if (reply != null) {
				Matcher m = RECORD.matcher(reply);
				while (m.find()) {
					List<String> keys = codes.get(m.group(1));
					// A limit of -1 keeps trailing empty fields, so field indexes stay aligned
					// with the record layout.
					String[] fields = m.group(2).split("~", -1);
					// parse reads up to index 40, so shorter records are skipped rather than
					// failing.
					if (keys == null || fields.length < 41) {
						continue;
					}
					try {
						for (String key : keys) {
							// A separate quote per key, so each symbol gets its own object with
							// its own id.
							SimpleQuote quote = parse(fields);
							quote.setId(key);
							quotes.getItems().put(key, quote);
							updated.add(key);
						}
					} catch (NumberFormatException e) {
					}
				}
			}
		}

		// Nothing parsed: the old quotes and update time stay.
		if (updated.isEmpty()) {
			return -1;
		}

		quotes.setLatestUpdateDate(System.currentTimeMillis());
		// Only the symbols actually loaded go into the cache set, so a later call asking for a
		// missing one makes a new request.
		quotes.setLatestUpdateSymboles(updated);
		application.scheduleSave();

		// The chart follows the first index of the market chosen by isHongKongMarket, and only
		// when that index was just updated.
		String chartSymbol = StockIndexes.getIndices(application.isHongKongMarket()).get(0).code;
		if (updated.contains(chartSymbol)) {
			loadChart(toCode(chartSymbol));
		}

		// Example: for requested SHA:600036 and XYZ:1 only the first can load, giving -2.
		return updated.containsAll(symbols) ? 1 : -2;
	}

	static SimpleQuote parse(String[] fields) {
		SimpleQuote quote = new SimpleQuote();
		quote.setName(fields[1].trim());
		// Fields 3, 4, 37, 31 and 32: price, previous close, amount, change and change %; any
		// non-numeric value throws NumberFormatException.
		quote.setPrice(Double.parseDouble(fields[3]));
		quote.setYPrice(Double.parseDouble(fields[4]));
		quote.setAmount(Double.parseDouble(fields[37]));
		quote.setMargin(Double.parseDouble(fields[31]));
		quote.setMarginPct(Double.parseDouble(fields[32]));
		// "S" in field 40 marks a suspended stock.
		if (fields[40].equalsIgnoreCase("s")) {
			quote.setTag("s");
		}
		return quote;
	}

	static void loadChart(String code) {
		byte[] png = application.getHttpHelper().getBytes(CHART_URL + code + ".png");
		if (png != null) {
			// A failed download or an image that cannot be decoded leaves the previous chart.
			Bitmap bm = BitmapFactory.decodeByteArray(png, 0, png.length);
			if (bm != null) {
				application.bitmap = bm;
			}
		}
	}

	/**
	 * @return the quote server's code of a symbol, or null for a market it doesn't serve
	 */
	public static String toCode(String symbol) {
		// A symbol without a colon has no exchange and is not served.
		int colon = symbol.indexOf(':');
		if (colon < 0) {
			return null;
		}
		String exchange = symbol.substring(0, colon);
		String code = symbol.substring(colon + 1);
		if (exchange.equals("SHA")) {
			return "sh" + code;
		}
		if (exchange.equals("SHE")) {
			return "sz" + code;
		}
		if (exchange.equals("INDEXHANGSENG")) {
			return "hk" + code;
		}
		if (exchange.equals("HKG")) {
			// Example: HKG:5 becomes hk00005; codes of five or more digits are left as they are.
			while (code.length() < 5) {
				code = "0" + code;
			}
			return "hk" + code;
		}
		return null;
	}

	private QuoteUpdater() {
	}
}
