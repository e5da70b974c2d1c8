package com.calvinor.android.smartstock.model;

import java.io.Serializable;

/**
 * Result of PositionV2.getHolding: net share count and the share-weighted average price.
 */
public class PositionHold implements Serializable {

    private static final long serialVersionUID = 1L;

    private int shares;

    private double avgPrice;

    public final int getShares() {
        return shares;
    }

    public final void setAvgPrice(double avgPrice) {
        this.avgPrice = avgPrice;
    }

    public final void setShares(int shares) {
        this.shares = shares;
    }

    public final double getAvgPrice() {
        return avgPrice;
    }

}
