/*
 * Sits between the screen and SwipeTouchListener. onTouch feeds events to the detector, whose
 * callbacks come back through onSwipe and onDoubleTapped and are forwarded to the ChartListener.
 */
package com.calvinor.android.smartstock.utils;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Reads a screen's touch events for chart gestures: a horizontal fling scrolls the charts
 * (onChartScroll 3 or 4 with the fling's raw coordinates), a double tap opens the K-line chart.
 * The gesture rules are SwipeTouchListener's. onTouch is called off the UI thread, one event at
 * a time.
 */
public final class TouchHandler implements GestureCallback {

    ChartListener listener;

    SwipeTouchListener swipeListener;

    /**
     * Must be built on the UI thread: the gesture detector posts its timers there.
     */
    public TouchHandler(Activity activity, ChartListener listener) {
        this.listener = listener;
        this.swipeListener = new SwipeTouchListener(activity, this);
    }

    public synchronized void onTouch(MotionEvent event) {
        // While charts are disabled the detector sees no events, so no swipe or double tap can
        // fire.
        if (listener.isChartDisabled()) {
            return;
        }
        swipeListener.filterTouchEvent(event);
    }

    @Override
    public void onSwipe(int direction, Insets insets) {
        // only horizontal flings move between charts
        if (direction == 3 || direction == 4) {
            listener.onChartScroll(direction, insets);
        }
    }

    @Override
    public void onDoubleTapped() {
        // This is not checked against isChartDisabled here; it fires only when onTouch has let the
        // events through.
        listener.showChart();
    }
}
