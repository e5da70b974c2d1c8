/*
 * Turns touch input into swipe and double-tap callbacks, and filters raw events so that views
 * below do not also react to them. Every event goes through filterTouchEvent, which feeds the
 * GestureDetector. In mode 2, events the detector consumes become ACTION_CANCEL. A confirmed
 * single tap is re-dispatched through the activity with a marker action, which a later
 * filterTouchEvent pass rewrites to ACTION_UP. onFling reports direction codes 1 up, 2 down, 3
 * left and 4 right to GestureCallback.onSwipe; onTouch is a separate, simpler path that reports
 * only left or right.
 */
package com.calvinor.android.smartstock.utils;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class SwipeTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    /**
     * Pixel thresholds: a fling must move more than minSwipeDistance along its axis, and it is
     * rejected if either axis moves more than maxOffset.
     */
    private int                    minSwipeDistance = 100;

    private int                    maxOffset        = 350;

    /**
     * Compared against the absolute fling velocity, which GestureDetector gives in pixels per
     * second.
     */
    private int                    minSwipeVelocity = 100;

    /**
     * Mode 1 cancels every event after gesture processing. Mode 2 lets ordinary touches through
     * and rebuilds single taps. Any other value leaves events unchanged.
     */
    private int                    touchMode        = 2;                              //默认的处理模式,onSingleTapConfirmed;

    private boolean                enabled          = true;

    /**
     * Set by onSingleTapUp and cleared by filterTouchEvent once it rewrites the next unconsumed
     * event to ACTION_DOWN.
     */
    private boolean                tapPending       = false;

    /**
     * Used only by onTouch; holds the x of the last ACTION_DOWN.
     */
    float                          touchDownX       = 0;

    private Activity               activity;

    private GestureDetector        gestureDetector;

    private GestureCallback        callback;

    public SwipeTouchListener(final Activity activity, final GestureCallback callback) {
        this.activity = activity;
        // The listener is its own gesture listener, so detector callbacks arrive at the overrides
        // below.
        this.gestureDetector = new GestureDetector(activity, this);
        this.callback = callback;
    }

    /**
     * 在dispatchTouchEvent中调用，对MotionEvent进行过滤
     * @param event 
     */
    public void filterTouchEvent(final MotionEvent event) {
        if (this.enabled) {
            // True only when onFling, onDoubleTap or onDoubleTapEvent here returned true for this
            // event.
            boolean gestureInProgress = this.gestureDetector.onTouchEvent(event);

            // Calling setAction to change the type of the event
            if (this.touchMode == 1) {
                // simple solution: just never propagate the event after processing it
                event.setAction(MotionEvent.ACTION_CANCEL);
            } else if (this.touchMode == 2) {
                // complex solution: fire onSingleTapConfirmed on ACTION_UP
                if (event.getAction() == -13) {
                    event.setAction(MotionEvent.ACTION_UP);
                } else if (gestureInProgress) { // Swipe or DoubleTap
                    event.setAction(MotionEvent.ACTION_CANCEL);
                } else if (this.tapPending) {
                    event.setAction(MotionEvent.ACTION_DOWN);
                    this.tapPending = false;
                }
            }
        }
    }

    @Override
    public boolean onDoubleTap(final MotionEvent event) {
        // Fires once per double tap; the events that follow are claimed by onDoubleTapEvent.
        this.callback.onDoubleTapped();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(final MotionEvent event) {
        // Returning true marks every event of the double-tap sequence as consumed, so mode 2
        // cancels them.
        return true;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        boolean result = false;

        // If either event is null, no swipe is reported.
        if (e1 != null && e2 != null) {
            float xDiff = Math.abs(e1.getX() - e2.getX());
            float yDiff = Math.abs(e1.getY() - e2.getY());

            // A large move on either axis rejects the fling. For example, a 400 px horizontal drag
            // exceeds the 350 px maxOffset even at high speed.
            if (xDiff > maxOffset || yDiff > maxOffset) {
                return false;
            }

            // Insets carry the raw screen coordinates of the start and end points, not
            // view-relative ones.
            Insets insets = new Insets(e1.getRawX(), e1.getRawY(), e2.getRawX(), e2.getRawY());

            float absVelocityX = Math.abs(velocityX);
            float absVelocityY = Math.abs(velocityY);

            // Horizontal is tested first, so a diagonal fling that passes both tests counts as
            // left or right. For example, x going from 500 to 300 gives xDiff 200, which is over
            // 100 and under 350, so at a speed above 100 it reports 3.
            if (absVelocityX > this.minSwipeVelocity && xDiff > this.minSwipeDistance) {
                if (e1.getX() > e2.getX()) { // right to left swipe
                    result = true;
                    this.callback.onSwipe(3, insets);
                } else {
                    result = true;
                    this.callback.onSwipe(4, insets);
                }
            } else if (absVelocityY > this.minSwipeVelocity && yDiff > this.minSwipeDistance) {
                if (e1.getY() > e2.getY()) { // bottom to top swipe
                    result = true;
                    this.callback.onSwipe(1, insets);
                } else {
                    result = true;
                    this.callback.onSwipe(2, insets);
                }
            }
        }

        return result;
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent event) {
        if (this.touchMode == 2) {
            event.setAction(-13);	// marker action, turned into ACTION_UP by filterTouchEvent
            this.activity.dispatchTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent event) {
        // Only records the tap; filterTouchEvent acts on it with the next unconsumed event.
        this.tapPending = true;
        return false;
    }

    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // Reports only horizontal direction, with null insets. Any increase in x from down to up
        // reports 4, any decrease reports 3, and no movement reports nothing. Returning true
        // consumes every event.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            this.touchDownX = event.getX();
            break;
        case MotionEvent.ACTION_UP:
            float touchUpX = event.getX();
            if (this.touchDownX < touchUpX) {
                this.callback.onSwipe(4, null);
            }
            if (this.touchDownX > touchUpX) {
                this.callback.onSwipe(3, null);
            }
            break;
        default:
            break;
        }
        return true;
    }
}
