/*
 * Mutable quote snapshot: last price, day range, open, previous close, trading figures, 52-week
 * range, five levels of sell and buy price and quantity, plus a date and a tag. Every figure is a
 * String stored exactly as set, with no parsing or checking, so callers convert and format. No
 * serialVersionUID is declared, so the runtime computes one from the class shape, and changing
 * members changes it, making copies serialized earlier fail to read back.
 */
package com.calvinor.android.smartstock.model;

import java.io.Serializable;
import java.util.Date;

public class FullQuote implements Serializable {

    /**
     * Set and read only through setDate and getDate; nothing here derives it from the string
     * fields.
     */
    private Date date;

    private String name;                            // 股票名称
    private String id;                              // 股票代码
    private String price;                           // 价格
    private String high;                            // 最高
    private String low;                             // 最低
    private String open;                            // 开市价格
    private String yClose;                          // 昨收
    private String dealNumber;                      // 成交量
    /**
     * Held and returned unchanged, like dealNumber.
     */
    private String dealAmount;
    private String dealPrice;

    private String changeRate;                      // 涨跌幅度
    private String pe;                              // pe/eps

    private String high52;                          // 52周最高
    private String low52;                           // 52周最低

    /**
     * Level N of the ask side pairs sellNPrice with sellNNumber; the setters for prices take
     * parameters named sell1 to sell5.
     */
    private String sell1Price;                        // sell
    private String sell1Number;
    private String sell2Price;
    private String sell2Number;
    private String sell3Price;
    private String sell3Number;
    private String sell4Price;
    private String sell4Number;
    private String sell5Price;
    private String sell5Number;

    /**
     * Bid side, same layout as the sell levels: buyNPrice with buyNNumber for levels 1 to 5.
     */
    private String buy1Price;                         // buy
    private String buy1Number;
    private String buy2Price;
    private String buy2Number;
    private String buy3Price;
    private String buy3Number;
    private String buy4Price;
    private String buy4Number;
    private String buy5Price;
    private String buy5Number;

    /**
     * Not readable directly; it is exposed only as the isTagS test.
     */
    private String tag;

    /**
     * Getters and setters below are interleaved rather than grouped by field and are all final, so
     * subclasses cannot override them.
     */
    public final String getDealAmount() {
        return dealAmount;
    }

    public final void setDealAmount(String dealAmount) {
        this.dealAmount = dealAmount;
    }

    public final String getDealNumber() {
        return dealNumber;
    }

    public final void setDealNumber(String dealNumber) {
        this.dealNumber = dealNumber;
    }

    public final String getYClose() {
        return yClose;
    }

    public final void setYClose(String yClose) {
        this.yClose = yClose;
    }

    public final String getOpen() {
        return open;
    }

    public final void setOpen(String open) {
        this.open = open;
    }

    public final String getLow() {
        return low;
    }

    public final void setLow(String low) {
        this.low = low;
    }

    public final String getHigh() {
        return high;
    }

    public final void setHigh(String high) {
        this.high = high;
    }

    public final String getChangeRate() {
        return changeRate;
    }

    public final void setChangeRate(String changeRate) {
        this.changeRate = changeRate;
    }

    public final String getPe() {
        return pe;
    }

    public final void setPe(String pe) {
        this.pe = pe;
    }

    public final boolean isTagS() {
        // Case-insensitive, so "s" and "S" both give true; a null tag gives false.
        return tag != null && tag.equalsIgnoreCase("s");
    }

    public final void setTag(String tag) {
        this.tag = tag;
    }

    public final String getHigh52() {
        return high52;
    }

    /**
     * Stores the caller's Date object itself, so later changes to that object show through
     * getDate.
     */
    public final void setDate(Date date) {
        this.date = date;
    }

    public final String getLow52() {
        return low52;
    }

    public final void setHigh52(String high52) {
        this.high52 = high52;
    }

    public final String getDealPrice() {
        return dealPrice;
    }

    public final void setLow52(String low52) {
        this.low52 = low52;
    }

    public final String getSell1Price() {
        return sell1Price;
    }

    public final void setDealPrice(String dealPrice) {
        this.dealPrice = dealPrice;
    }

    public final String getSell2Price() {
        return sell2Price;
    }

    public final void setSell1Price(String sell1) {
        this.sell1Price = sell1;
    }

    public final String getSell3Price() {
        return sell3Price;
    }

    public final void setSell2Price(String sell2) {
        this.sell2Price = sell2;
    }

    public final String getSell4Price() {
        return sell4Price;
    }

    public final void setSell3Price(String sell3) {
        this.sell3Price = sell3;
    }

    public final String getSell5Price() {
        return sell5Price;
    }

    public final void setSell4Price(String sell4) {
        this.sell4Price = sell4;
    }

    public final String getSell1Number() {
        return sell1Number;
    }

    public final void setSell5Price(String sell5) {
        this.sell5Price = sell5;
    }

    public final String getSell2Number() {
        return sell2Number;
    }

    public final void setSell1Number(String sell1Number) {
        this.sell1Number = sell1Number;
    }

    public final String getSell3Number() {
        return sell3Number;
    }

    public final void setSell2Number(String sell2Number) {
        this.sell2Number = sell2Number;
    }

    public final String getSell4Number() {
        return sell4Number;
    }

    public final void setSell3Number(String sell3Number) {
        this.sell3Number = sell3Number;
    }

    public final String getSell5Number() {
        return sell5Number;
    }

    public final void setSell4Number(String sell4Number) {
        this.sell4Number = sell4Number;
    }

    public final String getBuy1Price() {
        return buy1Price;
    }

    public final void setSell5Number(String sell5Number) {
        this.sell5Number = sell5Number;
    }

    public final String getBuy2Price() {
        return buy2Price;
    }

    public final void setBuy1Price(String buy1) {
        this.buy1Price = buy1;
    }

    public final String getBuy3Price() {
        return buy3Price;
    }

    public final void setBuy2Price(String buy2) {
        this.buy2Price = buy2;
    }

    public final String getBuy4Price() {
        return buy4Price;
    }

    public final void setBuy3Price(String buy3) {
        this.buy3Price = buy3;
    }

    public final String getBuy5Price() {
        return buy5Price;
    }

    public final void setBuy4Price(String buy4) {
        this.buy4Price = buy4;
    }

    public final String getBuy1Number() {
        return buy1Number;
    }

    public final void setBuy5Price(String buy5) {
        this.buy5Price = buy5;
    }

    public final String getBuy2Number() {
        return buy2Number;
    }

    public final void setBuy1Number(String buy1Number) {
        this.buy1Number = buy1Number;
    }

    public final String getBuy3Number() {
        return buy3Number;
    }

    public final void setBuy2Number(String buy2Number) {
        this.buy2Number = buy2Number;
    }

    public final String getBuy4Number() {
        return buy4Number;
    }

    public final void setBuy3Number(String buy3Number) {
        this.buy3Number = buy3Number;
    }

    public final String getBuy5Number() {
        return buy5Number;
    }

    public final void setBuy4Number(String buy4Number) {
        this.buy4Number = buy4Number;
    }

    public final Date getDate() {
        return date;
    }

    public final void setBuy5Number(String buy5Number) {
        this.buy5Number = buy5Number;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getPrice() {
        return price;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    /**
     * Only the id needs a write here; like the others it is stored as given.
     */
    public final void setId(String id) {
        this.id = id;
    }

}
