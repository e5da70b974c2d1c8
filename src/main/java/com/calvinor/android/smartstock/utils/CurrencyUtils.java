/*
 * Currency helpers built around a fixed table of twenty codes whose array positions also select
 * flag drawables. findCurrencyPair looks up an exchange-rate pair in a list and falls back to
 * inverting the reverse pair. Two builders produce Currency lists: one from a JSON array cached in
 * shared preferences, one from a bulk quote response with one rate per line matched to codes in
 * order.
 */
package com.calvinor.android.smartstock.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvinor.android.smartstock.R;
import com.calvinor.android.smartstock.model.Currency;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CurrencyUtils {
    /**
     * The position of each code is the index flagResourceFor expects, so reordering this array
     * changes which flag a currency shows.
     */
    public static final String[] currencyCodes = {
        "USD",    // 0
        "EUR",    // 1
        "CNY",    // 2
        "GBP",    // 3
        "JPY",    // 4
        "RUB",    // 5
        "AUD",    // 6
        "CAD",    // 7
        "KRW",    // 8
        "HKD",    // 9
        "TWD",    // 10
        "CHF",    // 11
        "SGD",    // 12
        "NZD",    // 13
        "INR",    // 14
        "BRL",    // 15
        "THB",    // 16
        "IDR",    // 17
        "SAR",    // 18
        "ZAR"     // 19
    };
    
    
    /**
     * The China flag set first is what index 2 (CNY) gets, and also any index outside 0 to 19,
     * such as -1 or 20.
     */
    public static int flagResourceFor(int index) {
        int resId = R.drawable.flag_china;
        switch (index) {
            case 0:
                resId = R.drawable.flag_us;
                break;
            case 1:
                resId = R.drawable.flag_eu;
                break;
            case 3:
                resId = R.drawable.flag_uk;
                break;
            case 4:
                resId = R.drawable.flag_japan;
                break;
            case 5:
                resId = R.drawable.flag_russia;
                break;
            case 6:
                resId = R.drawable.flag_aus;
                break;
            case 7:
                resId = R.drawable.flag_canada;
                break;
            case 8:
                resId = R.drawable.flag_korea;
                break;
            case 9:
                resId = R.drawable.flag_hk;
                break;
            case 10:
                resId = R.drawable.flag_tw;
                break;
            case 11:
                resId = R.drawable.flag_swiss;
                break;
            case 12:
                resId = R.drawable.flag_sg;
                break;
            case 13:
                resId = R.drawable.flag_nz;
                break;
            case 14:
                resId = R.drawable.flag_india;
                break;
            case 15:
                resId = R.drawable.flag_brazil;
                break;
            case 16:
                resId = R.drawable.flag_thailand;
                break;
            case 17:
                resId = R.drawable.flag_indonesia;
                break;
            case 18:
                resId = R.drawable.flag_sandi;
                break;
            case 19:
                resId = R.drawable.flag_southafrica;
                break;
        }
        return resId;
    }
    
	/**
	 * Pair ids are the two codes joined, such as "USD" + "CNY" giving "USDCNY". A stored reverse
	 * pair is returned through invert(); the first match in list order wins.
	 */
	public static Currency findCurrencyPair(List<Currency> currencies, String srcCurrency, String destCurrency) {
        // A null or empty list gives null, the same result as a pair that is not found.
        if (currencies == null || currencies.size() == 0) return null;
        // For source "EUR" and destination "USD", this looks for id "EURUSD" and, failing that,
        // inverts a stored "USDEUR".
        String currencyPair1 = srcCurrency + destCurrency, currencyPair2 = destCurrency + srcCurrency;
        for (Currency currency : currencies) {
            if (currency.getId().equals(currencyPair1)) {
                return currency;
            } else if (currency.getId().equals(currencyPair2)) {
                return currency.invert();
            }
        }
        
        // 未找到符合条件的
        return null;
    }

    
	/**
	 * Returns null both when nothing is cached and when parsing fails. A stored "[]" gives an
	 * empty list instead.
	 */
	public static List<Currency> loadCachedCurrencies(Context context) {
        List<Currency> retList = new ArrayList<Currency>();
        SharedPreferences prefs = context.getSharedPreferences("currencies", Context.MODE_PRIVATE);
        // Expects the "result" key of the "currencies" preferences to hold a JSON array of
        // objects, each with a string "id" and a numeric "rate".
        String currenciesJsonString = prefs.getString("result", null);
        if (currenciesJsonString == null) return null;
        
        try {
            JSONArray resultJsonArray = new JSONArray(currenciesJsonString);
            for (int i = 0; i < resultJsonArray.length(); i++) {
                JSONObject currencyJson = resultJsonArray.getJSONObject(i);
                Currency currency = new Currency(currencyJson.getString("id"), currencyJson.getDouble("rate"));
                retList.add(currency);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // One malformed entry throws away the whole list, not just that entry.
            return null;
        }
        
        return retList;
    }
    
	/**
	 * 解析批量报价返回的汇率，每行一个，依次对应货币代码
	 * @param codesList	货币代码列表
	 * @param bulkQuoteResponse 批量报价返回值
	 * @return 汇率列表
	 */
	public static List<Currency> parseCurrencyRates(List<String> codesList, String bulkQuoteResponse) {
        // Splits only on CRLF, so a response separated by bare newlines stays one line. For
        // example "7.1\r\n0.92" with codes ["USDCNY", "USDEUR"] gives two entries, and anything
        // past the shorter of the two counts is ignored.
        String[] lines = bulkQuoteResponse.split("\\r\\n");
        int bound = Math.min(codesList.size(), lines.length);
        List<Currency> currencies = new ArrayList<Currency>();
        for (int i = 0; i < bound; i++) {
            // A line that is not a number throws NumberFormatException out of this method; nothing
            // here catches it.
            double rate = Double.parseDouble(lines[i]);
            String codePair = codesList.get(i);
            Currency c = new Currency(codePair, rate);
            currencies.add(c);
        }
        
        return currencies;
    }
}
