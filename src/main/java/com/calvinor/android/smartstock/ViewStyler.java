/*
 * Applies the theme's text sizes to a view tree: apply looks up four sizes in the theme once, then
 * style walks every TextView and picks a size by view id.
 */
package com.calvinor.android.smartstock;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Sizes the text of an inflated details summary for the FONT setting: the screen's theme (chosen
 * from FONT) holds the sizes of the title, the time, the waiting text and the value columns.
 */
public final class ViewStyler {

    public static void apply(Context context, View view) {
        // Resolved once per call, not once per TextView.
        float column = resolve(context, R.attr.detailsColumnTextSize);
        float title = resolve(context, R.attr.detailsTitleTextSize);
        float time = resolve(context, R.attr.detailsTimeTextSize);
        float waiting = resolve(context, R.attr.detailsWaitTextSize);
        style(view, column, title, time, waiting);
    }

    private static void style(View view, float column, float title, float time, float waiting) {
        // Groups are searched recursively, so text views at any depth are sized.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                style(group.getChildAt(i), column, title, time, waiting);
            }
        } else if (view instanceof TextView) {
            int id = view.getId();
            // Any text view not named below is a value column.
            float size = column;
            // The title and both last-tick views share the title size.
            if (id == R.id.theTitle || id == R.id.last_tick || id == R.id.last_tick_change) {
                size = title;
            } else if (id == R.id.time_message) {
                size = time;
            } else if (id == R.id.waitingText) {
                size = waiting;
            }
            // a theme without the size leaves the layout's own
            if (size > 0) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }

    private static float resolve(Context context, int attr) {
        TypedValue value = new TypedValue();
        // An attribute missing from the theme gives 0, which the size check below treats as unset.
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        // getDimension turns dp or sp into pixels, which is why sizes are set with
        // COMPLEX_UNIT_PX.
        return value.getDimension(context.getResources().getDisplayMetrics());
    }

    private ViewStyler() {
    }
}
