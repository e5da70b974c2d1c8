/*
 * Exchange rate stored under an id whose first three characters and remainder invert() swaps, e.g.
 * "USDCNY" at 6.5 becomes "CNYUSD" at about 0.1538.
 */
package com.calvinor.android.smartstock.model;

import java.io.Serializable;

public class Currency implements Serializable {

    private static final long serialVersionUID = -5192558708818047364L;
    private String id;
    private double rate;

    public Currency() {
        super();
    }

    public Currency(final String id, final double rate) {
        super();
        this.id = id;
        this.rate = rate;
    }

    public final Currency invert() {
        Currency rtnVal = new Currency();
        // A zero rate yields Infinity rather than throwing; an id shorter than three characters
        // makes substring throw.
        rtnVal.rate = 1.00D / this.rate;
        rtnVal.id = this.id.substring(3) + this.id.substring(0, 3);
        return rtnVal;
    }

    public final String getId() {
        return id;
    }

    public final double getRate() {
        return rate;
    }

}
