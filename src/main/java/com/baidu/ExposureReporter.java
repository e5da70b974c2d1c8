/*
 * Sends the exposure URL from the controller's settings on a separate thread, off the caller's
 * thread.
 */
package com.baidu;

import android.content.Context;

class ExposureReporter extends Thread {
	final AdController loader;
	final Context context;

	ExposureReporter(AdController loader, Context context) {
		super();
		this.loader = loader;
		this.context = context;
	}

	@Override
	public void run() {
		NetworkUtil.sendExposure(context, loader.getSettings().getExposureUrl());
	}
}
