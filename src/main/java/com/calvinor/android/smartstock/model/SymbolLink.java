/*
 * Pairs a symbol with optional StockInfo; hasNoInfo reports a missing info, as left by the
 * one-argument constructor.
 */
package com.calvinor.android.smartstock.model;

public final class SymbolLink {

	public String symbol;
	public StockInfo info;

	public SymbolLink (String symbol) {
		this.symbol = symbol;
	}
	
	public SymbolLink(String symbol, StockInfo info){
		this.symbol = symbol;
		this.info = info;
	}

	public final boolean hasNoInfo() {
		return info == null;
	}

}
