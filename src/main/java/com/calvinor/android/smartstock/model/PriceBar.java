/*
 * A plain holder with public mutable fields; nothing here computes the averages, so the code that
 * fills a bar must set ma5, ma10 and ma20.
 */
package com.calvinor.android.smartstock.model;

/**
 * One bar of the K-line chart (a day, week or month) with its 5, 10 and 20 bar moving averages
 * of close.
 */
public class PriceBar {

    public String date;

    public float open;

    public float high;

    public float low;

    public float close;

    public float volume;

    public float ma5;

    public float ma10;

    public float ma20;

}
