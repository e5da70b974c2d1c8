/*
 * Fetches ads for one slot on its own thread. It builds a request URL, reads a JSON response whose
 * "n" gives the ad count, downloads each ad's picture and any missing shared image, then saves and
 * caches the ad and flushes the cache. The callback gets onStart first, then onFail when n is not
 * positive or on errors. When at least one ad was stored, the loader is marked stale and onResult
 * is called.
 */
package com.baidu;

import android.content.Context;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AdRequestHandler extends Thread {
	final AdLoader loader;
	private Context context;
	private AdCallback callback;
	private String indexer;
	private int successCount;

	public AdRequestHandler(AdLoader loader, Context context, String indexer, AdCallback callback) {
		super();
		this.loader = loader;
		this.context = context;
		this.callback = callback;
		this.indexer = indexer;
	}

	@Override
	public void run() {
		Logger.info("AdRequestHandler.run", loader.slot.toString());
		String url;
		try {
			callback.onStart();
			try {
				url = RequestBuilder.build(context, loader.slot, indexer, AdCache.getInstance().getSessionId());
				JSONObject response = new JSONObject(NetworkUtil.request(context, url));
				// A value of -1 sets the no-ad flag and 0 sets the stopped flag; only a positive
				// count touches the slot.
				int n = response.getInt("n");
				AdCache.getInstance().setNoAd(n == -1);
				AdCache.getInstance().setStopped(n == 0);
				if (n > 0) {
					AdCache.getInstance().touch(loader.slot);
				}
				else if (n <= 0) {
					callback.onFail(FailReason.NO_AD);
				}
				JSONArray ads = response.getJSONArray("ad");
				// Runs n times; if the array is shorter, getJSONObject throws a JSONException that
				// the per-ad catch logs, and the loop moves on.
				for (int ia = 0; ia < n; ia++) {
					String localfile = "";
					try {
						JSONObject object = ads.getJSONObject(ia);
						long time = System.currentTimeMillis();
						localfile = NetworkUtil.fileName(object.getString("w_picurl"));
						if (!object.getString("w_picurl").trim().equals("") && !NetworkUtil.fileExists(context, localfile)) {
							NetworkUtil.download(context, new URL(object.getString("w_picurl")), localfile);
						}
						for (ImageKind kind : ImageKind.values()) {
							// Each image kind is fetched from the image base URL only when it is
							// neither found by the cache nor present as a local file.
							if (AdCache.findImage(AdCache.imageNames.get(kind)) ==null && !NetworkUtil.fileExists(context, AdCache.imageNames.get(kind))) {
								NetworkUtil.download(context, new URL(String.format("%s/%s", AdCache.getInstance().getImageBaseUrl(), AdCache.imageNames.get(kind))), AdCache.imageNames.get(kind));
							}
						}
						Ad.save(context, object, localfile);
						AdCache.getInstance().cacheAd(loader.slot, time, object);
						successCount++;
					} catch (JSONException e) {
						Logger.error("updateCacheAds", e);
						// Once the picture file name is known, a JSON failure deletes that file,
						// so a half-parsed ad keeps no picture.
						if (!localfile.equals("")) { NetworkUtil.deleteFile(context, localfile); }
					} catch (Exception e) {
						Logger.error("updateCacheAds", e);
					}
				}
				if (successCount > 0) {
					Logger.info("updateCacheAds", String.format("updated (%d/%d)", successCount, AdCache.getInstance().getTotalCount()));
					loader.stale = true;
					// Passes true when the loader held no ads at this moment.
					callback.onResult(loader.ads == null || loader.ads.size() <= 0);
				}
				AdCache.getInstance().flush();
			} catch (Exception e) {
				Logger.error("updateCacheAds", e); callback.onFail(FailReason.OTHER_EXCEPTION);
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
