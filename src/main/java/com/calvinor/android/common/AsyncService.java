/*
 * Gives the kit's background services one base class, so each service only implements
 * onHandleIntent.
 */
package com.calvinor.android.common;

import android.app.IntentService;

/**
 * Base of the kit's background services. Each started intent is passed to
 * {@link #onHandleIntent(android.content.Intent)} on one worker thread, one at a time in the
 * order they were started; the service stops itself once no intent is left.
 */
@SuppressWarnings("deprecation")
public abstract class AsyncService extends IntentService {

	public AsyncService() {
		// IntentService uses this name for its worker thread.
		super("AsyncService");
	}
}
