/*
 * Stand-in for the Wiyun ad SDK's AdView and its AdListener (the members WiyunAdapter calls): an
 * empty view that keeps its settings. a() would start loading ads; the stand-in requests nothing,
 * so it shows no ad and never calls its listener.
 */
package com.wiyun.ad;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
  private AdListener listener;
  private String resId;
  private int testAdType;
  private int refreshInterval;
  private int textColor;

  public AdView(Context context)
  {
    super(context);
  }

  public void setResId(String resId)
  {
    this.resId = resId;
  }

  public void setListener(AdListener listener)
  {
    this.listener = listener;
  }

  public void setTestAdType(int testAdType)
  {
    this.testAdType = testAdType;
  }

  public void setRefreshInterval(int refreshInterval)
  {
    this.refreshInterval = refreshInterval;
  }

  public void setTextColor(int textColor)
  {
    this.textColor = textColor;
  }

  public void a()
  {
  }

  public static interface AdListener
  {
    void onAdClicked();

    void onAdLoadFailed();

    void onAdLoaded();

    void onExitButtonClicked();
  }
}
