/*
 * Serializable record of a share transaction: share count, average and unit price, commission,
 * tax, fees, type and notes.
 */
package com.calvinor.android.smartstock.model;

import java.io.Serializable;

public class Transaction implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int shares;
	private double avgPrice;

	private int type;

	/**
	 * Defaults to the creation time in milliseconds, and setDate replaces it.
	 */
	private long date = System.currentTimeMillis();
	
	private String note;
	private String tbd;
	
	private double price;
	private double commission;
	private double tax;
	private double fee;
	
	private double otherFee;
	
	/**
	 * Resets type to its default of 0.
	 */
	public final void clearType(){
		type = 0;
	}
	
	public final void setAvgPrice(double avgPrice) {
		this.avgPrice = avgPrice;
	}

	public final void setShares(int shares) {
		this.shares = shares;
	}

	public final void setDate(long date) {
		this.date = date;
	}

	public final int getShares() {
		return shares;
	}

	public final double getAvgPrice() {
		return avgPrice;
	}

	/**
	 * Includes only shares, average price, date, note, tbd and type; the price and fee fields are
	 * left out.
	 */
	@Override
	public String toString() {
		return "Transaction [avgPrice=" + avgPrice + ", date=" + date + ", note=" + note + 
				", shares=" + shares + ", tbd="	+ tbd + ", type=" + type + "]";
	}
	
}
