/*
 * On a background thread, writes the hangup flag into the cache data and persists it. It holds the
 * data object's lock, so it does not interleave with other code that locks it.
 */
package com.baidu;

import org.json.JSONException;

class HangupUpdater extends Thread {
	final AdCache cache;
	final boolean hangup;

	HangupUpdater(AdCache cache, boolean hangup) {
		super();
		this.cache = cache;
		this.hangup = hangup;
	}

	@Override
	public void run() {
		synchronized (cache.data) {
			try {
				cache.data.put("hangup", hangup);
				cache.persist();
				Logger.info("AdCache.setHangup", hangup+"");
			} catch (JSONException e) {
				Logger.error("AdCache.setHangup", e);
			}
		}
	}
}
