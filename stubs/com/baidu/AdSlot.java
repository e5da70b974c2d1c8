/*
 * Stand-in for the Baidu ad SDK's AdSlot: the ad places an app shows. The stand-in has one,
 * a banner.
 */
package com.baidu;

enum AdSlot {
	BANNER(1);

	private final int slotKey;

	AdSlot(int slotKey) {
		this.slotKey = slotKey;
	}

	int getSlotKey() {
		return slotKey;
	}
}
