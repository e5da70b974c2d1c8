package com.calvinor.android.smartstock.utils;

/**
 * Only top is public; the other insets cannot be read from outside once the object is built.
 */
public final class Insets {
    /**
     * The inset from the left.
     */
    private float left;

    /**
     * The inset from the top.
     */
    public float top;

    /**
     * The inset from the right.
     */
    private float right;

    /**
     * The inset from the bottom.
     */
    private float bottom;
    
    public Insets(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
