/*
 * The stand-in server's own small data set: a few Shanghai, Shenzhen and Hong Kong stocks and
 * indices, with the app's symbols (SHA:, SHE:, HKG:, INDEXHANGSENG:). Every area computes its
 * replies from these rows.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public final class StockData {

	public static final class Stock {
		public final String symbol;
		public final String name;
		public final double previousClose;
		public final double open;
		public final double price;
		public final double high;
		public final double low;
		/** Shares traded. */
		public final long volume;
		/** Turnover in the stock's currency. */
		public final double amount;
		public final boolean suspended;

		Stock(String symbol, String name, double previousClose, double open, double price,
				double high, double low, long volume, boolean suspended) {
			this.symbol = symbol;
			this.name = name;
			this.previousClose = previousClose;
			this.open = open;
			this.price = price;
			this.high = high;
			this.low = low;
			this.volume = volume;
			this.amount = volume * (open + price) / 2;
			this.suspended = suspended;
		}

		public String code() {
			return symbol.substring(symbol.indexOf(':') + 1);
		}

		public String exchange() {
			return symbol.substring(0, symbol.indexOf(':'));
		}

		public double change() {
			return price - previousClose;
		}

		public double changePercent() {
			return previousClose == 0 ? 0 : change() * 100 / previousClose;
		}

		public boolean isHongKong() {
			return symbol.startsWith("HKG:") || symbol.startsWith("INDEXHANGSENG:");
		}
	}

	public static final List<Stock> STOCKS = new ArrayList<Stock>();

	static {
		add("SHA:000001", "上证指数", 3000.00, 3005.12, 3032.50, 3040.88, 2998.01, 182000000L, false);
		add("SHE:399001", "深证成指", 9800.00, 9790.55, 9702.40, 9812.30, 9690.12, 236000000L, false);
		add("INDEXHANGSENG:HSI", "恒生指數", 17000.00, 17020.00, 17170.00, 17210.50, 16980.30, 1500000000L, false);
		add("INDEXHANGSENG:HSCEI", "國企指數", 6000.00, 5990.00, 5940.00, 6010.00, 5930.00, 800000000L, false);
		add("SHA:600001", "邯郸钢铁", 5.00, 5.02, 5.25, 5.30, 4.98, 12500000L, false);
		add("SHA:600036", "招商银行", 32.00, 31.90, 31.36, 32.05, 31.20, 45300000L, false);
		add("SHA:600519", "贵州茅台", 1700.00, 1700.00, 1700.00, 1700.00, 1700.00, 0L, true);
		add("SHA:900901", "云赛B股", 0.30, 0.30, 0.31, 0.32, 0.30, 1800000L, false);
		add("SHE:000001", "平安银行", 10.00, 10.10, 10.80, 10.90, 10.05, 98000000L, false);
		add("SHE:000002", "万科A", 8.00, 7.95, 7.60, 8.01, 7.55, 76000000L, false);
		add("SHE:200002", "万科B", 4.00, 4.00, 4.12, 4.15, 3.98, 2100000L, false);
		add("HKG:00700", "騰訊控股", 300.00, 302.00, 309.00, 310.20, 299.80, 21000000L, false);
		add("HKG:00005", "滙豐控股", 60.00, 59.90, 58.80, 60.10, 58.50, 35000000L, false);
		add("HKG:00941", "中國移動", 70.00, 70.20, 70.70, 71.00, 69.90, 12000000L, false);
		// world market indices (symbols as the world markets screen and HistoricalQuoteTask name them)
		add("INDEXDJX:.DJI", "道琼斯", 34000.00, 34010.00, 34210.50, 34250.00, 33950.00, 0L, false);
		add("INDEXNASDAQ:.IXIC", "纳斯达克", 14000.00, 13990.00, 13860.25, 14020.00, 13840.00, 0L, false);
		add("INDEXSP:.INX", "标普500", 4500.00, 4502.00, 4522.40, 4530.00, 4495.00, 0L, false);
		add("INDEXFTSE:UKX", "英国富时100", 7500.00, 7498.00, 7462.10, 7510.00, 7450.00, 0L, false);
		add("INDEXEURO:PX1", "法国CAC40", 7300.00, 7305.00, 7351.20, 7360.00, 7290.00, 0L, false);
		add("INDEXDB:DAX", "德国DAX", 16000.00, 16010.00, 16000.00, 16050.00, 15960.00, 0L, false);
		add("TPE:TAIEX", "台湾加权", 17000.00, 17020.00, 17102.00, 17120.00, 16990.00, 0L, false);
		add("INDEXNIKKEI:NI225", "日经225", 33000.00, 32980.00, 32670.00, 33010.00, 32600.00, 0L, false);
	}

	private static void add(String symbol, String name, double previousClose, double open,
			double price, double high, double low, long volume, boolean suspended) {
		STOCKS.add(new Stock(symbol, name, previousClose, open, price, high, low, volume, suspended));
	}

	/**
	 * The row of a symbol, or null when the data set doesn't hold it. A Hong Kong code matches by
	 * its number, so HKG:0005 (as the app seeds it) and HKG:00005 are the same stock.
	 */
	public static Stock find(String symbol) {
		boolean hongKong = symbol.regionMatches(true, 0, "HKG:", 0, 4) && symbol.substring(4).matches("\\d+");
		for (Stock stock : STOCKS) {
			if (stock.symbol.equalsIgnoreCase(symbol) || hongKong && stock.exchange().equals("HKG")
					&& Integer.parseInt(stock.code()) == Integer.parseInt(symbol.substring(4))) {
				return stock;
			}
		}
		return null;
	}

	private StockData() {
	}

	/** Units of each currency per US dollar, for the currency rates. */
	public static final java.util.Map<String, Double> USD_RATES = new java.util.LinkedHashMap<String, Double>();

	static {
		String[] codes = { "USD", "EUR", "CNY", "GBP", "JPY", "RUB", "AUD", "CAD", "KRW", "HKD", "TWD", "CHF",
				"SGD", "NZD", "INR", "BRL", "THB", "IDR", "SAR", "ZAR" };
		double[] rates = { 1, 0.92, 7.10, 0.79, 145.0, 90.0, 1.52, 1.36, 1320, 7.82, 31.5, 0.88, 1.34, 1.63, 83.0,
				4.95, 35.5, 15600, 3.75, 18.6 };
		for (int i = 0; i < codes.length; i++) {
			USD_RATES.put(codes[i], rates[i]);
		}
	}

	static {
		// the default portfolio's other stocks (Application.getPortfolios)
		add("SHA:601857", "中国石油", 8.00, 8.02, 8.10, 8.15, 7.98, 64000000L, false);
		add("HKG:00939", "建設銀行", 5.00, 5.01, 4.95, 5.03, 4.92, 150000000L, false);
	}
}
