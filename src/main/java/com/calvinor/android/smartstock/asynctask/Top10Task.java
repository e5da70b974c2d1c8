/*
 * Fetches three comma-separated query items for one market type from a quote endpoint and posts
 * the records to a Handler as a Top10Result in message 11000. The constructor maps the type codes
 * sa, ha, sb, hb and hk to fixed request URLs. doInBackground checks a URL-keyed file cache with a
 * 30-second duration before fetching with one retry. It then splits the body on double quotes and
 * keeps the pieces that contain a tilde. The handler sees 1999 before and 11002 after each run.
 */
package com.calvinor.android.smartstock.asynctask;

import android.os.AsyncTask;
import android.os.Handler;

import com.calvinor.android.common.Activity;
import com.calvinor.android.common.cache.FileCache;
import com.calvinor.android.common.http.HttpHelper;
import com.calvinor.android.smartstock.Application;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Top10Task extends AsyncTask<Object, Object, Object> {
    Activity activity;
    Handler handler;
    String type;
    String url;
    
    public Top10Task(Activity activity, Handler handler, String type) {
        this.activity = activity;
        this.handler = handler;
        this.type = type;
        
        // type must be one of the five codes below; any other value leaves url null.
        if (type.equals("sa")) {
            url = "http://qt.gtimg.cn/q=aszzdftop10,aszzdfend10,aszcjetop10";
        }
        
        if (type.equals("ha")) {
            url = "http://qt.gtimg.cn/q=ashzdftop10,ashzdfend10,ashcjetop10";
        }
        
        if (type.equals("sb")) {
            url = "http://qt.gtimg.cn/q=bszzdftop10,bszzdfend10,bszcjetop10";
        }
        
        if (type.equals("hb")) {
            url = "http://qt.gtimg.cn/q=bshzdftop10,bshzdfend10,bshcjetop10";
        }
        
        if (type.equals("hk")) {
            url = "http://qt.gtimg.cn/q=r_main_hzdftop10,r_main_hzdfend10,r_main_hcjetop10";
        }
    }
    
    /**
     * Carries the type back with the records so the receiver can tell which request the list
     * answers.
     */
    public static class Top10Result implements Serializable {
        public String type;
        public List<String> results;
    }
    
    @Override
    protected final Object doInBackground(Object... params) {
        boolean cache = true;
        String result = null;
        Application application = (Application) activity.getApplication();
        FileCache contentCache = application.getContentCache();
        // 30 * 1000 ms is a 30-second cache duration.
        result = contentCache.getString(url, 30 * 1000);
        if (result == null) {
            cache = false;
            if (application.isNetworkConnected()) {
                HttpHelper helper = application.getHttpHelper();
                // The timestamp makes each network URL distinct, while cache reads and writes use
                // the plain url as key.
                String requestUrl = url + "&s=" + System.currentTimeMillis();
                result = helper.requestString(requestUrl, null, "UTF-8", true);
                if (result == null) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                    result = helper.requestString(requestUrl, null, "UTF-8", true);
                }
            }
        }
        
        List<String> lrequest = null;
        
        if (result != null) {
        	lrequest = new ArrayList<String>();
        	// Example: for a body v_x="1~a~b"; splitting on quotes gives v_x=, 1~a~b and ;, and
        	// only 1~a~b contains a tilde and is kept.
        	String[] sarray = result.split("\"");
        	for(String s : sarray) {
        		if (s.contains("~")) {
        			lrequest.add(s);
        		}
        	}
        	
            Top10Result r = new Top10Result();
            r.type = type;
            r.results = lrequest;
            // Sent before the cache write, and sent even when the list is empty.
            handler.sendMessage(handler.obtainMessage(11000, r));

            if (!cache) {
                // freshly loaded, cache it
                try {
                    contentCache.putBytes(url, result.getBytes("UTF-8"));
                } catch (Exception e) {
                }
            }
        }
        
        // Returns null when nothing was loaded; onPostExecute does not read the value.
        return lrequest;
    }
    
    @Override
    protected final void onPostExecute(Object result) {
        handler.sendEmptyMessage(11002);
    }
    
    @Override
    protected final void onPreExecute() {
        handler.sendEmptyMessage(1999);
    }
}
