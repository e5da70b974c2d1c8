/*
 * Rules a line under each text line of an editable text field. For each line, getLineBounds fills
 * a shared Rect and returns the baseline, and a stroke is drawn one pixel below it across the
 * line's width before the normal text drawing runs on top.
 */
package com.calvinor.android.smartstock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class LinedEditText extends EditText {
    /**
     * Reused on every draw so onDraw allocates nothing.
     */
    private Rect mRect;
    private Paint mPaint;

    // we need this constructor for LayoutInflater  
    public LinedEditText(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        
        mRect = new Rect();  
        mPaint = new Paint();  
        mPaint.setStyle(Paint.Style.STROKE);  
        mPaint.setColor(0x800000FF);  
    }  
    
    @Override  
    protected void onDraw(Canvas canvas) {  

        int count = getLineCount();  

        Rect r = mRect;  
        Paint paint = mPaint;  
        for (int i = 0; i < count; i++) {  
            int baseline = getLineBounds(i, r);   
            canvas.drawLine(r.left, baseline + 1, r.right, baseline + 1, paint);  
        }  
        super.onDraw(canvas);  
    }  
}
