/*
 * Linear layout that, on every measure pass, guesses whether the soft keyboard is showing. It
 * compares the height it is given with the screen height minus the status bar, reports the result
 * to a registered listener, and then measures normally.
 */
package com.calvinor.android.common.ui.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.widget.LinearLayout;

public class KeyboardAwareLinearLayout extends LinearLayout {
	
	private OnKeyboardListener listener;

	public KeyboardAwareLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int actualHeight = MeasureSpec.getSize(heightMeasureSpec);
		// The context must be an Activity, or this cast throws.
		final Activity activity =(Activity) getContext();
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		final int statusBarHeight = rect.top;
		final Display display = activity.getWindowManager().getDefaultDisplay();
		final int screenHeight = display.getHeight();
		final int heightInCurrentOrientation = screenHeight - statusBarHeight;
		// Example: screen 1280, visible frame top 50 and given height 700 give 1230 - 700 = 530,
		// which is above 128, so the result is true. The listener hears every measure pass, not
		// only changes.
		final int calculatedKeyboardHeight = heightInCurrentOrientation - actualHeight;
		final boolean keyboardPresent = calculatedKeyboardHeight > 128;
		if (listener != null) {
			listener.onVisibilityChanged(keyboardPresent);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setListener(OnKeyboardListener l) {
		this.listener = l;
	}
	
	public interface OnKeyboardListener {
		void onVisibilityChanged(boolean visible);
	}
}
