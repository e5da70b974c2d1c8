/*
 * Builds fresh slide animations in pairs: nextIn with nextOut, previousIn with previousOut.
 */
package com.calvinor.android.common.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for a ViewFlipper: the next view comes in from the right while the current one
 * leaves to the left, and the other way round for the previous view.
 */
public final class FlipAnimations {

	/**
	 * Duration of every slide, in milliseconds.
	 */
	static final long DURATION = 300;

	public static Animation nextIn() {
		// Starts one parent width to the right (1f) and ends at the normal position (0f).
		return slide(1f, 0f);
	}

	public static Animation nextOut() {
		// Moves from the normal position to one width to the left, mirroring nextIn.
		return slide(0f, -1f);
	}

	public static Animation previousIn() {
		return slide(-1f, 0f);
	}

	public static Animation previousOut() {
		return slide(0f, 1f);
	}

	/**
	 * A horizontal move from one offset to another, in parent widths.
	 */
	private static Animation slide(float fromX, float toX) {
		// Offsets are fractions of the parent's width, so the slide spans the whole parent
		// whatever its size; both Y values are 0, so the view moves only sideways.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f);
		animation.setDuration(DURATION);
		return animation;
	}

	private FlipAnimations() {
	}
}
