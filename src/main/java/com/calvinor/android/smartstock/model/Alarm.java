/*
 * A price alert on one symbol, tested against a live quote. isTriggered compares the quote's price
 * for types 1 and 2, or its margin percent for types 3 and 4, against value, but only for a
 * matching, non-sell quote no more than five minutes old while that symbol's market is trading.
 * equals and hashCode use symbol and type only, so a set holds one alarm per symbol and type; hash
 * also mixes in value.
 */
package com.calvinor.android.smartstock.model;

import com.calvinor.android.smartstock.utils.TradingHoursCalendarChina;
import com.calvinor.android.smartstock.utils.TradingHoursCalendarHongKong;

import java.io.Serializable;

public class Alarm implements Serializable {

    private static final long serialVersionUID = -3391716085825338533L;
    String symbol;                              // 股票代码
    int type;                                   // 报警类型，1－提醒上破，2－提醒下破，3－点P上破，4－点P下破
    double value;                               // 报警值
    long expireTime;                            // 过期时间
    boolean enabled;                            // 状态，是否起作用

    public Alarm() {
        super();
    }

    public Alarm(final String symbol, final int type, final double value) {
        super();
        this.symbol = symbol;
        this.type = type;
        this.value = value;
    }

    /**
     * Unlike hashCode, folds the 64-bit value bits into 32 by XOR of the halves, so alarms equal
     * under equals can differ here.
     */
    public final int hash() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
        result = prime * result + type;
        long temp;
        temp = Double.doubleToLongBits(value);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    public final boolean isTriggered(final SimpleQuote quote) {
        boolean rtnVal = false;
        // A quote flagged as sell never triggers; quote.getId() must be non-null.
        if (quote != null && quote.getId().equals(symbol) && (quote == null || !quote.isSell())) {
            long quoteTime = quote.getUpdateTime();
            long now = System.currentTimeMillis();
            // quotes older than five minutes are ignored
            if (now - quoteTime <= 300000L) {
                // Only the case-sensitive prefixes SHA and SHE use China hours; any other symbol
                // is checked against Hong Kong hours.
                boolean tradingNow = symbol.startsWith("SHA") || symbol.startsWith("SHE") ? TradingHoursCalendarChina
                        .isTradingNow() : TradingHoursCalendarHongKong.isTradingNow();
                if (tradingNow) {
                    if (type == 1 || type == 2) {
                        double price = quote.getPrice();
                        // A zero price is treated as no data and never triggers.
                        if (price == 0) {
                            return rtnVal;
                        }
                        // The inner if/else is braced, so the else below binds to the type == 1
                        // test.
                        if (type == 1)
                            if (price >= value) {// 向上突破
                                rtnVal = true;
                            } else {
                                rtnVal = false;
                            }
                        else if (type == 2) {
                            if (price <= value) {// 向下突破
                                rtnVal = true;
                            } else {
                                rtnVal = false;
                            }
                        }
                    }
                    if (type == 3 || type == 4) {
                        double marginPct = quote.getMarginPct();
                        if (marginPct == 0) {
                            return rtnVal;
                        }
                        if (type == 3)
                            if (marginPct >= value) {// 向上突破
                                rtnVal = true;
                            } else {
                                rtnVal = false;
                            }
                        else if (type == 4) {
                            // value is a positive magnitude here: with value 3, type 3 fires at
                            // marginPct >= 3 and type 4 at marginPct <= -3.
                            if (marginPct <= 0.00D - value) {// 向下突破
                                rtnVal = true;
                            } else {
                                rtnVal = false;
                            }
                        }
                    }
                }
            }
        }
        return rtnVal;
    }

    public final int getType() {
        return type;
    }

    public final String getSymbol() {
        return symbol;
    }

    public final double getValue() {
        return value;
    }

    /**
     * value is ignored, so an alarm with a new value for an existing symbol and type is equal to
     * the old one and HashSet.add keeps the old element.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Alarm other = (Alarm) obj;
        if (symbol == null) {
            if (other.symbol != null) {
                return false;
            }
        } else if (!symbol.equals(other.symbol)) {
            return false;
        }
        if (type != other.type) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((symbol == null) ? 0 : symbol.hashCode());
        result = prime * result + type;
        return result;
    }

}
