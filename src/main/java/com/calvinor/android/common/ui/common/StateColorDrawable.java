/*
 * Bitmap drawable drawn from the menu_list resource that recolors itself whenever its state
 * changes, using one of four lighting filters built from the constructor's colors. Because
 * isStateful returns true, the view passes its state on, and onStateChange picks a filter in the
 * order disabled, pressed, focused, normal.
 */
package com.calvinor.android.common.ui.common;

import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.StateSet;

/*
 * Bitmap drawable that tints itself with a color filter chosen by its state.
 */
public final class StateColorDrawable extends BitmapDrawable {
	
	public final static int[] EMPTY_STATE 
		= {};
	
	public final static int[] PRESSED_STATE 
		= {android.R.attr.state_enabled, android.R.attr.state_pressed};
	
	public final static int[] FOCUSED_STATE 
		= {android.R.attr.state_enabled, android.R.attr.state_focused};
	
	public final static int[] ENABLED_STATE 
		= {android.R.attr.state_enabled, android.R.attr.state_enabled};
	
	private ColorFilter normalFilter;
	
	private ColorFilter focusedFilter;
	
	private ColorFilter pressedFilter;
	
	private ColorFilter disabledFilter;

	public StateColorDrawable(Resources res, int normalColor, int focusedColor, int pressedColor, int disabledColor) {
		this(res.getDrawable(R.drawable.menu_list), normalColor, focusedColor, pressedColor, disabledColor);
	}

	private StateColorDrawable(final Drawable source, int n, int f, int p, int d) {
		// A source that is not a BitmapDrawable gives a null bitmap.
		super((source instanceof BitmapDrawable) ? ((BitmapDrawable)source).getBitmap() : null);
		
		// The multiply color has zero red, green and blue, so each pixel takes the given color's
		// RGB and keeps the bitmap's alpha, giving a flat tint in the bitmap's shape.
		normalFilter = new LightingColorFilter(0xff000000, n);
		focusedFilter = new LightingColorFilter(0xff000000, f);
		pressedFilter = new LightingColorFilter(0xff000000, p);
		disabledFilter = new LightingColorFilter(0xff000000, d);
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		// stateSetMatches needs every listed state to be present, so ENABLED_STATE only requires
		// state_enabled. Example: enabled, focused and pressed together give the pressed filter.
		boolean disabled = !StateSet.stateSetMatches(ENABLED_STATE, state);
		boolean pressed = StateSet.stateSetMatches(PRESSED_STATE, state);
		boolean focused = StateSet.stateSetMatches(FOCUSED_STATE, state);

		if (disabled) {
			setColorFilter(disabledFilter);
		} else if (pressed) {
			setColorFilter(pressedFilter);
		} else if (focused) {
			setColorFilter(focusedFilter);
		} else {
			setColorFilter(normalFilter);
		}

		// Returning true asks for a redraw after every state change, even when the same filter is
		// chosen again.
		return true;
	}
}
