/*
 * Stand-in for the Baidu ad SDK's AdController: the ad on show (its settings carry the click and
 * exposure URLs) and its event counters.
 */
package com.baidu;

import java.util.EnumMap;
import java.util.Map;

class AdController {
	private final Ad settings;
	private final Map<AdEvent, Integer> counters = new EnumMap<AdEvent, Integer>(AdEvent.class);

	AdController(Ad settings) {
		this.settings = settings;
		counters.put(AdEvent.Click, 0);
	}

	Ad getSettings() {
		return settings;
	}

	Map<AdEvent, Integer> getCounters() {
		return counters;
	}
}
