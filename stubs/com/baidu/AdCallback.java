/*
 * Stand-in for the Baidu ad SDK's AdCallback: told when an ad refresh starts, fails or brings ads
 * (true when there were none before).
 */
package com.baidu;

interface AdCallback {
	void onStart();

	void onFail(FailReason reason);

	void onResult(boolean first);
}
