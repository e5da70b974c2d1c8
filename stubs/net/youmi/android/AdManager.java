/*
 * Stand-in for the Youmi ad SDK's AdManager (SDK set-up calls of Youmi3Adapter). It keeps the
 * keys it is given and contacts no server.
 */
package net.youmi.android;

import android.content.Context;

public class AdManager
{
  static String appId;
  static String appSecret;
  static boolean testMode;

  public static void a()
  {
  }

  public static void a(Context context, String appId, String appSecret, boolean testMode)
  {
    AdManager.appId = appId;
    AdManager.appSecret = appSecret;
    AdManager.testMode = testMode;
  }
}
