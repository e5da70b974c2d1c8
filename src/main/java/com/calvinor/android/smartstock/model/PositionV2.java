/*
 * Position in one symbol kept as a list of transactions, each instance getting a random UUID id.
 * getHolding folds the transactions into a PositionHold: shares are summed and each transaction
 * adds shares times its price to the cost. E.g. 100 at 10 and 50 at 13 give 150 shares, cost 1650,
 * average 11.
 */
package com.calvinor.android.smartstock.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class PositionV2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    private String note;

    private String symbol;

    private String tbd;

    /**
     * Never null after construction; getTransactions returns this list itself for callers to edit.
     */
    private ArrayList<Transaction> transactions;

    public PositionV2() {
        id = UUID.randomUUID().toString();
        transactions = new ArrayList<Transaction>();
    }

    public PositionV2(final String symbol, final String name) {
        this.symbol = symbol;
        this.name = name;
        id = UUID.randomUUID().toString();
        transactions = new ArrayList<Transaction>();
    }

    public final PositionHold getHolding() {
        PositionHold rtnVal = new PositionHold();
        int shares = 0;
        double cost = 0.0D;
        for (Transaction t : transactions) {
            shares += t.getShares();
            // A transaction with negative shares reduces cost at its own price: buying 100 at 10
            // then -50 at 12 leaves 50 shares, cost 400, average 8.
            cost += t.getShares() * t.getAvgPrice();
        }
        double avg = 0.0D;
        // With zero or negative net shares the average is reported as 0, avoiding division by
        // zero.
        if (shares > 0) {
            avg = cost / shares;
        }
        rtnVal.setAvgPrice(avg);
        rtnVal.setShares(shares);
        return rtnVal;
    }

    public final void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public final String getSymbol() {
        return symbol;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    public final ArrayList<Transaction> getTransactions() {
        return transactions;
    }

    @Override
    public String toString() {
        return "PositionV2 [id=" + id + ", name=" + name + ", note=" + note + ", symbol=" + symbol + ", tbd=" + tbd
                + ", transactions=" + transactions + "]";
    }

}
