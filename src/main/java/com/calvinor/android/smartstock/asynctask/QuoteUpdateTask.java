/*
 * Runs QuoteUpdater.update for a list of symbols on a background thread and reports the outcome by
 * broadcasts tagged with the caller's id. The order is always QUOTES_UPDATE_STARTED, then one
 * result broadcast, then QUOTES_UPDATE_END.
 */
package com.calvinor.android.smartstock.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.QuoteUpdater;

import java.util.List;

public final class QuoteUpdateTask extends AsyncTask<Object, Object, Object> {
    Context context;
    
    String id;
    
    List<String> symbols;

    public QuoteUpdateTask() {}
    
    public QuoteUpdateTask(Context context, String id, List<String> symbols) {
        this.id = id;
        this.context = context;
        this.symbols = symbols;
    }

    @Override
    protected final Object doInBackground(Object... args) {
        // A static field set before each update and shared by every task, so QuoteUpdater works
        // against this application.
        QuoteUpdater.application = (Application) context.getApplicationContext();
        
        int result = QuoteUpdater.update(symbols, false);
        
        // The int travels as a String and is parsed back in onPostExecute.
        return String.valueOf(result);
    }

    protected final void onPostExecute(Object o) {
    	int result = Integer.parseInt((String) o);
    	
    	Intent intent = new Intent();
    	// 2 maps to CACHE_HIT, -2 to SUCCESSED_PARTIALLY, 1 to SUCCESSED and -1 to FAILED. Any
    	// other code leaves the intent without an action, but it is still sent.
    	if (result == 2) {
    		intent.setAction("com.calvinor.android.smartstock.action.QUOTES_UPDATE_CACHE_HIT");
        }
    	
    	if (result == -2) {
    		intent.setAction("com.calvinor.android.smartstock.action.QUOTES_UPDATE_SUCCESSED_PARTIALLY");
    	}
    	
    	if (result == 1) {
    		intent.setAction("com.calvinor.android.smartstock.action.QUOTES_UPDATE_SUCCESSED");
    	}
    	
    	if (result == -1) {
    		intent.setAction("com.calvinor.android.smartstock.action.QUOTES_UPDATE_FAILED");
    	}
    	
    	// The id lets receivers match these broadcasts to the request that started them.
    	intent.putExtra("id", id);
        context.sendBroadcast(intent);
        
        // Sent after the result broadcast whatever the outcome.
        Intent intent2 = new Intent("com.calvinor.android.smartstock.action.QUOTES_UPDATE_END");
        intent2.putExtra("id", id);
        context.sendBroadcast(intent2);
    }
    
    @Override
    protected final void onPreExecute() {
        Intent intent = new Intent("com.calvinor.android.smartstock.action.QUOTES_UPDATE_STARTED");
        intent.putExtra("id", id);
        context.sendBroadcast(intent);
    }
}
