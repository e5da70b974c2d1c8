/*
 * Stand-in for the Baidu ad SDK's Ad: one ad record as the ad server describes it. save() would
 * store the record beside its downloaded image; the stand-in writes nothing.
 */
package com.baidu;

import android.content.Context;

import org.json.JSONObject;

class Ad {
	private final JSONObject object;

	Ad(JSONObject object) {
		this.object = object;
	}

	static void save(Context context, JSONObject object, String localfile) {
	}

	String getClickUrl() {
		return object.optString("clkurl");
	}

	String getExposureUrl() {
		return object.optString("exposureurl");
	}

	@Override
	public String toString() {
		return object.toString();
	}
}
