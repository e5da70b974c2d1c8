/*
 * Per-layout ad display settings with defaults of white text on black and a 30-second refresh
 * cycle; each colour component is in 0 to 255.
 */
package com.calvinor.android.kit.ad.obj;

/**
 * Display settings of a layout: ad colours and the refresh cycle in seconds.
 */
public class Extra
{
  public int bgRed = 0;
  public int bgGreen = 0;
  public int bgBlue = 0;
  public int fgRed = 255;
  public int fgGreen = 255;
  public int fgBlue = 255;
  public int cycleTime = 30;
}
