/*
 * Loads a Wiyun banner into the AdWhirlLayout that the adapter's layout reference returns, and
 * reacts to that view's load callbacks. handle() builds the AdView, sets the ration key, refresh
 * interval and colors from the layout's Extra, adds the view and starts it. onAdLoaded or
 * onAdLoadFailed then reports the result back to the layout. isFirstTime makes only the first
 * callback display the view or roll over. clearListener detaches the view and its listener.
 */
package com.calvinor.android.kit.ad.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;

import com.calvinor.android.kit.ad.AdWhirlLayout;
import com.calvinor.android.kit.ad.obj.Extra;
import com.calvinor.android.kit.ad.obj.Ration;
import com.wiyun.ad.AdView;

public class WiyunAdapter extends AdWhirlAdapter
    implements AdView.AdListener
{
  /**
   * Only the first load result of this view posts the display task or rolls over; later callbacks
   * just clear the flag, and on success also set loaded.
   */
  boolean isFirstTime = true;
  private AdView adView;

  public WiyunAdapter(AdWhirlLayout adWhirlLayout, Ration ration)
  {
    super(adWhirlLayout, ration);
  }

  public void clearListener()
  {
    if (this.adView != null) {
      AdWhirlLayout adWhirlLayout = this.adWhirlLayoutReference.get();
      if (adWhirlLayout != null) {
        adWhirlLayout.removeView(this.adView);
      }
      this.adView.setListener(null);
    }
  }

  public void finish()
  {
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
    Log.v("AdWhirlSDK", getActivityComment() + "@Wiyun...");
    this.adView = new AdView(activity);
    // If the library rejects the ration key with IllegalArgumentException, control passes to the
    // next ration and nothing is added to the layout.
    try {
      this.adView.setResId(this.ration.key);
    } catch (IllegalArgumentException e) {
      adWhirlLayout.rollover();
      return;
    }
    this.adView.setListener(this);
    this.adView.setTestAdType(2);

    Extra extra = adWhirlLayout.extra;
    int backgroundColor = Color.rgb(extra.bgRed, extra.bgGreen, extra.bgBlue);
    int textColor = Color.rgb(extra.fgRed, extra.fgGreen, extra.fgBlue);
    int refreshInterval = extra.cycleTime;

    // Intervals below 30 are raised to 30, so a cycleTime of 15 becomes 30 while 45 stays 45.
    if (refreshInterval < 30) {
      refreshInterval = 30;
    }
    this.adView.setRefreshInterval(refreshInterval);
    this.adView.setBackgroundColor(backgroundColor);
    this.adView.setTextColor(textColor);
    adWhirlLayout.addAdView(this.adView);
    this.adView.a();
  }

  public void onAdClicked()
  {
  }

  public void onAdLoadFailed() {
    Log.d("AdWhirlSDK", getActivityComment() + "Wiyun Failed");
    // The listener is cleared before the layout check, so a failed view stops reporting even when
    // the layout is gone.
    this.adView.setListener(null);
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

  public void onAdLoaded()
  {
    Log.d("AdWhirlSDK", getActivityComment() + "Wiyun Success");

    AdWhirlLayout adWhirlLayout = this.adWhirlLayoutReference.get();
    if (adWhirlLayout == null) {
      return;
    }
    // A successful load records its time on the layout and marks this adapter loaded.
    adWhirlLayout.lastLoadTime = System.currentTimeMillis();
    loaded = true;

    if (this.isFirstTime) {
      adWhirlLayout.handler.post(new AdWhirlLayout.AdDisplayTask(adWhirlLayout, this.adView));
      adWhirlLayout.onAdShown();
    }

    this.isFirstTime = false;
  }

  public void onExitButtonClicked()
  {
  }
}
