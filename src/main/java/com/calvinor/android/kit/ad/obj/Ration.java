/*
 * Describes one ad source with its keys, weight and priority; compareTo uses priority alone, so a
 * sort puts the lowest priority first.
 */
package com.calvinor.android.kit.ad.obj;

public class Ration
  implements Comparable<Ration>
{
  public String nid = "";
  public int type = 0;
  public String name = "";

  public double weight = 0.0D;
  public String key = "";
  public String key2 = "";
  public String key3 = "";

  public int priority = 0;

  public int compareTo(Ration ration)
  {
    int i = ration.priority;
    return this.priority < i ? -1 : this.priority > i ? 1 : 0;
  }
}
