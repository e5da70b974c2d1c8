package com.calvinor.android.smartstock.widget;

/**
 * Second portfolio widget size, inheriting all PortfolioWidget behaviour under its own component.
 */
public class PortfolioWidget_4_4 extends PortfolioWidget {

}
