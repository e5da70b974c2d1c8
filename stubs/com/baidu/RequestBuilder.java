/*
 * Stand-in for the Baidu ad SDK's RequestBuilder, which builds the ad request URL. The stand-in
 * names no server: NetworkUtil's stand-in requests nothing.
 */
package com.baidu;

import android.content.Context;

class RequestBuilder {
	static String build(Context context, AdSlot slot, String indexer, String sessionId) {
		return "?slot=" + slot.getSlotKey() + "&indexer=" + indexer + "&sid=" + sessionId;
	}
}
