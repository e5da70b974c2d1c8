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

  public AdView(Context paramContext)
  {
    super(paramContext);
  }

  public void setResId(String paramString)
  {
    this.resId = paramString;
  }

  public void setListener(AdListener paramAdListener)
  {
    this.listener = paramAdListener;
  }

  public void setTestAdType(int paramInt)
  {
    this.testAdType = paramInt;
  }

  public void setRefreshInterval(int paramInt)
  {
    this.refreshInterval = paramInt;
  }

  public void setTextColor(int paramInt)
  {
    this.textColor = paramInt;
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
