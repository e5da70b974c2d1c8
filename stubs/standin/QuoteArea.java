/*
 * Part of the stand-in server (see StandInServer): the quote records of qt.gtimg.cn for any list
 * of stock codes ({@code /q=sh600036,sz000002,hk00005,hkHSI}, GBK) and the market chart PNG of
 * chart.quotes.example ({@code /market/<code>.png}). The record fields are the ones QuoteUpdater
 * documents; the five buy and sell levels are spread around the price by the tick size.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class QuoteArea implements StandInServer.Area {

	static final int CHART_WIDTH = 480;

	static final int CHART_HEIGHT = 200;

	@Override
	public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
		if ("chart.quotes.example".equals(request.host) && request.path.startsWith("/market/")
				&& request.path.endsWith(".png")) {
			String code = request.path.substring("/market/".length(), request.path.length() - 4);
			StockData.Stock stock = find(code);
			return stock == null ? StandInServer.Reply.notFound() : chart(stock);
		}
		if (!"qt.gtimg.cn".equals(request.host)) {
			return null;
		}
		String list = request.path.startsWith("/q=") ? request.path.substring(3) : request.get("q", "");
		if (list.indexOf('&') >= 0) {
			list = list.substring(0, list.indexOf('&'));
		}
		String[] codes = list.split(",");
		for (String code : codes) {
			// Other lists of this host (the top-10 lists) belong to another area.
			if (!code.matches("(sh|sz)\\d{6}|hk\\w+")) {
				return null;
			}
		}
		StringBuilder reply = new StringBuilder();
		for (String code : codes) {
			StockData.Stock stock = find(code);
			if (stock == null) {
				reply.append("v_pv_none_match=\"1\";\n");
			} else {
				reply.append("v_").append(code).append("=\"").append(record(code, stock)).append("\";\n");
			}
		}
		return StandInServer.Reply.text("text/html", reply.toString(), "GBK");
	}

	/** The data set's row for a quote code: sh → SHA:, sz → SHE:, hk → HKG: or INDEXHANGSENG:. */
	static StockData.Stock find(String code) {
		String prefix = code.length() > 2 ? code.substring(0, 2) : "";
		String rest = code.length() > 2 ? code.substring(2) : "";
		if (prefix.equals("sh")) {
			return StockData.find("SHA:" + rest);
		}
		if (prefix.equals("sz")) {
			return StockData.find("SHE:" + rest);
		}
		if (prefix.equals("hk")) {
			return StockData.find((rest.matches("\\d+") ? "HKG:" : "INDEXHANGSENG:") + rest);
		}
		return null;
	}

	static String record(String code, StockData.Stock s) {
		String[] f = new String[46];
		f[0] = code.startsWith("sh") ? "1" : code.startsWith("sz") ? "51" : "100";
		f[1] = s.name;
		f[2] = code.substring(2);
		f[3] = price(s.price);
		f[4] = price(s.previousClose);
		f[5] = price(s.open);
		f[6] = String.valueOf(s.volume);
		f[7] = String.valueOf(s.volume / 2);
		f[8] = String.valueOf(s.volume - s.volume / 2);
		double tick = s.price < 1 ? 0.001 : 0.01;
		for (int i = 0; i < 5; i++) {
			long levelVolume = s.suspended ? 0 : s.volume / 1000 * (5 - i) / 5;
			f[9 + i * 2] = s.suspended ? "0.00" : price(s.price - (i + 1) * tick);
			f[10 + i * 2] = String.valueOf(levelVolume);
			f[19 + i * 2] = s.suspended ? "0.00" : price(s.price + (i + 1) * tick);
			f[20 + i * 2] = String.valueOf(levelVolume);
		}
		f[29] = "";
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		time.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		// Only this field follows the clock: every price, level and volume comes from the fixed
		// StockData row, so unlike the live qt.gtimg.cn feed, whose prices move during trading
		// hours, repeated requests for a code return the same quote apart from this field.
		f[30] = time.format(new Date());
		f[31] = String.format(Locale.US, "%.2f", s.change());
		f[32] = String.format(Locale.US, "%.2f", s.changePercent());
		f[33] = price(s.high);
		f[34] = price(s.low);
		f[35] = price(s.price) + "/" + s.volume + "/" + Math.round(s.amount);
		f[36] = String.valueOf(s.volume);
		f[37] = String.valueOf(Math.round(s.amount));
		f[38] = "";
		f[39] = "";
		f[40] = s.suspended ? "S" : "";
		f[41] = price(s.high);
		f[42] = price(s.low);
		f[43] = String.format(Locale.US, "%.2f", s.previousClose == 0 ? 0 : (s.high - s.low) * 100 / s.previousClose);
		// The data set holds one day, so the 52-week range is the range it knows.
		f[44] = price(Math.max(s.high, s.previousClose));
		f[45] = price(Math.min(s.low, s.previousClose));
		return String.join("~", f);
	}

	static String price(double value) {
		return String.format(Locale.US, value < 1 ? "%.3f" : "%.2f", value);
	}

	/**
	 * A day's line: open, then the day's high and low in the order the close implies, then the
	 * price, over the previous close (grey) on a light ground.
	 */
	static StandInServer.Reply chart(StockData.Stock s) {
		int w = CHART_WIDTH, h = CHART_HEIGHT;
		int[] argb = new int[w * h];
		java.util.Arrays.fill(argb, 0xFFF4F6F8);
		double top = Math.max(s.high, s.previousClose), bottom = Math.min(s.low, s.previousClose);
		double span = top - bottom == 0 ? 1 : top - bottom;
		boolean up = s.price >= s.open;
		double[] stops = { s.open, up ? s.low : s.high, up ? s.high : s.low, s.price };
		int baseline = y(s.previousClose, top, span, h);
		for (int x = 0; x < w; x++) {
			argb[baseline * w + x] = 0xFF9E9E9E;
		}
		int color = s.price >= s.previousClose ? 0xFFD32F2F : 0xFF2E7D32;
		int lastY = -1;
		for (int x = 0; x < w; x++) {
			double t = x * 3.0 / (w - 1);
			int i = Math.min((int) t, 2);
			double value = stops[i] + (stops[i + 1] - stops[i]) * (t - i);
			int y = y(value, top, span, h);
			int from = lastY < 0 ? y : Math.min(y, lastY), to = lastY < 0 ? y : Math.max(y, lastY);
			for (int yy = from; yy <= to + 1 && yy < h; yy++) {
				argb[yy * w + x] = color;
			}
			lastY = y;
		}
		return StandInServer.Reply.png(w, h, argb);
	}

	private static int y(double value, double top, double span, int h) {
		int margin = 10;
		return margin + (int) Math.round((top - value) / span * (h - 1 - 2 * margin));
	}
}
