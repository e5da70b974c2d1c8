/*
 * Part of the stand-in server (see StandInServer): the symbol search that PortfolioEditorActivity
 * and SearchActivity call, apps.quotes.example/smartstock/symbol_query?q=&for=hk|cn. The answer is
 * a JSON array of {id, market, name}: the StockData rows of the asked market (SHA and SHE for cn,
 * HKG for hk) whose code or name holds the query; no match gives an empty array.
 */
package standin;

import java.util.Locale;

final class SearchArea implements StandInServer.Area {

	@Override
	public StandInServer.Reply handle(StandInServer.Request request) throws Exception {
		if (!"apps.quotes.example".equals(request.host) || !"/smartstock/symbol_query".equals(request.path)) {
			return null;
		}
		String q = request.get("q", "").trim().toLowerCase(Locale.ROOT);
		boolean hk = "hk".equals(request.get("for", "cn"));

		StringBuilder json = new StringBuilder("[");
		for (StockData.Stock stock : StockData.STOCKS) {
			String market = stock.exchange();
			boolean inMarket = hk ? market.equals("HKG") : (market.equals("SHA") || market.equals("SHE"));
			if (!inMarket || q.isEmpty()) {
				continue;
			}
			if (stock.code().toLowerCase(Locale.ROOT).contains(q) || stock.name.toLowerCase(Locale.ROOT).contains(q)) {
				json.append(json.length() == 1 ? "" : ",").append("{\"id\":\"").append(stock.code())
						.append("\",\"market\":\"").append(market).append("\",\"name\":\"")
						.append(stock.name.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"}");
			}
		}
		return StandInServer.Reply.json(json.append("]").toString());
	}
}
