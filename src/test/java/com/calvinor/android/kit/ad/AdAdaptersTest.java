/*
 * Drives two ad network adapters directly against an AdWhirlLayout that is the content view of a
 * fresh Robolectric activity for each test. The first test checks that handle() adds each
 * network's view in call order. The second feeds the adapters' callbacks one by one and reads the
 * layout's child count, visibility and lastLoadTime after each.
 */
package com.calvinor.android.kit.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.calvinor.android.kit.ad.adapters.WiyunAdapter;
import com.calvinor.android.kit.ad.adapters.Youmi3Adapter;
import com.calvinor.android.kit.ad.obj.Ration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdAdaptersTest {
	private Activity activity;
	private AdWhirlLayout layout;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so the layout belongs to a
		// live window.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new AdWhirlLayout(activity);
		activity.setContentView(layout);
	}

	@Test
	public void adaptersPutTheirNetworkViewsIntoTheLayout() {
		Ration youmi = new Ration();
		youmi.key = "app-id";
		youmi.key2 = "app-secret";
		youmi.key3 = "true";
		new Youmi3Adapter(layout, youmi).handle();
		Ration wiyun = new Ration();
		wiyun.key = "res-id";
		new WiyunAdapter(layout, wiyun).handle();

		// Children keep the order in which handle() was called: index 0 is the first adapter's
		// view, index 1 the second's.
		assertEquals(2, layout.getChildCount());
		assertTrue(layout.getChildAt(0) instanceof net.youmi.android.AdView);
		assertTrue(layout.getChildAt(1) instanceof com.wiyun.ad.AdView);
	}

	/** Only a network's first result changes the layout; a callback from a stale view is ignored. */
	@Test
	public void onlyTheFirstResultOfAViewChangesTheLayout() {
		Youmi3Adapter youmi = new Youmi3Adapter(layout, new Ration());
		youmi.handle();
		WiyunAdapter wiyun = new WiyunAdapter(layout, new Ration());
		wiyun.handle();
		net.youmi.android.AdView youmiView = (net.youmi.android.AdView) layout.getChildAt(0);

		// This callback carries a new view rather than the one in the layout, so it is ignored and
		// lastLoadTime stays 0.
		youmi.onAdViewSwitchedAd(new net.youmi.android.AdView(activity));
		assertEquals(0L, layout.lastLoadTime);

		// Wiyun fails first: its view goes and the layout rolls over
		wiyun.onAdLoadFailed();
		// With no ad shown yet, the layout is hidden as GONE after the failure.
		assertEquals(1, layout.getChildCount());
		assertEquals(View.GONE, layout.getVisibility());

		// Youmi's first success is displayed
		youmi.onAdViewSwitchedAd(youmiView);
		// Idling runs any work queued on the main thread before lastLoadTime and visibility are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(layout.lastLoadTime > 0);
		assertEquals(View.VISIBLE, layout.getVisibility());

		// a later failure keeps the ad shown
		youmi.onConnectFailed(youmiView);
		assertEquals(1, layout.getChildCount());
		assertSame(youmiView, layout.getChildAt(0));
		assertEquals(View.VISIBLE, layout.getVisibility());
	}
}
