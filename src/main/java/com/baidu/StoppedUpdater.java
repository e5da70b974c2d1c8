/*
 * On a background thread, writes the stopped flag into the cache data and persists it. It holds
 * the data object's lock, so it does not interleave with other code that locks it.
 */
package com.baidu;

import org.json.JSONException;

class StoppedUpdater extends Thread {
	final AdCache cache;
	final boolean stopped;

	StoppedUpdater(AdCache cache, boolean stopped) {
		super();
		this.cache = cache;
		this.stopped = stopped;
	}

	@Override
	public void run() {
		synchronized (cache.data) {
			try {
				cache.data.put("stopped", stopped);
				cache.persist();
				Logger.info("AdCache.setStopped", stopped+"");
			} catch (JSONException e) {
				Logger.error("AdCache.setStopped", e);
			}
		}
	}
}
