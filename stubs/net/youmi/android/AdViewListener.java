/*
 * Stand-in for the Youmi ad SDK's AdViewListener: the two results Youmi3Adapter handles.
 */
package net.youmi.android;

public interface AdViewListener
{
  void onAdViewSwitchedAd(AdView view);

  void onConnectFailed(AdView view);
}
