/*
 * Stand-in for the Baidu ad SDK's AdCache: the ads per slot and the SDK's state record (data),
 * kept in memory only.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import org.json.JSONObject;

class AdCache {
	private static final AdCache instance = new AdCache();
	static WeakReference<Context> contextRef = new WeakReference<Context>(null);
	static final Map<ImageKind, String> imageNames = new EnumMap<ImageKind, String>(ImageKind.class);

	final JSONObject data = new JSONObject();
	private final Map<AdSlot, Vector<Ad>> ads = new EnumMap<AdSlot, Vector<Ad>>(AdSlot.class);
	private final Map<AdSlot, Long> touched = new EnumMap<AdSlot, Long>(AdSlot.class);
	private final String sessionId = UUID.randomUUID().toString();
	private boolean noAd;

	static AdCache getInstance() {
		return instance;
	}

	/** No image is kept in memory by the stand-in. */
	static Bitmap findImage(String name) {
		return null;
	}

	synchronized void clear() {
		ads.clear();
	}

	synchronized Vector<Ad> loadAds(AdSlot slot) {
		Vector<Ad> list = ads.get(slot);
		return list == null ? new Vector<Ad>() : new Vector<Ad>(list);
	}

	synchronized void cacheAd(AdSlot slot, long time, JSONObject object) {
		Vector<Ad> list = ads.get(slot);
		if (list == null) {
			list = new Vector<Ad>();
			ads.put(slot, list);
		}
		list.add(new Ad(object));
	}

	synchronized int getTotalCount() {
		int count = 0;
		for (Vector<Ad> list : ads.values()) {
			count += list.size();
		}
		return count;
	}

	synchronized void touch(AdSlot slot) {
		touched.put(slot, System.currentTimeMillis());
	}

	String getSessionId() {
		return sessionId;
	}

	String getImageBaseUrl() {
		return "";
	}

	void setNoAd(boolean noAd) {
		this.noAd = noAd;
	}

	void setStopped(boolean stopped) {
		new StoppedUpdater(this, stopped).start();
	}

	/** The stand-in keeps its state in memory: there is nothing to write. */
	void persist() {
	}

	void flush() {
	}
}
