/*
 * Horizontal row of equally weighted buttons where one segment at a time is shown as chosen. The
 * constructors read colors, corner radius, stroke, text appearance and padding, build six
 * state-list backgrounds in buildStateDrawables, and then add buttons. The solo backgrounds mark
 * the chosen segment, and the edge and center ones mark the rest. A click on another segment
 * restyles the old and new buttons through selectButton, updates selectedIndex and notifies the
 * OnSegmentSelectedListener. buildStateDrawables must run before addButtons, because addButtons
 * assigns the drawables it fills.
 */
package com.calvinor.android.common.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/*
 * Implementation of a segmented button.
 */
public class SegmentedButton extends LinearLayout {
    
    /**
     * Notified only on user clicks that change the selection, not by setPushedButtonIndex.
     */
    private OnSegmentSelectedListener clickListener;

    /**
     * Starts at 0 to match addButtons, which gives the first button the chosen background.
     */
    private int selectedIndex = 0;

    private int normalStartColor;
    private int normalEndColor;
    private int pressedStartColor;
    private int pressedEndColor;
    private int selectedStartColor;
    private int selectedEndColor;
    private int strokeColor;
    private int strokeWidth;
    private int cornerRadius;
    private int textAppearanceResId;
    /**
     * Padding applied to each button again after a background is set, because setting a background
     * can replace a view's padding.
     */
    private int paddingTop;
    private int paddingBottom;
    private int paddingLeft;
    private int paddingRight;

    private List<String> labels = new ArrayList<String>();

    /**
     * Backgrounds for the chosen segment: the pressed gradient when idle, and the selected
     * gradient when focused or pressed.
     */
    private StateListDrawable soloStartDrawable;
    private StateListDrawable soloCenterDrawable;
    private StateListDrawable soloEndDrawable;

    /**
     * Backgrounds for unchosen segments: the normal gradient when idle, and the selected gradient
     * when focused or pressed.
     */
    private StateListDrawable startEdgeDrawable;
    private StateListDrawable endEdgeDrawable;
    private StateListDrawable centerDrawable;
    
    private OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the button's position, set in addButtons; clicking the segment that is
            // already chosen does nothing.
            int currentIndex = ((Integer)((Button) v).getTag()).intValue();
            if (currentIndex != selectedIndex) {
                selectButton(selectedIndex, currentIndex);
                if (clickListener != null) {
                    // selectedIndex already holds the clicked position here, because selectButton
                    // updated it.
                    clickListener.onSegmentSelected(selectedIndex);
                }
            }
        }
    };
    
    public SegmentedButton(Context context) {
        super(context);
        // Same defaults as when the XML attributes are missing.
        buildStateDrawables(0x00FF0000, 0x00FF0000,
                0x00FF0000, 0x00FF0000,
                0x00FF0000, 0x00FF0000,
                4, 0x00FF0000, 1);
    }

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The integers passed to the getters below are positions in the SegmentedButton styleable
        // array, so the order of its declared attributes decides what each read returns.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedButton, 0, 0);

        // Only the first two attributes supply labels, so XML can declare at most two segments;
        // setSegments can append more.
        CharSequence seg0 = a.getString(0);
        CharSequence seg1 = a.getString(1);
        if (seg0 != null) {
            labels.add(seg0.toString());
        }

        if (seg1 != null) {
            labels.add(seg1.toString());
        }

        normalStartColor = a.getColor(2, 0x00FF0000);
        normalEndColor = a.getColor(3, 0x00FF0000);
        pressedStartColor = a.getColor(4, 0x00FF0000);
        pressedEndColor = a.getColor(5, 0x00FF0000);
        strokeColor = a.getColor(8, 0x00FF0000);
        selectedEndColor = a.getColor(7, 0x00FF0000);
        selectedStartColor = a.getColor(6, 0x00FF0000);
        strokeWidth = a.getDimensionPixelSize(9, 1);
        cornerRadius = a.getDimensionPixelSize(10, 4);
        // -1 marks that no text appearance is set, and addButtons then skips applying one.
        textAppearanceResId = a.getResourceId(11, -1);

        paddingTop = a.getDimensionPixelSize(12, 0);
        paddingBottom = a.getDimensionPixelSize(13, 0);
        paddingLeft = a.getDimensionPixelSize(14, 0);
        paddingRight = a.getDimensionPixelSize(15, 0);

        // The TypedArray must not be used after recycle, so every value is copied to a field
        // first.
        a.recycle();

        buildStateDrawables(normalStartColor, normalEndColor,
                pressedStartColor, pressedEndColor,
                selectedStartColor, selectedEndColor,
                cornerRadius, strokeColor, strokeWidth);
        if (labels.size() > 0) {
            String[] strings = new String[labels.size()];
            addButtons(labels.toArray(strings));
        }
    }

    /**
     * Builds a rectangle filled top to bottom from topColor to bottomColor with a border; callers
     * set its corner radii afterwards.
     */
    private static GradientDrawable createGradientDrawable(int topColor, int bottomColor,
            int strokeWidth, int strokeColor) {
        int[] colors = { topColor, bottomColor };
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        gradient.setShape(GradientDrawable.RECTANGLE);
        gradient.setStroke(strokeWidth, strokeColor);
        return gradient;
    }

    private void selectButton(int oldIndex, int currentIndex) {
        int size = getChildCount();
        Button oldBtn = (Button)this.getChildAt(oldIndex);
        Button newBtn = (Button)this.getChildAt(currentIndex);
        // With one or two buttons, position 0 is the start edge and any other position is treated
        // as the end edge.
        if (size < 3) {
            if (oldIndex == 0) {
                oldBtn.setBackgroundDrawable(startEdgeDrawable);
            } else {
                oldBtn.setBackgroundDrawable(endEdgeDrawable);
            }

            if (currentIndex == 0) {
                newBtn.setBackgroundDrawable(soloStartDrawable);
            } else {
                newBtn.setBackgroundDrawable(soloEndDrawable);
            }
        } else {
            // With three or more buttons, the first and last positions use edge shapes and the
            // rest use the square center shape. The old button gets an unchosen background and the
            // new one a solo background.
            if (oldIndex == 0) {
                oldBtn.setBackgroundDrawable(startEdgeDrawable);
            } else {
                if (oldIndex == size - 1) {
                    oldBtn.setBackgroundDrawable(endEdgeDrawable);
                } else {
                    oldBtn.setBackgroundDrawable(centerDrawable);
                }
            }

            if (currentIndex == 0) {
                newBtn.setBackgroundDrawable(soloStartDrawable);
            } else {
                if (currentIndex == size - 1) {
                    newBtn.setBackgroundDrawable(soloEndDrawable);
                } else {
                    newBtn.setBackgroundDrawable(soloCenterDrawable);
                }
            }
        }
        oldBtn.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        newBtn.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // The index is updated last, so the click handler reads the new position. If oldIndex
        // equals currentIndex, the same button is styled unchosen and then chosen, so it ends
        // chosen.
        selectedIndex = currentIndex;
    }

    private void buildStateDrawables(int normalStartColor, int normalEndColor,
            int pressedStartColor, int pressedEndColor,
            int selectedStartColor, int selectedEndColor,
            float radius, int strokeColor, int strokeWidth) {

        // Each radii array gives x and y for the top-left, top-right, bottom-right and bottom-left
        // corners in that order. So start rounds only the left corners, end only the right ones,
        // and center none.
        float[] startRadii = { radius, radius, 0, 0, 0, 0, radius, radius };
        float[] endRadii = { 0, 0, radius, radius, radius, radius, 0, 0 };
        float[] centerRadii = { 0, 0, 0, 0, 0, 0, 0, 0 };

        // Nine gradients: normal, pressed and selected colors, each in start, end and center
        // shapes. They are separate objects because each has its own corner radii.
        GradientDrawable normalStartDrawable = createGradientDrawable(normalStartColor, normalEndColor, strokeWidth, strokeColor);
        normalStartDrawable.setCornerRadii(startRadii);
        GradientDrawable pressedStartDrawable = createGradientDrawable(pressedStartColor, pressedEndColor, strokeWidth, strokeColor);
        pressedStartDrawable.setCornerRadii(startRadii);
        GradientDrawable selectedStartDrawable = createGradientDrawable(selectedStartColor, selectedEndColor, strokeWidth, strokeColor);
        selectedStartDrawable.setCornerRadii(startRadii);

        GradientDrawable normalEndDrawable = createGradientDrawable(normalStartColor, normalEndColor, strokeWidth, strokeColor);
        normalEndDrawable.setCornerRadii(endRadii);
        GradientDrawable pressedEndDrawable = createGradientDrawable(pressedStartColor, pressedEndColor, strokeWidth, strokeColor);
        pressedEndDrawable.setCornerRadii(endRadii);
        GradientDrawable selectedEndDrawable = createGradientDrawable(selectedStartColor, selectedEndColor, strokeWidth, strokeColor);
        selectedEndDrawable.setCornerRadii(endRadii);

        GradientDrawable normalCenterDrawable = createGradientDrawable(normalStartColor, normalEndColor, strokeWidth, strokeColor);
        normalCenterDrawable.setCornerRadii(centerRadii);
        GradientDrawable pressedCenterDrawable = createGradientDrawable(pressedStartColor, pressedEndColor, strokeWidth, strokeColor);
        pressedCenterDrawable.setCornerRadii(centerRadii);
        GradientDrawable selectedCenterDrawable = createGradientDrawable(selectedStartColor, selectedEndColor, strokeWidth, strokeColor);
        selectedCenterDrawable.setCornerRadii(centerRadii);

        // A StateListDrawable uses the first entry whose states all match, so the focused and
        // pressed sets are added before the idle ones. Otherwise an enabled button that is pressed
        // would match the plain enabled entry first.
        List<int[]> pressedSelectedStates = new ArrayList<int[]>();
        pressedSelectedStates.add(new int[] {android.R.attr.state_focused, android.R.attr.state_enabled});
        pressedSelectedStates.add(new int[] {android.R.attr.state_focused, android.R.attr.state_selected, android.R.attr.state_enabled});
        pressedSelectedStates.add(new int[] {android.R.attr.state_pressed});

        List<int[]> normalStates = new ArrayList<int[]>();
        normalStates.add(new int[] {android.R.attr.state_enabled});
        normalStates.add(new int[] {android.R.attr.state_selected, android.R.attr.state_enabled});

        startEdgeDrawable = new StateListDrawable();
        endEdgeDrawable = new StateListDrawable();
        centerDrawable = new StateListDrawable();

        soloStartDrawable = new StateListDrawable();
        soloEndDrawable = new StateListDrawable();
        soloCenterDrawable = new StateListDrawable();

        for (int[] statePressedSelected : pressedSelectedStates) {
            startEdgeDrawable.addState(statePressedSelected, selectedStartDrawable);
            endEdgeDrawable.addState(statePressedSelected, selectedEndDrawable);
            centerDrawable.addState(statePressedSelected, selectedCenterDrawable);

            soloStartDrawable.addState(statePressedSelected, selectedStartDrawable);
            soloEndDrawable.addState(statePressedSelected, selectedEndDrawable);
            soloCenterDrawable.addState(statePressedSelected, selectedCenterDrawable);
        }
        for (int[] stateNormal : normalStates) {
            startEdgeDrawable.addState(stateNormal, normalStartDrawable);
            endEdgeDrawable.addState(stateNormal, normalEndDrawable);
            centerDrawable.addState(stateNormal, normalCenterDrawable);

            // The solo backgrounds differ from the others only here: when idle they show the
            // pressed colors, which marks the chosen segment.
            soloStartDrawable.addState(stateNormal, pressedStartDrawable);
            soloEndDrawable.addState(stateNormal, pressedEndDrawable);
            soloCenterDrawable.addState(stateNormal, pressedCenterDrawable);
        }
    }

    private void addButtons(String[] segments){
        for (int index = 0; index < segments.length; index++) {
            Button button = new Button(getContext());
            button.setText(segments[index]);
            button.setTag(new Integer(index));
            button.setOnClickListener(onButtonClickListener);

            if (textAppearanceResId != -1) {
                button.setTextAppearance(getContext(), textAppearanceResId);
            }

            if (segments.length == 1) {
                break;
            } else if (segments.length == 2) {
                if (index == 0) {
                    button.setBackgroundDrawable(soloStartDrawable);
                }  else {
                    button.setBackgroundDrawable(endEdgeDrawable);
                }
            } else {
                // With three or more segments, the first is chosen, the last gets the end edge and
                // the middle ones get the center shape.
                if (index == 0) {
                    button.setBackgroundDrawable(soloStartDrawable);
                } else {
                    if (index == segments.length - 1) {
                        button.setBackgroundDrawable(endEdgeDrawable);
                    } else {
                        button.setBackgroundDrawable(centerDrawable);
                    }
                }
            }

            // Width 0 with weight 1 gives every segment an equal share of the row's width.
            this.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            button.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    /**
     * Appends one button per argument after any buttons already present.
     */
    public final void setSegments(String... segments) {
        addButtons(segments);
    }

    /**
     * Overloads View.setOnClickListener with a different parameter type, so it stores the segment
     * listener and leaves the view's own click handler unchanged.
     */
    public void setOnClickListener(OnSegmentSelectedListener listener) {
        clickListener = listener;
    }

    /**
     * Changes the chosen segment without notifying the listener. The index must be a valid child
     * position, because selectButton calls methods on the child at that index.
     */
    public void setPushedButtonIndex(int index) {
        selectButton(selectedIndex, index);
    }

    public interface OnSegmentSelectedListener {
        public void onSegmentSelected(int index);
    }
}
