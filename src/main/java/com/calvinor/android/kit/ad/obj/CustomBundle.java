/*
 * Holds a list of Custom entries with a creation time, reports whether it is empty or expired, and
 * picks one entry by the current time.
 */
package com.calvinor.android.kit.ad.obj;

import java.util.List;

public class CustomBundle
{
  public long createDate;
  public List<Custom> customs;

  public boolean isEmpty()
  {
    return (this.customs == null) || (this.customs.isEmpty()) ? true : false;
  }

  public boolean isExpired() {
    // Expired means created more than 10,000,000 ms (about 2.8 hours) ago.
    return this.createDate < System.currentTimeMillis() - 10000000L ? true : false;
  }

  public Custom select() {
    if (isEmpty()) {
      return null;
    }
    int i = this.customs.size();
    if (i == 1) {
      return this.customs.get(0);
    }
    // The index is current milliseconds modulo the size; with 3 entries, a time ending in ...125
    // gives 2.
    int j = (int)(System.currentTimeMillis() % i);

    if (j > i - 1) {
      j = 0;
    }
    return this.customs.get(j);
  }
}
