/*
 * Fetches exchange rates for every unordered pair of codes in CurrencyUtils.currencyCodes in a
 * single CSV request. It parses the rates, saves them as JSON in the currencies shared
 * preferences, and reports progress by broadcast. onPreExecute broadcasts
 * CURRENCY_UPDATE_REQUESTED. onPostExecute broadcasts FAILED when doInBackground returned null and
 * SUCCESSED otherwise.
 */
package com.calvinor.android.smartstock.asynctask;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.calvinor.android.common.http.HttpHelper;
import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.model.Currency;
import com.calvinor.android.smartstock.utils.CurrencyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CurrencyRateTask extends AsyncTask<Object, Object, Object> {

    /**
     * finance.yahoo.com
     *
     */
    static final class CurrencyQuery {
        /**
         * Codes in the same order as the s= parameters of url; both are handed to parsing
         * together.
         */
        List<String> pairs;
        String url;
    }

    Context context;

    public CurrencyRateTask() {
    }

    public CurrencyRateTask(Context context) {
        this.context = context;
    }

    protected final Object doInBackground(Object... args) {
        HttpHelper httpClient = ((Application) context.getApplicationContext()).getHttpHelper();

        List<String> pairs = new ArrayList<String>();
        StringBuffer url = new StringBuffer("http://download.finance.yahoo.com/d/quotes.csv?f=l1");
        // The nested loop keeps one direction per pair. With codes A, B and C the pairs are AB, AC
        // and BC, which is n(n-1)/2 symbols, each sent as &s=AB=X.
        for (String x : CurrencyUtils.currencyCodes) {
            for (String y : CurrencyUtils.currencyCodes) {
                if (!x.equals(y) && !pairs.contains(x + y) && !pairs.contains(y + x)) {
                    pairs.add(x + y);
                    url.append("&s=").append(x + y).append("=X");
                }
            }
        }
        CurrencyQuery cq = new CurrencyQuery();
        cq.pairs = pairs;
        cq.url = url.toString();

        List<Currency> result = null;
        // A null response skips parsing and the cache write and returns null, which onPostExecute
        // reports as failure.
        String content = httpClient.requestString(cq.url, null, "utf-8", false);
        if (content != null) {
            result = CurrencyUtils.parseCurrencyRates(cq.pairs, content);
            // update cache
            SharedPreferences.Editor editor = context.getSharedPreferences("currencies",
                    Context.MODE_PRIVATE).edit();

            // Each rate becomes an object with id and rate; a JSON error stops the loop, but the
            // entries built so far are still saved.
            JSONArray jsonCache = new JSONArray();
            try {
                for (int i = 0; i < result.size(); i++) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", result.get(i).getId());
                    jsonObject.put("rate", result.get(i).getRate());
                    jsonCache.put(jsonObject);
                }
            } catch (Exception e) {
            }
            // Replaces the previous cache under key result; commit writes synchronously on this
            // worker thread.
            editor.putString("result", jsonCache.toString());

            editor.commit();
        }
        return result;
    }

    protected final void onPostExecute(Object result) {
        if (result == null) {
            context.sendBroadcast(new Intent("com.calvinor.android.smartstock.action.CURRENCY_UPDATE_FAILED"));
        } else {
            context.sendBroadcast(new Intent("com.calvinor.android.smartstock.action.CURRENCY_UPDATE_SUCCESSED"));
        }
    }
    
    protected final void onPreExecute() {
        context.sendBroadcast(new Intent("com.calvinor.android.smartstock.action.CURRENCY_UPDATE_REQUESTED"));
    }
}
