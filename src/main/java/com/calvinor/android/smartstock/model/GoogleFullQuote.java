package com.calvinor.android.smartstock.model;

import java.io.Serializable;

/**
 * Quote fields held as public strings with no accessors or conversion, so code reads and writes
 * them directly; the fixed serialVersionUID keeps earlier serialized copies readable across
 * compatible changes.
 */
public class GoogleFullQuote implements Serializable {

    private static final long serialVersionUID = -2115949337139319348L;
    public String delay;
    public String ecp;
    public String ePriceTime;
    public String ePrice;
    public String pe;
    public String avgVol;
    public String fwpe;
    public String beta;
    public String eps;
    public String mktCap;
    public String vol;
    public String price;
    public String priceTime;
    public String yld;
    public String div;
    public String open;
    public String high;
    public String low;
    public String high52;
    public String low52;
    public String ec;
    public String eo;
    public String type;
    public String id;
    public String name;
    public String margin;
    public String marginPct;

}
