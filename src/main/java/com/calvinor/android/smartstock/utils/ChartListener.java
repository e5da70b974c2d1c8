/*
 * Implemented by the chart screen and called by TouchHandler as gestures arrive.
 */
package com.calvinor.android.smartstock.utils;

/**
 * A screen with chart images that TouchHandler drives: a horizontal fling scrolls the charts, a
 * double tap opens the K-line chart.
 */
public interface ChartListener {

    /**
     * Direction 3 moves to the next chart, 4 to the previous one; insets hold the fling's raw
     * screen coordinates. Called off the UI thread.
     */
    public void onChartScroll(int direction, Insets insets);

    public boolean isTablet();

    /**
     * When this is true, TouchHandler drops every touch event before gesture detection.
     */
    public boolean isChartDisabled();

    public void showChart();
}
