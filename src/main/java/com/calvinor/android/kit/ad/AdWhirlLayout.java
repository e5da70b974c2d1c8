/*
 * Hosts one ad network's views and controls whether the ad frame is shown. Adapters add views
 * while an ad loads, and an AdDisplayTask later removes every other child; rollover and onAdShown
 * hide and show the whole frame.
 */
package com.calvinor.android.kit.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.calvinor.android.kit.ad.obj.Extra;

import java.lang.ref.WeakReference;

/**
 * The frame an ad network adapter puts its view into. An adapter adds its view while the ad loads,
 * posts an AdDisplayTask on its first success and calls rollover() when its network cannot serve.
 */
public class AdWhirlLayout extends RelativeLayout
{
  /**
   * Weak, so the layout does not keep a finished activity alive; users must handle get() returning
   * null.
   */
  public final WeakReference<Activity> activityRef;
  /**
   * Bound to the main looper, so an adapter on any thread can post an AdDisplayTask that runs on
   * the UI thread.
   */
  public final Handler handler;
  public Extra extra;
  public long lastLoadTime;

  public AdWhirlLayout(Activity activity)
  {
    super(activity);
    this.activityRef = new WeakReference<Activity>(activity);
    this.handler = new Handler(Looper.getMainLooper());
    // Starts with Extra's defaults, so colours and the cycle time are set before any configuration
    // arrives.
    this.extra = new Extra();
  }

  /**
   * Adds a network's view, centred; an ad already shown stays until the new one is displayed.
   */
  public void addAdView(View view)
  {
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    // Adds without removing, so the old ad stays on screen while the new view loads.
    addView(view, layoutParams);
  }

  /**
   * The current network could not serve and no other network is configured for this layout, so
   * the layout folds away until an ad is shown again.
   */
  public void rollover()
  {
    // GONE also gives up the layout's space in its parent, unlike INVISIBLE.
    setVisibility(View.GONE);
  }

  public void onAdShown()
  {
    // Reverses rollover.
    setVisibility(View.VISIBLE);
  }

  /**
   * Makes the loaded view the only one in the layout, replacing the ad shown before it.
   */
  public static class AdDisplayTask implements Runnable
  {
    private final AdWhirlLayout layout;
    private final View view;

    public AdDisplayTask(AdWhirlLayout adWhirlLayout, View view)
    {
      this.layout = adWhirlLayout;
      this.view = view;
    }

    public void run()
    {
      // Walks backwards so removing a child does not shift the indexes still to visit; it keeps
      // only the loaded view, whatever its position.
      for (int i = this.layout.getChildCount() - 1; i >= 0; i--) {
        if (this.layout.getChildAt(i) != this.view) {
          this.layout.removeViewAt(i);
        }
      }
      // Done after the others are gone, so the new ad never shows alongside the old one.
      this.view.setVisibility(View.VISIBLE);
    }
  }
}
