package com.calvinor.android.common.ui.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/*
 * Single-line TextView that keeps scrolling its text as a marquee.
 */
public class ScrollTextView extends TextView {

    public ScrollTextView(Context context) {
        super(context);
        configureMarquee();
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureMarquee();
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configureMarquee();
    }

    /**
     * Marquee only runs on a single line while the view is selected; a repeat limit of -1 scrolls
     * forever.
     */
    private void configureMarquee() {     
        setMaxLines(1);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setSelected(true);
    }

    @Override
    public boolean isSelected() {
        // always report selected so that the marquee keeps running
        return true;
    }
}
