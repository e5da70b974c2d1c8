/*
 * Timer task for one loader. Each tick starts a new AdRequestHandler thread with the last
 * configured values, so the network work runs off the timer thread.
 */
package com.baidu;

import android.content.Context;

import java.util.TimerTask;

class AdRequestWrapper extends TimerTask {
	final AdLoader loader;
	private Context context;
	private AdCallback callback;
	private String indexer;

	public AdRequestWrapper(AdLoader loader) {
		super();
		this.loader = loader;
	}

	public final void configure(Context context, String indexer, AdCallback callback) {
		this.context = context;
		this.indexer = indexer;
		this.callback = callback;
	}

	@Override
	public void run() {
		// Skips a tick until configure has supplied all three values.
		if (this.context == null || callback == null || indexer == null) {
			Logger.debug("context == " + context + " action == " + callback + " indexer== " +indexer);
			return;
		}
		Logger.info("AdRequestWrapper.run", loader.slot.toString());
		new AdRequestHandler(loader, context, indexer, callback).start();
	}
}
