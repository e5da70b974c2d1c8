/*
 * Part of the stand-in server (see StandInServer): stands in for the market services of the home
 * screen's rows. Market news (www.google.com/finance/market_news, clusters of articles), quote
 * info for any symbol (www.google.com/finance/info, the guarded JSON array), top-10 lists
 * (qt.gtimg.cn/q=&lt;list&gt;,..., records v_&lt;list&gt;="row^row" with rows
 * code~name~price~change~change%~turnover in 10 000s) and currency rates
 * (download.finance.yahoo.com/d/quotes.csv, one rate a line in request order).
 */
package standin;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class MarketArea implements StandInServer.Area {

	/** Where the articles of the market news live. */
	static final String ARTICLE_URL = "http://m.example/news/";

	@Override
	public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
		String host = request.host == null ? "" : request.host;
		if (host.startsWith("www.google.com") && request.path.equals("/finance/market_news")) {
			return marketNews();
		}
		if (host.startsWith("www.google.com") && request.path.equals("/finance/info")) {
			return info(request.get("q", ""));
		}
		if (host.equals("qt.gtimg.cn") && request.path.startsWith("/q=")) {
			return top10(request.path.substring(3));
		}
		if (host.equals("download.finance.yahoo.com") && request.path.equals("/d/quotes.csv")) {
			return rates(request.rawQuery);
		}
		return null;
	}

	/** One cluster per traded stock, biggest move first. */
	private static StandInServer.Reply marketNews() {
		List<StockData.Stock> stocks = new ArrayList<StockData.Stock>();
		for (StockData.Stock stock : StockData.STOCKS) {
			if (!stock.suspended && stock.volume > 0) {
				stocks.add(stock);
			}
		}
		Collections.sort(stocks, new Comparator<StockData.Stock>() {
			public int compare(StockData.Stock a, StockData.Stock b) {
				return Double.compare(Math.abs(b.changePercent()), Math.abs(a.changePercent()));
			}
		});
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String date = format.format(new Date());
		StringBuilder json = new StringBuilder("{\"clusters\":[");
		for (int i = 0; i < stocks.size(); i++) {
			StockData.Stock stock = stocks.get(i);
			String move = (stock.change() >= 0 ? "涨" : "跌") + fmt(Math.abs(stock.changePercent())) + "%";
			String title = "&quot;" + stock.name + "&quot; " + move + "，收" + fmt(stock.price);
			String snippet = stock.name + " (" + stock.code() + ") " + fmt(stock.previousClose) + " -&gt; "
					+ fmt(stock.price) + " &amp; " + fmt(stock.volume / 1e4) + "万股";
			json.append(i == 0 ? "" : ",").append("{\"a\":[{\"t\":\"").append(title).append("\",\"sp\":\"")
					.append(snippet).append("\",\"u\":\"").append(ARTICLE_URL).append(stock.symbol)
					.append("\",\"d\":\"").append(date).append("\"}]}");
		}
		json.append("]}");
		return StandInServer.Reply.json(json.toString());
	}

	/** Google-style quote info of each known symbol in the comma-separated list. */
	private static StandInServer.Reply info(String symbols) {
		StringBuilder json = new StringBuilder();
		for (String symbol : symbols.split(",")) {
			StockData.Stock stock = StockData.find(symbol.trim());
			if (stock == null) {
				continue;
			}
			boolean index = stock.symbol.startsWith("INDEX") || stock.symbol.startsWith("TPE:");
			// Here hi52 and lo52 carry the day's high and low, whereas Google's info gave the
			// 52-week high and low under those keys.
			json.append(json.length() == 0 ? "\n// [\n{" : ",{")
					.append(field("id", String.valueOf(Math.abs(stock.symbol.hashCode()))))
					.append(",").append(field("t", stock.code()))
					.append(",").append(field("e", stock.exchange()))
					.append(",").append(field("name", stock.name))
					.append(",").append(field("type", index ? "Index" : "Company"))
					.append(",").append(field("l", fmt(stock.price)))
					.append(",").append(field("lt", new SimpleDateFormat("MMM d, h:mma", Locale.US).format(new Date())))
					.append(",").append(field("c", (stock.change() >= 0 ? "+" : "") + fmt(stock.change())))
					.append(",").append(field("cp", fmt(stock.changePercent())))
					.append(",").append(field("op", fmt(stock.open)))
					.append(",").append(field("hi", fmt(stock.high)))
					.append(",").append(field("lo", fmt(stock.low)))
					.append(",").append(field("hi52", fmt(stock.high)))
					.append(",").append(field("lo52", fmt(stock.low)))
					.append(",").append(field("vo", stock.volume == 0 ? "" : fmt(stock.volume / 1e6) + "M"))
					.append(",").append(field("avvo", ""))
					.append(",").append(field("mc", ""))
					.append(",").append(field("pe", ""))
					.append(",").append(field("beta", ""))
					.append(",").append(field("eps", ""))
					.append(",").append(field("div", ""))
					.append(",").append(field("yld", ""))
					.append("}");
		}
		if (json.length() == 0) {
			return StandInServer.Reply.notFound();
		}
		json.append("\n]\n");
		return StandInServer.Reply.json(json.toString());
	}

	/**
	 * Top-10 records for each list name (as|bs + z|h = Shenzhen/Shanghai A/B shares, r_main_h = Hong
	 * Kong main board; zdftop10 risers, zdfend10 fallers, cjetop10 by turnover). Requests naming
	 * anything else are not this area's.
	 */
	private static StandInServer.Reply top10(String path) {
		int end = path.indexOf('&');
		String[] names = (end < 0 ? path : path.substring(0, end)).split(",");
		StringBuilder reply = new StringBuilder();
		for (String name : names) {
			if (!name.matches("(as[zh]|bs[zh]|r_main_h)(zdftop10|zdfend10|cjetop10)")) {
				return null;
			}
			String market = name.substring(0, name.length() - 8);
			final String list = name.substring(name.length() - 8);
			List<StockData.Stock> stocks = new ArrayList<StockData.Stock>();
			for (StockData.Stock stock : StockData.STOCKS) {
				if (!stock.suspended && inMarket(stock, market)) {
					stocks.add(stock);
				}
			}
			Collections.sort(stocks, new Comparator<StockData.Stock>() {
				public int compare(StockData.Stock a, StockData.Stock b) {
					if (list.equals("cjetop10")) {
						return Double.compare(b.amount, a.amount);
					}
					int rise = Double.compare(b.changePercent(), a.changePercent());
					return list.equals("zdftop10") ? rise : -rise;
				}
			});
			StringBuilder rows = new StringBuilder();
			for (int i = 0; i < stocks.size() && i < 10; i++) {
				StockData.Stock stock = stocks.get(i);
				rows.append(i == 0 ? "" : "^").append(stock.code()).append('~').append(stock.name).append('~')
						.append(fmt(stock.price)).append('~').append(fmt(stock.change())).append('~')
						.append(fmt(stock.changePercent())).append('~').append(fmt(stock.amount / 10000));
			}
			reply.append("v_").append(name).append("=\"").append(rows).append("\";\n");
		}
		return StandInServer.Reply.text("text/html", reply.toString(), "GBK");
	}

	private static boolean inMarket(StockData.Stock stock, String market) {
		String code = stock.code();
		if (market.equals("r_main_h")) {
			return stock.symbol.startsWith("HKG:");
		}
		boolean shanghai = market.endsWith("h");
		if (!stock.exchange().equals(shanghai ? "SHA" : "SHE")) {
			return false;
		}
		if (market.startsWith("b")) {
			return code.startsWith(shanghai ? "9" : "2");
		}
		return shanghai ? code.startsWith("6") : code.startsWith("00") || code.startsWith("30");
	}

	/** The rate of each requested pair (s=XXXYYY=X, in order), from the table of dollar rates. */
	private static StandInServer.Reply rates(String query) {
		StringBuilder csv = new StringBuilder();
		for (String param : query.split("&")) {
			if (!param.startsWith("s=") || param.length() < 8) {
				continue;
			}
			Double from = StockData.USD_RATES.get(param.substring(2, 5));
			Double to = StockData.USD_RATES.get(param.substring(5, 8));
			if (from == null || to == null) {
				return StandInServer.Reply.notFound();
			}
			csv.append(new BigDecimal(to / from).round(new MathContext(6)).toPlainString()).append("\r\n");
		}
		return StandInServer.Reply.text("text/plain", csv.toString(), "UTF-8");
	}

	private static String field(String name, String value) {
		return "\"" + name + "\" : \"" + value + "\"";
	}

	private static String fmt(double value) {
		return String.format(Locale.US, "%.2f", value);
	}
}
