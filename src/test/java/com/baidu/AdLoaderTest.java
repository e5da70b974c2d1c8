/*
 * Puts three ads straight into AdCache and checks AdLoader's banner loader against them. fetchAd
 * hands them out in turn, and the refresh it triggers reports its failure to the callback. Once
 * marked stale, the loader returns null.
 */
package com.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
	/** Cached ads are handed out round robin, a failed refresh is reported, a stale loader starts over. */
	@Test
	public void fetchAdRotatesCachedAdsUntilTheLoaderGoesStale() throws Exception {
		for (int i = 0; i < 3; i++) {
			AdCache.getInstance().cacheAd(AdSlot.BANNER, 0L, new JSONObject().put("id", i));
		}
		// The queue carries failure reasons from whichever thread reports them. The poll below
		// waits up to ten seconds; if nothing arrives it gets null and the check fails.
		final BlockingQueue<FailReason> fails = new LinkedBlockingQueue<FailReason>();
		AdCallback callback = new AdCallback() {
			public void onStart() {
			}

			public void onFail(FailReason reason) {
				fails.add(reason);
			}

			public void onResult(boolean first) {
			}
		};
		Context context = RuntimeEnvironment.getApplication();
		AdLoader loader = AdLoader.getLoader(AdSlot.BANNER);

		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			// Each fetched ad is re-parsed from its toString and only its id is kept.
			ids.append(new JSONObject(loader.fetchAd(context, "home", callback).toString()).getInt("id"));
		}
		// Round robin over three ads: fetches one to four give ids 0, 1 and 2, then wrap back to
		// 0.
		assertEquals("0120", ids.toString());

		// the refresh starts at once; with no network the request fails
		assertEquals(FailReason.OTHER_EXCEPTION, fails.poll(10, TimeUnit.SECONDS));

		// The field is set directly, which this test can do from the same package.
		loader.stale = true;
		assertNull(loader.fetchAd(context, "home", callback));
	}
}
