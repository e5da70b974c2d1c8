/*
 * Part of the stand-in server (see StandInServer): stands in for the chart services of the
 * details screens and the K-line chart.
 * <ul>
 * <li>www.google.com.hk/finance/chart?q=&lt;symbol&gt;&amp;p=1d|1M|1Y|5Y: the chart image of a
 * symbol and period (GlobalPositionDetailsActivity);</li>
 * <li>chart.quotes.example/&lt;1d|1M|1Y|5Y&gt;/&lt;code&gt;.png, code as the quote server names it
 * (sh600036, hk00700): the same for Shanghai, Shenzhen and Hong Kong (PositionDetailsActivity);</li>
 * <li>ichart.finance.yahoo.com/table.csv?s=&lt;yahoo symbol&gt;&amp;a=&amp;b=&amp;c=&amp;d=&amp;e=&amp;f=&amp;g=d:
 * the daily history "Date,Open,High,Low,Close,Volume", newest first (HistoricalQuoteTask).</li>
 * </ul>
 * The history ends with the data set's day of each stock (the last weekday up to today, Beijing
 * time) and reaches back from its previous close by small moves worked out from the symbol and
 * the day, so the same request always gets the same rows.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class ChartArea implements StandInServer.Area {

	static final int WIDTH = 480;

	static final int HEIGHT = 200;

	/** Weekdays of history that the data set holds, a little over five years. */
	static final int HISTORY_DAYS = 1320;

	@Override
	public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
		String host = request.host == null ? "" : request.host;
		if (host.startsWith("www.google.com") && request.path.equals("/finance/chart")) {
			StockData.Stock stock = StockData.find(request.get("q", ""));
			return stock == null ? StandInServer.Reply.notFound() : chart(stock, request.get("p", "1d"));
		}
		if (host.equals("chart.quotes.example") && request.path.matches("/(1d|1M|1Y|5Y)/\\w+\\.png")) {
			String[] parts = request.path.split("/");
			StockData.Stock stock = QuoteArea.find(parts[2].substring(0, parts[2].length() - 4));
			return stock == null ? StandInServer.Reply.notFound() : chart(stock, parts[1]);
		}
		if (host.equals("ichart.finance.yahoo.com") && request.path.equals("/table.csv")) {
			StockData.Stock stock = fromYahoo(request.get("s", ""));
			// Any g other than d gets not found here, while Yahoo's table.csv also served weekly
			// (g=w) and monthly (g=m) rows.
			if (stock == null || !request.get("g", "d").equals("d")) {
				return StandInServer.Reply.notFound();
			}
			return StandInServer.Reply.text("text/csv", table(stock, date(request, "c", "a", "b"),
					date(request, "f", "d", "e")), "UTF-8");
		}
		return null;
	}

	/** One day of a stock's history. */
	static final class Day {
		final String date;
		final double open, high, low, close;
		final long volume;

		Day(String date, double open, double high, double low, double close, long volume) {
			this.date = date;
			this.open = open;
			this.high = high;
			this.low = low;
			this.close = close;
			this.volume = volume;
		}
	}

	/** The history of a stock, newest first. */
	static List<Day> history(StockData.Stock s) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		TimeZone beijing = TimeZone.getTimeZone("GMT+8");
		format.setTimeZone(beijing);
		Calendar day = Calendar.getInstance(beijing, Locale.US);
		while (isWeekend(day)) {
			day.add(Calendar.DAY_OF_MONTH, -1);
		}
		// the world indices trade no volume of their own; a suspended stock has no row for today
		boolean noVolume = s.volume == 0 && !s.suspended;
		long baseVolume = s.volume > 0 ? s.volume : 1000000L;
		List<Day> days = new ArrayList<Day>();
		if (!s.suspended) {
			days.add(new Day(format.format(day.getTime()), s.open, s.high, s.low, s.price, s.volume));
		}
		double close = s.previousClose;
		for (int i = 1; i < HISTORY_DAYS; i++) {
			// Only Saturdays and Sundays are skipped, so exchange holidays get rows too, unlike a
			// real market's daily history, which has no row for a day without trading.
			do {
				day.add(Calendar.DAY_OF_MONTH, -1);
			} while (isWeekend(day));
			// the day's move, the open's gap and the range, each within a few percent
			double move = (noise(s.symbol, i, 1) - 0.5) * 0.04;
			double open = close / (1 + move);
			double high = Math.max(open, close) * (1 + noise(s.symbol, i, 2) * 0.01);
			double low = Math.min(open, close) * (1 - noise(s.symbol, i, 3) * 0.01);
			long volume = noVolume ? 0 : Math.round(baseVolume * (0.6 + noise(s.symbol, i, 4) * 0.8));
			days.add(new Day(format.format(day.getTime()), round(open), round(high), round(low), round(close), volume));
			// the day before closed where this one opened, less a small gap
			close = open * (1 + (noise(s.symbol, i, 5) - 0.5) * 0.01);
		}
		return days;
	}

	private static boolean isWeekend(Calendar day) {
		int weekday = day.get(Calendar.DAY_OF_WEEK);
		return weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
	}

	/** A number in [0, 1) that depends only on the symbol, the day and the use. */
	private static double noise(String symbol, int day, int use) {
		long h = symbol.hashCode() * 1000003L + day * 7919L + use * 104729L;
		h ^= h >>> 33;
		h *= 0xff51afd7ed558ccdL;
		h ^= h >>> 33;
		return (h >>> 11) / (double) (1L << 53);
	}

	private static double round(double value) {
		return Math.round(value * 1000) / 1000.0;
	}

	/** "yyyy-MM-dd" of a request's year, month (0-11) and day parameters, or null. */
	private static String date(StandInServer.Request request, String year, String month, String day) {
		try {
			return String.format(Locale.US, "%04d-%02d-%02d", Integer.parseInt(request.get(year, "")),
					Integer.parseInt(request.get(month, "")) + 1, Integer.parseInt(request.get(day, "")));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static String table(StockData.Stock stock, String from, String to) {
		// The header stops at Volume, unlike Yahoo's table.csv, whose rows ended with an Adj Close
		// column.
		StringBuilder csv = new StringBuilder("Date,Open,High,Low,Close,Volume\n");
		for (Day d : history(stock)) {
			if ((from == null || d.date.compareTo(from) >= 0) && (to == null || d.date.compareTo(to) <= 0)) {
				csv.append(d.date).append(',').append(QuoteArea.price(d.open)).append(',')
						.append(QuoteArea.price(d.high)).append(',').append(QuoteArea.price(d.low)).append(',')
						.append(QuoteArea.price(d.close)).append(',').append(d.volume).append('\n');
			}
		}
		return csv.toString();
	}

	/** The data set's row of a yahoo symbol: 600036.ss, 000002.sz, 0700.hk, ^HSI, ^DJI ... */
	static StockData.Stock fromYahoo(String symbol) {
		String[][] indices = { { "^DJI", "INDEXDJX:.DJI" }, { "^IXIC", "INDEXNASDAQ:.IXIC" },
				{ "^GSPC", "INDEXSP:.INX" }, { "UKXNUK.L", "INDEXFTSE:UKX" }, { "^FCHI", "INDEXEURO:PX1" },
				{ "^GDAXI", "INDEXDB:DAX" }, { "^TWII", "TPE:TAIEX" }, { "^N225", "INDEXNIKKEI:NI225" },
				{ "^HSCE", "INDEXHANGSENG:HSCEI" } };
		for (String[] index : indices) {
			if (index[0].equalsIgnoreCase(symbol)) {
				return StockData.find(index[1]);
			}
		}
		if (symbol.startsWith("^")) {
			return StockData.find("INDEXHANGSENG:" + symbol.substring(1));
		}
		int dot = symbol.lastIndexOf('.');
		if (dot < 0) {
			return null;
		}
		String code = symbol.substring(0, dot);
		String market = symbol.substring(dot + 1).toLowerCase(Locale.US);
		return market.equals("ss") ? QuoteArea.find("sh" + code)
				: market.equals("sz") ? QuoteArea.find("sz" + code)
				: market.equals("hk") && code.matches("\\d+") ? QuoteArea.find("hk" + code) : null;
	}

	/**
	 * The chart of a period: the day's line (QuoteArea's) for 1d, otherwise the closes of the
	 * last month, year or five years, red when the period ends higher than it began.
	 */
	static StandInServer.Reply chart(StockData.Stock stock, String period) {
		int count = period.equals("1M") ? 22 : period.equals("1Y") ? 250 : period.equals("5Y") ? 1250 : 0;
		if (count == 0) {
			return QuoteArea.chart(stock);
		}
		List<Day> days = history(stock).subList(0, count);
		double top = Double.NEGATIVE_INFINITY, bottom = Double.POSITIVE_INFINITY;
		for (Day d : days) {
			top = Math.max(top, d.close);
			bottom = Math.min(bottom, d.close);
		}
		double span = top - bottom == 0 ? 1 : top - bottom;
		int[] argb = new int[WIDTH * HEIGHT];
		Arrays.fill(argb, 0xFFF4F6F8);
		int color = days.get(0).close >= days.get(count - 1).close ? 0xFFD32F2F : 0xFF2E7D32;
		int lastY = -1;
		for (int x = 0; x < WIDTH; x++) {
			// oldest on the left
			Day d = days.get(count - 1 - (int) ((long) x * (count - 1) / (WIDTH - 1)));
			int y = 10 + (int) Math.round((top - d.close) / span * (HEIGHT - 21));
			int from = lastY < 0 ? y : Math.min(y, lastY), to = lastY < 0 ? y : Math.max(y, lastY);
			for (int yy = from; yy <= to; yy++) {
				argb[yy * WIDTH + x] = color;
			}
			lastY = y;
		}
		return StandInServer.Reply.png(WIDTH, HEIGHT, argb);
	}
}
