/*
 * Plain mutable record of a symbol's display name, exchange and price figures, with no behavior.
 */
package com.calvinor.android.smartstock.model;

public final class StockInfo {

	public String symbol;

	public String displayName;

	public float low;
	public float high;
	public float change;
	public float value;
	public float marginPct;

	public String exchange;

}
