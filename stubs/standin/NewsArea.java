/*
 * Part of the stand-in server (see StandInServer): stands in for the news and company services
 * of the details screens, and for the news pages their items link to.
 * <ul>
 * <li>www.google.com/finance/company_news?output=json&amp;q=&lt;symbol&gt;: {"clusters":[{"a":[{t,
 * sp, u, d}]}]}, titles and snippets HTML-escaped (GlobalPositionDetailsActivity);</li>
 * <li>apps.stockvendor.example/smartstock/news_engine?v=2&amp;q=&lt;symbol&gt;&amp;lang=: the
 * vendor's news groups, [{title, items:[{title, description, url, date}]}] (NewsTask);</li>
 * <li>apps.stockvendor.example/smartstock/info_engine?v=1&amp;q=&lt;symbol&gt;&amp;lang=: the
 * company info, one JSON object of label and value, or "null" for a symbol it doesn't know
 * (CompanyInfoTask);</li>
 * <li>m.example/news/&lt;symbol&gt;[/&lt;article&gt;]: the page of an article (the market news
 * links there too), and gate.baidu.com/tc?src=&lt;address&gt;: the same page through the
 * mobile gateway that the Google news links pass.</li>
 * </ul>
 * Every article is worked out from the data set's row of the symbol; zh_TW gets traditional
 * labels.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

final class NewsArea implements StandInServer.Area {

	static final String ARTICLE_URL = "http://m.example/news/";

	@Override
	public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
		String host = request.host == null ? "" : request.host;
		if (host.startsWith("www.google.com") && request.path.equals("/finance/company_news")) {
			return companyNews(StockData.find(request.get("q", "")));
		}
		if (host.equals("apps.stockvendor.example") && request.path.equals("/smartstock/news_engine")) {
			return newsEngine(StockData.find(request.get("q", "")), isTraditional(request));
		}
		if (host.equals("apps.stockvendor.example") && request.path.equals("/smartstock/info_engine")) {
			return infoEngine(StockData.find(request.get("q", "")), isTraditional(request));
		}
		if (host.equals("m.example") && request.path.startsWith("/news/")) {
			return page(request.path);
		}
		if (host.equals("gate.baidu.com") && request.path.equals("/tc")) {
			String src = request.get("src", "");
			return src.startsWith(ARTICLE_URL) ? page(java.net.URI.create(src).getPath()) : StandInServer.Reply.notFound();
		}
		return null;
	}

	private static boolean isTraditional(StandInServer.Request request) {
		return request.get("lang", "").equalsIgnoreCase("zh_TW") || request.get("lang", "").equalsIgnoreCase("zh_HK");
	}

	/** One article: its name in the address, title, snippet and text (plain). */
	static final class Article {
		final String id, title, snippet, text;

		Article(String id, String title, String snippet, String text) {
			this.id = id;
			this.title = title;
			this.snippet = snippet;
			this.text = text;
		}
	}

	/** The articles about a stock: its day's move, its trading, and its range. */
	static List<Article> articles(StockData.Stock s) {
		List<Article> list = new ArrayList<Article>();
		String move = (s.change() >= 0 ? "涨" : "跌") + fmt(Math.abs(s.changePercent())) + "%";
		list.add(new Article("move", "\"" + s.name + "\" " + move + " & " + fmt(s.price),
				s.name + " (" + s.code() + ") " + fmt(s.previousClose) + " -> " + fmt(s.price),
				s.name + "今日开盘" + fmt(s.open) + "，收报" + fmt(s.price) + "，较前收" + fmt(s.previousClose) + move + "。"));
		list.add(new Article("trade", s.suspended ? s.name + "停牌" : s.name + "成交" + s.volume + "股",
				s.suspended ? s.name + "今日停牌" : s.name + "成交额" + fmt(s.amount),
				s.suspended ? s.name + "今日停牌，暂停交易。" : s.name + "今日成交" + s.volume + "股，成交额" + fmt(s.amount) + "。"));
		list.add(new Article("range", s.name + "最高" + fmt(s.high) + "，最低" + fmt(s.low),
				s.name + " < " + fmt(s.high), s.name + "今日最高" + fmt(s.high) + "，最低" + fmt(s.low) + "。"));
		return list;
	}

	private static Article article(StockData.Stock s, String id) {
		for (Article a : articles(s)) {
			if (a.id.equals(id)) {
				return a;
			}
		}
		return null;
	}

	private static StandInServer.Reply companyNews(StockData.Stock s) {
		StringBuilder json = new StringBuilder("{\"clusters\":[");
		if (s != null) {
			List<Article> list = articles(s);
			for (int i = 0; i < list.size(); i++) {
				Article a = list.get(i);
				json.append(i == 0 ? "" : ",").append("{\"a\":[{\"t\":").append(quote(html(a.title)))
						.append(",\"sp\":").append(quote(html(a.snippet))).append(",\"u\":")
						.append(quote(ARTICLE_URL + s.symbol + "/" + a.id)).append(",\"d\":").append(quote(today()))
						.append("}]}");
			}
		}
		json.append("]}");
		return StandInServer.Reply.json(json.toString());
	}

	/** Two groups: the news (move, range) and the announcements (trading). */
	private static StandInServer.Reply newsEngine(StockData.Stock s, boolean traditional) {
		StringBuilder json = new StringBuilder("[");
		if (s != null) {
			String[][] groups = { { traditional ? "新聞" : "新闻", "move", "range" }, { traditional ? "公告" : "公告", "trade" } };
			for (int g = 0; g < groups.length; g++) {
				json.append(g == 0 ? "" : ",").append("{\"title\":").append(quote(groups[g][0])).append(",\"items\":[");
				for (int i = 1; i < groups[g].length; i++) {
					Article a = article(s, groups[g][i]);
					json.append(i == 1 ? "" : ",").append("{\"title\":").append(quote(a.title))
							.append(",\"description\":").append(quote(a.snippet)).append(",\"url\":")
							.append(quote(ARTICLE_URL + s.symbol + "/" + a.id)).append(",\"date\":")
							.append(quote(today())).append("}");
				}
				json.append("]}");
			}
		}
		json.append("]");
		return StandInServer.Reply.json(json.toString());
	}

	private static StandInServer.Reply infoEngine(StockData.Stock s, boolean traditional) {
		if (s == null) {
			return StandInServer.Reply.json("null");
		}
		String exchange = s.exchange();
		String market = exchange.equals("SHA") ? (traditional ? "上海證券交易所" : "上海证券交易所")
				: exchange.equals("SHE") ? (traditional ? "深圳證券交易所" : "深圳证券交易所")
				: s.isHongKong() ? (traditional ? "香港交易所" : "香港交易所") : exchange;
		// B shares trade in US dollars in Shanghai and Hong Kong dollars in Shenzhen
		String currency = s.isHongKong() || s.code().startsWith("200") ? (traditional ? "港幣" : "港币")
				: s.code().startsWith("900") ? (traditional ? "美元" : "美元") : (traditional ? "人民幣" : "人民币");
		StringBuilder json = new StringBuilder("{");
		json.append(quote(traditional ? "名稱" : "名称")).append(':').append(quote(s.name)).append(',');
		json.append(quote(traditional ? "代碼" : "代码")).append(':').append(quote(s.code())).append(',');
		json.append(quote(traditional ? "市場" : "市场")).append(':').append(quote(market)).append(',');
		json.append(quote(traditional ? "貨幣" : "货币")).append(':').append(quote(currency)).append(',');
		json.append(quote(traditional ? "狀態" : "状态")).append(':')
				.append(quote(s.suspended ? "停牌" : (traditional ? "交易中" : "交易中"))).append('}');
		return StandInServer.Reply.json(json.toString());
	}

	/** /news/&lt;symbol&gt;[/&lt;article&gt;]; without an article, the day's move. */
	private static StandInServer.Reply page(String path) {
		String[] parts = path.substring("/news/".length()).split("/");
		StockData.Stock s = StockData.find(parts[0]);
		Article a = s == null ? null : article(s, parts.length > 1 ? parts[1] : "move");
		if (a == null) {
			return StandInServer.Reply.notFound();
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>" + html(a.title) + "</title></head><body><h1>"
				+ html(a.title) + "</h1><p>" + today() + "</p><p>" + html(a.text) + "</p></body></html>";
		return StandInServer.Reply.text("text/html", html, "UTF-8");
	}

	private static String today() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return format.format(new Date());
	}

	private static String fmt(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
