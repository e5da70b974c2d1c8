/*
 * Replays stored click logs while holding the lock on the cache's data. For each entry under
 * "click", it walks the records and signs a hex string built from each one, appends the result as
 * extra to the entry's clklogurl, and requests that URL. Records that were sent become JSON null.
 * An entry whose records are all null is removed, and the cache is persisted after each entry.
 */
package com.baidu;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ClickLogSender extends Thread {
	final AdCache cache;
	final AdSlot slot;

	ClickLogSender(AdCache cache, AdSlot slot) {
		super();
		this.cache = cache;
		this.slot = slot;
	}

	@Override
	public void run() {
		synchronized (cache.data) {
			JSONObject clickObjects;
			try {
				clickObjects = cache.data.getJSONObject("click");
			} catch (JSONException e) {
				Logger.error("AdCache.sendClicklog", "", e);
				return;
			}
			Iterator<?> i = clickObjects.keys();
			while (i.hasNext()) {
				try {
					String key = i.next().toString();
					Logger.debug("AdCache.sendClicklog " + key + "{");
					JSONObject clickObject = clickObjects.getJSONObject(key);
					JSONArray clickRecords = clickObject.getJSONArray("record");
					int j = clickRecords.length() - 1;

					// Walks from the last index down to the first, skipping records already
					// nulled.
					for (; j >= 0; j--) {
						if (clickRecords.isNull(j)) { continue; }
						JSONObject clickRecord = clickRecords.getJSONObject(j);
						// With show 1, click 2, phone 3, slot key 26 and stamp "s", the string
						// signed is "0000100002000031a,s".
						String extra = Signer.sign(String.format("%05x%05x%05x%x,%s",
								clickRecord.getInt("show"),
								clickRecord.getInt("click"),
								clickRecord.getInt("phone"),
								slot.getSlotKey(),
								clickRecord.getString("stamp")));
						String url = new StringBuilder(clickObject.getString("clklogurl"))
						.append("&extra=").append(extra).toString();
						Logger.info("AdCache.sendClicklog", key + " " + clickRecord.getString("date"));
						Logger.info("AdCache.sendClicklog", url);
						// An "{error}" reply leaves the record in place for a later run.
						if ("{error}".equals(NetworkUtil.request(AdCache.contextRef.get(), url))) {
							continue;
						}
						// Replacing with null rather than removing keeps the indices of earlier
						// records stable.
						clickRecords.put(j, JSONObject.NULL);
					}
					boolean clear = true;
					for (int ii = 0; ii < clickRecords.length(); ii++) {
						if (!clickRecords.isNull(ii)) { clear = false; break; }
					}
					// Removing through the iterator drops the key from clickObjects while it is
					// being iterated.
					if (clear) { i.remove(); Logger.info("AdCache.sendClicklog", key + " clicklog removed");}
					cache.persist();
					Logger.debug("AdCache.sendClicklog }");
				} catch (JSONException e) {
					Logger.error("AdCache.sendClicklog", "", e);
				} catch (Exception e) {
					Logger.error("AdCache.sendClicklog", "", e);
				}
			}
		}
	}
}
