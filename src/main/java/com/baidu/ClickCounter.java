/*
 * On its own thread, sends the settings' click URL, then adds one to the controller's Click
 * counter.
 */
package com.baidu;

import android.content.Context;

class ClickCounter extends Thread {
	final AdController loader;
	final Context context;

	ClickCounter(AdController loader, Context context) {
		super();
		this.loader = loader;
		this.context = context;
	}

	@Override
	public void run() {
		NetworkUtil.sendClick(context, loader.getSettings().getClickUrl());
		int click = loader.getCounters().get(AdEvent.Click);
		loader.getCounters().put(AdEvent.Click, ++click);
	}
}
