/*
 * Flow layout that places visible children left to right and wraps to a new row when a child would
 * pass the right edge. onMeasure measures each child, counts the wraps and stores the tallest
 * child plus its vertical spacing in rowHeight. onLayout repeats the same walk and steps each
 * wrapped row down by that value, so it relies on a measure pass having run first. Every
 * generateLayoutParams variant returns a fresh PredicateLayoutParams with fixed spacing and
 * ignores XML attributes and the passed params.
 */
package com.calvinor.android.common.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PredicateLayout extends ViewGroup {

    public PredicateLayout(Context context) {
        super(context);
    }

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other params makes addView replace them through generateLayoutParams, so the
        // casts in onMeasure and onLayout hold.
        return (p instanceof PredicateLayoutParams);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new PredicateLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PredicateLayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new PredicateLayoutParams();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wrapping here tests against the full width r - l, while onMeasure tests against the
        // width without padding.
        int paddingx = r - l;
        int count = getChildCount();
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int childw = child.getMeasuredWidth();
                int childh = child.getMeasuredHeight();
                PredicateLayoutParams st =
                        (PredicateLayoutParams)child.getLayoutParams();
                if (xpos + childw > paddingx) {
                    xpos = getPaddingLeft();
                    // Every row has the same height, taken from the last onMeasure.
                    ypos += rowHeight;
                }
                child.layout(xpos, ypos, xpos + childw, ypos + childh);

                xpos += childw + st.horizontalSpacing;
            }
        }
    }

    private int rowHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // The width must be bounded; this is checked only when assertions are enabled.
        assert(widthMode != MeasureSpec.UNSPECIFIED);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int count = getChildCount();
        int xpos = getPaddingLeft();
        int ypos = getPaddingTop();

        int maxheight = 0;
        int rows = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                PredicateLayoutParams st =
                        (PredicateLayoutParams)child.getLayoutParams();
                int heightSpec;
                // Children get the parent's height as a limit only in AT_MOST mode; otherwise they
                // size themselves freely.
                if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                    heightSpec = MeasureSpec.makeMeasureSpec(heightSize,
                            MeasureSpec.AT_MOST);
                }
                else {
                    heightSpec = MeasureSpec.makeMeasureSpec(0,
                            MeasureSpec.UNSPECIFIED);
                }
                child.measure(MeasureSpec.makeMeasureSpec(widthSize,
                        MeasureSpec.AT_MOST),
                        heightSpec);
                int childw = child.getMeasuredWidth();
                int childh = child.getMeasuredHeight() + st.verticalSpacing;
                maxheight = Math.max(maxheight, childh);

                // Each wrap starts a new row; rows are stepped by the tallest child overall,
                // matching onLayout.
                if (xpos + childw > widthSize) {
                    xpos = getPaddingLeft();
                    rows++;
                }

                xpos += childw + st.horizontalSpacing;
            }
        }

        rowHeight = maxheight;
        // Example with zero padding: width 300 and three children 100 wide with spacing 1 give x
        // positions 0, 101 and 202. Then 202 + 100 > 300 wraps, so rows is 1. With children 40
        // high, maxheight is 41 and ypos grows by 41.
        ypos += rows * maxheight;

        int finalWidth = widthSize;
        int finalHeight;
        int heightMode =  MeasureSpec.getMode(heightMeasureSpec);
        // The height is the rows above plus one more row. In AT_MOST it is kept only when it is
        // below the limit, and EXACTLY always takes the given size. With no visible children and
        // no bounded height, this is just the top padding.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            finalHeight = ypos + maxheight;
        } else if (heightMode == MeasureSpec.AT_MOST && ypos + maxheight < heightSize) {
            finalHeight = ypos + maxheight;
        } else {
            finalHeight = heightSize;
        }
        setMeasuredDimension(finalWidth, finalHeight);
    }

    public static final class PredicateLayoutParams extends ViewGroup.LayoutParams {
        public final int horizontalSpacing;
        public final int verticalSpacing;

        public PredicateLayoutParams() {
            // Width and height are 0 because onMeasure never reads them; both gaps are 1 pixel.
            super(0, 0);
            horizontalSpacing = 1;
            verticalSpacing = 1;
        }
    }
}
