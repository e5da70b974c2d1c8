/*
 * Base class of the network adapters: each one holds its layout weakly plus its ration, and
 * implements handle() to load and add the network's view.
 */
package com.calvinor.android.kit.ad.adapters;

import android.app.Activity;

import com.calvinor.android.kit.ad.AdWhirlLayout;
import com.calvinor.android.kit.ad.obj.Ration;

import java.lang.ref.WeakReference;

/**
 * Base of the network adapters: handle() puts the network's view into the layout.
 */
public abstract class AdWhirlAdapter
{
  /**
   * Weak, so an adapter still loading does not keep a discarded layout alive.
   */
  protected final WeakReference<AdWhirlLayout> adWhirlLayoutReference;
  protected Ration ration;
  protected boolean loaded;

  public AdWhirlAdapter(AdWhirlLayout adWhirlLayout, Ration ration)
  {
    this.adWhirlLayoutReference = new WeakReference<AdWhirlLayout>(adWhirlLayout);
    this.ration = ration;
  }

  /**
   * Log prefix naming the activity the layout sits on; empty once the layout or activity is gone.
   */
  protected String getActivityComment()
  {
    AdWhirlLayout adWhirlLayout = this.adWhirlLayoutReference.get();
    if (adWhirlLayout == null) {
      return "";
    }
    Activity activity = adWhirlLayout.activityRef.get();
    // Example: on a MainActivity this gives "MainActivity ", with a trailing space before the rest
    // of the log message.
    return activity == null ? "" : activity.getClass().getSimpleName() + " ";
  }

  /**
   * Loads the network's ad into the layout.
   */
  public abstract void handle();

  /**
   * Empty by default; adapters that register listeners override it.
   */
  public void clearListener()
  {
  }

  public void finish()
  {
  }
}
