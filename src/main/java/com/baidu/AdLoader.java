/*
 * Keeps one loader per ad slot, built in a static block, and hands out that slot's cached ads in
 * round-robin order. The first fetchAd starts an hourly timer whose task runs requests in the
 * background. A successful background update sets stale, so the next fetch clears the cache and
 * reloads.
 */
package com.baidu;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

@SuppressWarnings("unchecked")
class AdLoader {
	private static Map<AdSlot, AdLoader> loaders = new HashMap();
	private Timer timer;
	private AdRequestWrapper refreshTask;
	private int index;

	Vector ads;
	/**
	 * Set by the request handler after at least one ad was cached; read and reset at the start of
	 * fetchAd.
	 */
	boolean stale;
	AdSlot slot;

	static {
		for (AdSlot slot : AdSlot.values()) {
			loaders.put(slot, new AdLoader(slot));
		}
	}

	private AdLoader(AdSlot slot) {
		this.refreshTask = new AdRequestWrapper(this);
		this.index = 0;
		this.slot = slot;
	}

	public static AdLoader getLoader(AdSlot slot) {
		return loaders.get(slot);
	}

	public final Ad fetchAd(Context context, String indexer, AdCallback callback) {
		if (stale) {
			stale = false;
			AdCache.getInstance().clear();
			ads = null;
			index = 0;
		}

		if (ads == null) {
			ads = AdCache.getInstance().loadAds(slot);
			index = 0;
		}
		refreshTask.configure(context, indexer, callback);
		// The timer is created only once, so later calls only reconfigure the task with the newest
		// context, indexer and callback.
		if (timer == null) {
			timer = new Timer();
			// refresh the ads once an hour
			timer.schedule(refreshTask, 0L, 3600000L);
		}
		// Stays null when the cache holds no ads for this slot.
		Ad ad = null;
		if (ads != null && ads.size() > 0) {
			// With three ads, index values 0, 1, 2, 3 pick elements 0, 1, 2, 0.
			ad = (Ad) ads.elementAt(index++ % ads.size());
			Logger.info("AdLoader.fetchAd", String.format("[%d] %s", index - 1, ad.toString()));
		}
		return ad;
	}
}
