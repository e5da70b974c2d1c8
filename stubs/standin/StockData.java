package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * The stand-in server's own small data set: a few Shanghai, Shenzhen and Hong Kong stocks and
 * indices, with the app's symbols (SHA:, SHE:, HKG:, INDEXHANGSENG:). Every area computes its
 * replies from these rows.
 */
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
	}

	private static void add(String symbol, String name, double previousClose, double open,
			double price, double high, double low, long volume, boolean suspended) {
		STOCKS.add(new Stock(symbol, name, previousClose, open, price, high, low, volume, suspended));
	}

	/** The row of a symbol, or null when the data set doesn't hold it. */
	public static Stock find(String symbol) {
		for (Stock stock : STOCKS) {
			if (stock.symbol.equalsIgnoreCase(symbol)) {
				return stock;
			}
		}
		return null;
	}

	private StockData() {
	}
}
