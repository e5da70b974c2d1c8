/*
 * A static registry of four market indices, two mainland A-share and two Hong Kong, built once in
 * the static initializer. Its helpers strip exchange prefixes, test whether a ticker is one of the
 * indices, and decide tradeability. The next trade time is the earlier of the mainland and Hong
 * Kong calendars. The getters return the shared lists themselves, not copies.
 */
package com.calvinor.android.smartstock.utils;

import java.util.LinkedList;
import java.util.List;

public final class StockIndexes {
	
	static List<StockIndex>		aShareIndices;
	static List<StockIndex> 	hkIndices;
	
	static List<StockIndex> 	allIndices;
	
	static {
		
		aShareIndices = new LinkedList<StockIndex>();
		hkIndices  = new LinkedList<StockIndex>();
		
		allIndices = new LinkedList<StockIndex>();
		
		aShareIndices.add(new StockIndex("SHA:000001", "上证指数"));
		aShareIndices.add(new StockIndex("SHE:399001", "深证成指"));
		
		hkIndices.add(new StockIndex("INDEXHANGSENG:HSI", "恒生指數"));
		hkIndices.add(new StockIndex("INDEXHANGSENG:HSCEI", "國企指數"));
		
		// Filled only after both source lists are complete, with the A-share entries first and the
		// Hong Kong entries after.
		allIndices.addAll(aShareIndices);
		allIndices.addAll(hkIndices);
	}
	
	public static long getNextTradeTime(long currentTime) {
		// Zero passes through as zero without asking either calendar.
		if (currentTime != 0) {
			return Math.min(TradingHoursCalendarChina.getNextTradeTime(currentTime), TradingHoursCalendarHongKong.getNextTradeTime(currentTime));
		} else {
			return 0;
		}
	}
	
	public static List<StockIndex> getAllIndices() {
		return allIndices;
	}
	
	public static List<StockIndex> getIndices(boolean isHKStock) {
		if (isHKStock) {
			return hkIndices;
		} else {
			return aShareIndices;
		}
	}
	
	public static boolean containsIndex(String ticker) {
		// Because equality uses only the code, the ticker must include its exchange prefix:
		// "SHA:000001" matches but "000001" does not.
		return allIndices.contains(new StockIndex(ticker));
	}
	
	public static String stripExchangePrefix(String ticker) {
		// With no colon, indexOf returns -1 and the whole ticker comes back; "INDEXHANGSENG:HSI"
		// gives "HSI".
		return ticker.substring(ticker.indexOf(":") + 1);
	}
	
	/**
	 * 恒生指数代码及沪深指数代码返回false，其余返回true
	 * @param ticker
	 * @return
	 */
	public static boolean isTradeable(String ticker) {
		// Prefixes are matched at position 0. Hong Kong index tickers are never tradeable,
		// mainland tickers are tradeable unless the China calendar marks them as composite
		// indices, and every other ticker is tradeable.
		if (ticker.indexOf("INDEXHANGSENG:") == 0) {
			return false;
		} else if (ticker.indexOf("SHA:") == 0 || ticker.indexOf("SHE:") == 0) {
			return !TradingHoursCalendarChina.isCompositeIndex(ticker);
		} else {
			return true;
		}
	}
}
