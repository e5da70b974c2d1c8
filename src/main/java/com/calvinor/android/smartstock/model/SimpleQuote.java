/*
 * Holds one stock quote that can be serialized and shallow-copied, and formats its prices for
 * display. Setters fill the fields one by one, and the format methods choose the number of decimal
 * places from the price's magnitude.
 */
package com.calvinor.android.smartstock.model;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * 股票报价
 * 
 */
public class SimpleQuote implements Serializable, Cloneable {

	/**
	 * These formatters are static, so every instance shares them and they are not part of the
	 * serialized form.
	 */
	transient static DecimalFormat twoDecimalFormat = new DecimalFormat("0.00");

	transient static DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");

	transient static DecimalFormat threeDecimalFormat = new DecimalFormat(
			"0.000");

	// 股票名称
	private String name;

	// 股票ID
	private String id;
	// 当前价格
	private double price;
	// 昨日价格
	private double yPrice;

	// 涨跌差值
	private double margin;
	// 涨跌百分比
	private double marginPct;

	// 状态标记（"s" 表示停牌）
	private String tag;

	// 数量
	private double amount;

	/**
	 * Set when the object is created, and setters do not change it;
	 * SimpleQuotes.latestUpdateTimeOf reads it through getUpdateTime.
	 */
	private long updateTime = System.currentTimeMillis();

	public final void setYPrice(double yPrice) {
		this.yPrice = yPrice;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * True when the tag is "s" in either case, which the field comment marks as suspended; a null
	 * tag gives false.
	 */
	public final boolean isSell() {
		return (tag != null && tag.equalsIgnoreCase("s"));
	}

	public final double getYPrice() {
		return yPrice;
	}

	public final void setPrice(double price) {
		this.price = price;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final long getUpdateTime() {
		return updateTime;
	}

	public final void setMargin(double margin) {
		this.margin = margin;
	}

	public final void setId(String id) {
		this.id = id;
	}

	/**
	 * Object.clone makes a shallow copy, so the clone shares the name, id and tag Strings, which
	 * are immutable.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public final String getName() {
		return name;
	}

	public final void setMarginPct(double marginPct) {
		this.marginPct = marginPct;
	}

	public final String getId() {
		return id;
	}

	public final void setAmount(double amount) {
		this.amount = amount;
	}

	/**
	 * Price above 1000 gets one decimal (1234.56 gives "1234.6"), price below 1.0 gets three (0.5
	 * gives "0.500"), and anything else gets two, including exactly 1000.
	 */
	public final String formatPrice() {
		if (price > 1000)
			return oneDecimalFormat.format(price);
		if (price < 1.0d)
			return threeDecimalFormat.format(price);

		return twoDecimalFormat.format(price);
	}

	public final String formatYPrice() {
		if (yPrice > 1000)
			return oneDecimalFormat.format(yPrice);
		if (yPrice < 1.0d)
			return threeDecimalFormat.format(yPrice);

		return twoDecimalFormat.format(yPrice);
	}

	/**
	 * One decimal is used only when the price exceeds 1000 and the absolute change also exceeds
	 * 100. For price 1500, margin -150.37 gives "-150.4", while margin 20.5 gives "+20.50".
	 */
	public final String formatMargin() {
		String v = null;
		double marginAbs = Math.abs(margin);

		if (price > 1000 && marginAbs > 100) {
			v = oneDecimalFormat.format(margin);
		} else if (price < 1.0d) {
			v = threeDecimalFormat.format(margin);
		} else {
			v = twoDecimalFormat.format(margin);
		}

		// The formatter already writes the minus sign on negative values; zero gets no sign.
		if (margin > 0) {
			v = "+" + v;
		}

		return v;
	}

	/**
	 * Always two decimals with a percent sign and no plus sign, so 1.234 gives "1.23%".
	 */
	public final String formatMarginPct() {
		return twoDecimalFormat.format(marginPct) + "%";
	}

	public final double getPrice() {
		return price;
	}

	public final double getMargin() {
		return margin;
	}

	public final double getMarginPct() {
		return marginPct;
	}

}
