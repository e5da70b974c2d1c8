/*
 * Loads grouped news for a symbol from a JSON endpoint and posts a News object to a Handler as
 * message 11000, with one NewsGroup per source. Composite index symbols are replaced by
 * SHA:000001, and Hang Seng symbols by INDEXHANGSENG:HSI, before the request URL is built. The
 * rest follows the same pattern as NewsGroupTask. It reads a URL-keyed file cache first, fetches
 * with one retry otherwise and caches fresh bodies. It reschedules itself after timeout while the
 * activity is resumed and the load has failed. The handler sees 1999 before and 11002 after each
 * run.
 */
package com.calvinor.android.smartstock.asynctask;

import android.os.AsyncTask;
import android.os.Handler;

import com.calvinor.android.common.Activity;
import com.calvinor.android.common.cache.FileCache;
import com.calvinor.android.common.http.HttpHelper;
import com.calvinor.android.common.utils.AppInfo;
import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.model.News;
import com.calvinor.android.smartstock.model.NewsGroup;
import com.calvinor.android.smartstock.model.NewsItem;
import com.calvinor.android.smartstock.utils.TradingHoursCalendarChina;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NewsTask extends AsyncTask<Object, Object, Object> {

    Activity activity;

    Handler handler;

    String symbol;

    boolean isHkStock;

    boolean isIndex;

    boolean isHangSeng;

    int timeout = 8000;

    long cacheDuration = 30 * 60 * 1000;

    public NewsTask(Activity activity, Handler handler, String symbol) {
        this.activity = activity;
        this.handler = handler;
        this.symbol = symbol;
        // Flags come from prefixes: "HKG:700" sets isHkStock, and "INDEXHANGSENG:HSI" sets both
        // isHangSeng and isIndex; composite indexes also set isIndex.
        this.isHkStock = symbol.startsWith("HKG:");
        this.isHangSeng = symbol.startsWith("INDEXHANGSENG:");
        this.isIndex = isHangSeng || TradingHoursCalendarChina.isCompositeIndex(symbol);
    }

    private String loadNews() {
        String result = null;
        boolean success = false;

        String symbol = this.symbol;

        // Only the local symbol used in the URL is replaced. The field keeps the original, so a
        // retry repeats this mapping.
        if (TradingHoursCalendarChina.isCompositeIndex(this.symbol)) {
            symbol = "SHA:000001";
        } else if (isHangSeng) {
            // use hsi news for hangseng index
            symbol = "INDEXHANGSENG:HSI";
        }

        Application application = (Application) activity.getApplication();
        String url = "http://apps.stockvendor.example/smartstock/news_engine?v=2";
        // The symbol is appended without encoding, so it must already be URL-safe.
        url += "&q=" + symbol;
        url += "&lang=" + HttpHelper.encodeUrlComponent(AppInfo.getLanguage(application));

        FileCache contentCache = application.getContentCache();
        result = contentCache.getString(url, cacheDuration);
        
        boolean cache = true;
        // A cache miss with no network leaves result null, which skips parsing and goes straight
        // to the retry check.
        if (result == null) {
            cache = false;
            if (application.isNetworkConnected()) {
                HttpHelper helper = application.getHttpHelper();
                result = helper.requestString(url, null, "UTF-8", true);
                if (result == null) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                    result = helper.requestString(url, null, "UTF-8", true);
                }
            }
        }
        if (result != null) {
            try {
                // Expects a top-level array of groups, each with title and items. An item missing
                // title, description, url or date throws and fails the whole load.
                JSONArray jNews = new JSONArray(result);
                News news = new News();
                for (int i = 0; i < jNews.length(); i++) {
                    JSONObject jGroup = jNews.getJSONObject(i);
                    String source = jGroup.getString("title");
                    JSONArray jNewsArray = jGroup.getJSONArray("items");
                    // The group's title becomes the NewsGroup source name.
                    NewsGroup newsGroup = new NewsGroup(source);
                    for (int j = 0; j < jNewsArray.length(); j++) {
                        JSONObject jinternal = jNewsArray.getJSONObject(j);
                        String title = jinternal.getString("title");
                        String description = jinternal.getString("description");
                        String realUrl = jinternal.getString("url");
                        String date = jinternal.getString("date");
                        newsGroup.getItems().add(
                            new NewsItem(title, description, realUrl, date));
                    }
                    news.add(newsGroup);
                }
                // This write sits inside the outer try, so an exception from it skips the success
                // flag and the 11000 message even after parsing worked.
                if (!cache && result != null) {
                    // new news loaded, cache it
                    contentCache.putBytes(url, result.getBytes("UTF-8"));
                }
                success = true;
                handler.sendMessage(handler.obtainMessage(11000, news));
            } catch (Exception e) {
            }
            // A cached body that failed to parse is removed, so the retry fetches from the
            // network.
            if (!success) {
                if (cache) {
                    // remove expired cache data
                    contentCache.remove(url);
                }
            }
        }
        
        // Reschedules only while the activity is resumed, and checks again before starting the new
        // task.
        if (!success && activity.resumed) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (activity.resumed) {
                        new NewsTask(activity, handler, NewsTask.this.symbol).execute(0);
                    }
                }
            }, timeout);
        }
        return "";
    }

    @Override
    protected final Object doInBackground(Object... params) {
    	return loadNews();
    }

    /**
     * Called when result returned.
     */
    @Override
    protected final void onPostExecute(Object result) {
        handler.sendEmptyMessage(11002);
    }

    @Override
    protected final void onPreExecute() {
        handler.sendEmptyMessage(1999);
    }
}
