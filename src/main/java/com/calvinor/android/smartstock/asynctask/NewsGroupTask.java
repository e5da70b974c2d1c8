/*
 * Loads news headlines for one symbol from a JSON news endpoint, or market-wide news when the
 * symbol is "1", and posts them to a Handler as a single NewsGroup in message 11000. A file cache
 * keyed by the request URL is checked first. Otherwise the task fetches with one retry and stores
 * the fresh body. If nothing could be loaded and parsed while the activity is resumed, it
 * schedules a new task for the same symbol after timeout. This repeats until a load succeeds or
 * the activity is no longer resumed. The handler sees 1999 before and 11002 after every run.
 */
package com.calvinor.android.smartstock.asynctask;

import android.os.AsyncTask;
import android.os.Handler;

import com.calvinor.android.common.Activity;
import com.calvinor.android.common.cache.FileCache;
import com.calvinor.android.common.http.HttpHelper;
import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.model.NewsGroup;
import com.calvinor.android.smartstock.model.NewsItem;
import com.calvinor.android.smartstock.utils.JsonUtils;
import com.calvinor.android.text.decoder.StringDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NewsGroupTask extends AsyncTask<Object, Object, Object> {

    Activity activity;
    
    Handler handler;
    
    String symbol;
    
    /**
     * Delay in milliseconds before a failed load is retried by a new task.
     */
    int timeout = 8000;
    
    /**
     * Passed to the cache lookup as its duration: 30 * 60 * 1000 = 1,800,000 ms.
     */
    long cacheDuration = 30 * 60 * 1000;
    
    public NewsGroupTask(Activity activity, Handler handler, String symbol) {
        this.activity = activity;
        this.handler = handler;
        this.symbol = symbol;
    }

    private String loadNews() {
        String result = null;
        // cache stays true only when the body came from the file cache. It decides whether the
        // body is written back or a bad entry is removed.
        boolean cache = true;
        boolean success = false;
        
        String symbol = this.symbol;
        
        Application application = (Application) activity.getApplication();
        String url = null;
        // "1" selects market news; any other symbol is URL-encoded into the company news query.
        if (symbol.equals("1")) {
            url = "http://www.google.com/finance/market_news?output=json";
        } else {
            url = "http://www.google.com/finance/company_news?output=json&q="
                + HttpHelper.encodeUrlComponent(symbol);
        }
        FileCache contentCache = application.getContentCache();
        
        result = contentCache.getString(url, cacheDuration);
        if (result == null) {
            cache = false;
            if (application.isNetworkConnected()) {
                HttpHelper helper = application.getHttpHelper();
                result = helper.requestString(url, null, "UTF-8", true);
                // One retry after a two-second pause when the first request returns null.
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
                // The body passes through JsonUtils.stripPrefix before parsing. Any parse error or
                // missing key jumps to the catch with success still false.
                JSONObject jsonNews = new JSONObject(JsonUtils.stripPrefix(result));
                NewsGroup newsGroup = new NewsGroup("");
                // Each cluster contributes only its first article, and clusters with no a array or
                // an empty one are skipped. A missing clusters key yields an empty group that
                // still counts as success.
                JSONArray newsGroups = jsonNews.optJSONArray("clusters");
                if (newsGroups != null) {
                    for (int i = 0; i < newsGroups.length(); i++) {
                        JSONObject jGroup = newsGroups.getJSONObject(i);
                        JSONArray jNewsArray = jGroup.optJSONArray("a");
                        if (jNewsArray != null && jNewsArray.length() > 0) {
                            JSONObject jNews = jNewsArray.getJSONObject(0);
                            // getString throws if t, sp, u or d is missing, which fails the whole
                            // load rather than just this article.
                            String title = StringDecoder.decode(jNews.getString("t"));
                            String description = StringDecoder.decode(jNews.getString("sp"));
                            String realUrl = jNews.getString("u");
                            String date = jNews.getString("d");
                
                            // The article URL is encoded and wrapped as the src parameter of a
                            // gate.baidu.com address.
                            String baidu = "http://gate.baidu.com/tc?from=opentc&src="
                                + HttpHelper.encodeUrlComponent(realUrl);
                
                            newsGroup.getItems().add(
                                new NewsItem(title, description, baidu, date));
                        }
                    }
                }
                // Only bodies from the network are written, and a failed write is ignored.
                if (!cache && result != null) {
                    // new news loaded, cache it
                    try {
                        contentCache.putBytes(url, result.getBytes("utf-8"));
                    } catch (Exception e) {
                    }
                }
                success = true;
                handler.sendMessage(handler.obtainMessage(11000, newsGroup));
            } catch (Exception e) {}
            
            // A cached body that failed to parse is removed, so the next attempt goes to the
            // network.
            if (!success) {
                if (cache) {
                    // remove expired cache data
                    contentCache.remove(url);
                }
            }
        }
        // activity.resumed is checked now and again when the Runnable runs, so a retry scheduled
        // before the activity paused does nothing.
        if (!success && activity.resumed) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (activity.resumed) {
                        // The retry uses the original symbol field; the argument 0 is ignored by
                        // doInBackground.
                        new NewsGroupTask(activity, handler, NewsGroupTask.this.symbol).execute(0);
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
