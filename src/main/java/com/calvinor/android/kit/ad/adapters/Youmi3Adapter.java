/*
 * Shows a Youmi banner in the AdWhirlLayout. The constructor passes the ration's key, key2 and a
 * flag taken from key3 to AdManager, but only while the activity is still available. handle() then
 * creates the AdView, registers this adapter as its listener, adds the view and starts it. Both
 * callbacks ignore any view but the current one. isFirstTime lets only the first result post the
 * display task or roll over.
 */
package com.calvinor.android.kit.ad.adapters;

import android.app.Activity;
import android.util.Log;

import com.calvinor.android.kit.ad.AdWhirlLayout;
import com.calvinor.android.kit.ad.obj.Ration;

import net.youmi.android.AdManager;
import net.youmi.android.AdView;
import net.youmi.android.AdViewListener;

public class Youmi3Adapter extends AdWhirlAdapter
  implements AdViewListener
{
  boolean isFirstTime = true;
  AdView adView;

  public Youmi3Adapter(AdWhirlLayout adWhirlLayout, Ration ration)
  {
    super(adWhirlLayout, ration);
    Activity activity = adWhirlLayout.activityRef.get();
    if (activity != null) {
      // The flag is true only when key3 equals "true" exactly; null, "" or "TRUE" all give false.
      boolean key3Flag = ((this.ration.key3 == null) || (!this.ration.key3.equals("true"))) ? false : true;

      AdManager.a();
      AdManager.a(activity, this.ration.key, this.ration.key2, key3Flag);
      AdManager.a();
    }
  }

  public void clearListener() {
    if (this.adView != null) {
      this.adView.setAdViewListener(null);
      AdWhirlLayout adWhirlLayout = this.adWhirlLayoutReference.get();
      if (adWhirlLayout != null)
        adWhirlLayout.removeView(this.adView);
    }
  }

  public void handle() {
    AdWhirlLayout adWhirlLayout = this.adWhirlLayoutReference.get();
    if (adWhirlLayout == null) {
      return;
    }
    Activity activity = adWhirlLayout.activityRef.get();
    if (activity == null) {
      return;
    }
    Log.v("AdWhirlSDK", getActivityComment() + "@Youmi3...");

    this.adView = new AdView(activity);
    this.adView.setAdViewListener(this);

    adWhirlLayout.addAdView(this.adView);
    this.adView.g();
  }

  public void onAdViewSwitchedAd(AdView view)
  {
    // Callbacks for any other AdView instance are ignored, so only the view created by handle()
    // affects the layout.
    if (view == this.adView) {
      Log.d("AdWhirlSDK", getActivityComment() + "Youmi3 Success");

      AdWhirlLayout adWhirlLayout = this.adWhirlLayoutReference.get();
      if (adWhirlLayout == null) {
        return;
      }

      adWhirlLayout.lastLoadTime = System.currentTimeMillis();
      loaded = true;

      if (this.isFirstTime) {
        adWhirlLayout.handler.post(new AdWhirlLayout.AdDisplayTask(adWhirlLayout, this.adView));
        adWhirlLayout.onAdShown();
      }

      this.isFirstTime = false;
    }
  }

  public void onConnectFailed(AdView view)
  {
    if (view == this.adView) {
      Log.d("AdWhirlSDK", getActivityComment() + "Youmi3 Failed");

      // The listener is detached before the layout check, and a failure only removes the view and
      // rolls over if no earlier result arrived.
      this.adView.setAdViewListener(null);
      AdWhirlLayout adWhirlLayout = this.adWhirlLayoutReference.get();
      if (adWhirlLayout == null) {
        return;
      }

      if (this.isFirstTime) {
        adWhirlLayout.removeView(this.adView);
        adWhirlLayout.rollover();
      }
      this.isFirstTime = false;
    }
  }
}
