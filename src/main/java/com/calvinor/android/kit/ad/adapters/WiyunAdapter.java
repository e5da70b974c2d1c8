package com.calvinor.android.kit.ad.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;

import com.calvinor.android.kit.ad.AdWhirlLayout;
import com.calvinor.android.kit.ad.obj.Extra;
import com.calvinor.android.kit.ad.obj.Ration;
import com.wiyun.ad.AdView;

/**
 * Ad adapter for the Wiyun network; `isFirstTime` limits layout changes to the first load result.
 */
public class WiyunAdapter extends AdWhirlAdapter
    implements AdView.AdListener
{
  /**
   * Only the first result from this view decides between showing it and rolling over. Later
   * refresh results leave the layout alone.
   */
  boolean isFirstTime = true;
  private AdView adView;

  public WiyunAdapter(AdWhirlLayout paramAdWhirlLayout, Ration paramRation)
  {
    super(paramAdWhirlLayout, paramRation);
  }

  public void clearListener()
  {
    if (this.adView != null) {
      AdWhirlLayout localAdWhirlLayout = this.adWhirlLayoutReference.get();
      if (localAdWhirlLayout != null) {
        localAdWhirlLayout.removeView(this.adView);
      }
      this.adView.setListener(null);
    }
  }

  public void finish()
  {
  }

  public void handle() {
    AdWhirlLayout localAdWhirlLayout = this.adWhirlLayoutReference.get();
    if (localAdWhirlLayout == null) {
      return;
    }
    Activity localActivity = localAdWhirlLayout.activityRef.get();
    if (localActivity == null) {
      return;
    }
    Log.v("AdWhirlSDK", getActivityComment() + "@Wiyun...");
    this.adView = new AdView(localActivity);
    // A key the SDK rejects means this network cannot serve, so the layout moves on to the next
    // ration.
    try {
      this.adView.setResId(this.ration.key);
    } catch (IllegalArgumentException localIllegalArgumentException) {
      localAdWhirlLayout.rollover();
      return;
    }
    this.adView.setListener(this);
    this.adView.setTestAdType(2);

    Extra localExtra = localAdWhirlLayout.extra;
    int i = Color.rgb(localExtra.bgRed, localExtra.bgGreen, localExtra.bgBlue);
    int j = Color.rgb(localExtra.fgRed, localExtra.fgGreen, localExtra.fgBlue);
    int k = localExtra.cycleTime;

    // The interval has a floor of 30: a configured cycleTime of 15 becomes 30, while 45 stays 45.
    if (k < 30) {
      k = 30;
    }
    this.adView.setRefreshInterval(k);
    this.adView.setBackgroundColor(i);
    this.adView.setTextColor(j);
    localAdWhirlLayout.addAdView(this.adView);
    this.adView.a();
  }

  public void onAdClicked()
  {
  }

  /**
   * The listener is cleared first, so this view stops calling back even when the layout is already
   * gone.
   */
  public void onAdLoadFailed() {
    Log.d("AdWhirlSDK", getActivityComment() + "Wiyun Failed");
    this.adView.setListener(null);
    AdWhirlLayout localAdWhirlLayout = this.adWhirlLayoutReference.get();
    if (localAdWhirlLayout == null) {
      return;
    }

    // Only a failure before any success rolls over. A failed refresh after a shown ad keeps that
    // ad in place.
    if (this.isFirstTime) {
      localAdWhirlLayout.removeView(this.adView);
      localAdWhirlLayout.rollover();
    }
    this.isFirstTime = false;
  }

  public void onAdLoaded()
  {
    Log.d("AdWhirlSDK", getActivityComment() + "Wiyun Success");

    AdWhirlLayout localAdWhirlLayout = this.adWhirlLayoutReference.get();
    if (localAdWhirlLayout == null) {
      return;
    }
    // The timestamp and the loaded flag are updated on every success, including refreshes.
    localAdWhirlLayout.lastLoadTime = System.currentTimeMillis();
    loaded = true;

    // Only the first success posts the display task and reports the ad as shown.
    if (this.isFirstTime) {
      localAdWhirlLayout.handler.post(new AdWhirlLayout.AdDisplayTask(localAdWhirlLayout, this.adView));
      localAdWhirlLayout.onAdShown();
    }

    this.isFirstTime = false;
  }

  public void onExitButtonClicked()
  {
  }
}
