/*
 * Tints drawables through a color filter.
 */
package com.calvinor.android.smartstock.utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Drawable helpers.
 */
public final class DrawableUtils {

    /**
     * Darkens a drawable for the night theme, so that a light chart image doesn't glare on the
     * dark background.
     */
    public static void dim(Drawable drawable) {
        ColorMatrix matrix = new ColorMatrix();
        // Scales red, green and blue by 0.6 and keeps alpha, so a channel value of 255 becomes
        // 153.
        matrix.setScale(0.6f, 0.6f, 0.6f, 1f);
        // Replaces any earlier filter, so calling dim twice does not darken further.
        drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    private DrawableUtils() {
    }
}
