/*
 * Loads company information for one symbol on a background thread and hands it to a Handler as
 * message 11000 carrying a String. It tries the local basicinfo store first, and only goes to the
 * network when the store has nothing. The handler always sees 1999 before the run and 11002 after
 * it, with at most one 11000 in between. A fetched response that parses as JSON is written into
 * the basicinfo table, keyed by symbol, before it is delivered.
 */
package com.calvinor.android.smartstock.asynctask;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.calvinor.android.common.http.HttpHelper;
import com.calvinor.android.common.utils.AppInfo;
import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.utils.BasicInfoStore;

import org.json.JSONObject;

public final class CompanyInfoTask extends AsyncTask<Object, Object, Object> {

    Activity activity;

    Handler handler;

    String symbol;

    private static long cacheDuration = 30 * 60 * 1000;

    /**
     * The activity is used only to reach the Application, so it must belong to an app whose
     * application object is the smartstock Application class, or the cast in loadInfo fails.
     */
    public CompanyInfoTask(Activity activity, Handler handler, String symbol) {
        this.activity = activity;
        this.handler = handler;
        this.symbol = symbol;
    }

    /**
     * Runs on the worker thread and always returns an empty string; the actual data travels only
     * through the handler message.
     */
    private String loadInfo() {
        String result = null;

        Application application = (Application) activity.getApplication();
        String url = "http://apps.stockvendor.example/smartstock/info_engine?v=1";
        // The symbol goes into the query as given, so it must already be URL-safe text.
        url += "&q=" + symbol;
        url += "&lang=" + HttpHelper.encodeUrlComponent(AppInfo.getLanguage(application));

        BasicInfoStore basicInfoStore = application.getHelper();
        BasicInfoStore.CachedInfo infoStore = basicInfoStore.getBasicInfo(symbol);
        
        // Any non-null entry from the store ends the call here: its info is posted as 11000 and no
        // network request is made.
        if (infoStore != null) {
            Log.v("MyApp", "use db cached info");
            handler.sendMessage(handler.obtainMessage(11000, infoStore.info));
            return "";
        }

        // When offline, result stays null, so no 11000 is sent and the handler sees only 1999 and
        // 11002.
        if (application.isNetworkConnected()) {
            HttpHelper helper = application.getHttpHelper();
            result = helper.requestString(url, null, "UTF-8", true);
            // A failed first request gets one retry after a two-second pause; an interrupt during
            // the pause only cuts the wait short.
            if (result == null) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
                result = helper.requestString(url, null, "UTF-8", true);
            }            
        }

        // A null result, an empty body or the literal text null all count as no data.
        if (result != null && result.length() > 0 && !result.equals("null")) {
            try {
                // only responses that parse as JSON are stored and delivered
                new JSONObject(result);
                try {
                    basicInfoStore.open();
                    Cursor cursor = basicInfoStore.database.query(true, "basicinfo",
                            new String[] {"symbol", "info", "lastUpdated"}, "symbol=?",
                            new String[] {symbol}, null, null, null, null);
                    // exists chooses between insert and update, so each symbol keeps a single row.
                    boolean exists = false;
                    if (cursor != null) {
                        exists = cursor.moveToFirst();
                        cursor.close();
                    }
                    ContentValues values = new ContentValues();
                    values.put("symbol", symbol);
                    values.put("info", result);
                    // Write time in epoch milliseconds.
                    values.put("lastUpdated", System.currentTimeMillis());
                    if (!exists) {
                        basicInfoStore.database.insert("basicinfo", null, values);
                    } else {
                        basicInfoStore.database.update("basicinfo", values, "symbol=?", new String[] {symbol});
                    }
                } catch (Exception e) {
                } finally {
                    // Runs even when the query or write throws; such an error is discarded, so
                    // delivery below still happens.
                    basicInfoStore.dbHelper.close();
                }
                handler.sendMessage(handler.obtainMessage(11000, result));
            } catch (Exception e) {}
        }

        return "";
    }

    @Override
    protected final Object doInBackground(Object... params) {
        return loadInfo();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Sent after any 11000 whatever the outcome, marking the end of the task.
        handler.sendEmptyMessage(11002);
    }

    @Override
    protected final void onPreExecute() {
        handler.sendEmptyMessage(1999);
    }
}
