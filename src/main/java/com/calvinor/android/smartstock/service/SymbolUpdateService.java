/*
 * Runs one quote refresh off the main thread and broadcasts three actions in order: start, an
 * action chosen from QuoteUpdater.runUpdate's return code, then end. QuoteUpdater's static
 * application field is set before runUpdate is called.
 */
package com.calvinor.android.smartstock.service;

import android.content.Intent;

import com.calvinor.android.common.AsyncService;
import com.calvinor.android.smartstock.Application;
import com.calvinor.android.smartstock.QuoteUpdater;

public class SymbolUpdateService extends AsyncService {

	@Override
	protected void onHandleIntent(Intent intent) {

		Intent updateStarted = new Intent("com.calvinor.android.smartstock.action.QUOTES_UPDATE_STARTED");
		sendBroadcast(updateStarted);
		
		QuoteUpdater.application = (Application) getApplicationContext();
		int ret = QuoteUpdater.runUpdate();
		
		// Return codes 2, 1, -2 and -1 map to cache hit, success, partial success and failure. Any
		// other code broadcasts an intent that has no action.
		Intent result = new Intent();
		if (ret == 2) {
			result.setAction("com.calvinor.android.smartstock.action.QUOTES_UPDATE_CACHE_HIT");
		}
		if (ret == 1) {
			result.setAction("com.calvinor.android.smartstock.action.QUOTES_UPDATE_SUCCESSED");
		}
		if( ret == -2){
			result.setAction("com.calvinor.android.smartstock.action.QUOTES_UPDATE_SUCCESSED_PARTIALLY");
		}
		if (ret == -1) {
			result.setAction("com.calvinor.android.smartstock.action.QUOTES_UPDATE_FAILED");
		}

		sendBroadcast(result);
		
		Intent updateEnd = new Intent("com.calvinor.android.smartstock.action.QUOTES_UPDATE_END");
		sendBroadcast(updateEnd);

	}

}
