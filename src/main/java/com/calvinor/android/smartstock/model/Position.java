package com.calvinor.android.smartstock.model;

import java.io.Serializable;

/**
 * Read-only holding: the class never assigns its fields, so a new instance has null name and
 * symbol and zero share and avgPrice.
 */
public class Position implements Serializable {

    private static final long serialVersionUID = -7385324253437166405L;

    private String name;

    private String symbol;

    private int share;

    private double avgPrice;

    public final String getName() {
        return name;
    }

    public final String getSymbol() {
        return symbol;
    }

    public final int getShare() {
        return share;
    }

    public final double getAvgPrice() {
        return avgPrice;
    }

}
