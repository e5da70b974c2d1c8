/*
 * Stand-in for the Youmi ad SDK's AdView: an empty view. g() would start loading ads; the
 * stand-in requests nothing, so it shows no ad and never calls its listener.
 */
package net.youmi.android;

import android.content.Context;
import android.view.View;

public class AdView extends View
{
  private AdViewListener listener;

  public AdView(Context context)
  {
    super(context);
  }

  public void setAdViewListener(AdViewListener listener)
  {
    this.listener = listener;
  }

  public void g()
  {
  }
}
