/*
 * Receives detected gestures: a swipe with a direction code and insets, or a double tap.
 */
package com.calvinor.android.smartstock.utils;

public interface GestureCallback {
    public void onSwipe(int direction, Insets insets);
    public void onDoubleTapped();
}
