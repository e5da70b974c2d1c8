/*
 * Reorders list rows by dragging. onInterceptTouchEvent starts a drag when ACTION_DOWN lands on a
 * row's grabber: it records the position, snapshots the row as a bitmap and takes over the
 * gesture. onTouchEvent then moves the snapshot, scrolls near the edges and on release calls the
 * DropListener, and dispatchDraw paints the snapshot over the rows. dragFrom is -1 whenever no
 * drag is running.
 */
package com.calvinor.android.smartstock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView whose rows are dragged to reorder them. A drag starts when a row is pressed on its
 * grabber view (the id given by the grabber attribute; the whole row when none is given). While it
 * lasts a copy of the row follows the finger, and on release the DropListener gets the row's old
 * and new position.
 */
public class TouchListView extends ListView {

	public interface DropListener {
		/**
		 * Both positions count data rows only; header views are already subtracted.
		 */
		void drop(int from, int to);
	}

	private DropListener dropListener;
	/**
	 * -1 means no grabber attribute, so the whole row starts a drag.
	 */
	private int grabberId = -1;

	private int dragFrom = -1;
	private int dragY;
	/**
	 * Distance from the row's top to the finger, so the snapshot keeps the finger where the row
	 * was pressed.
	 */
	private int touchOffset;
	private Bitmap dragBitmap;
	private final Paint dragPaint = new Paint();

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView, 0, 0);
		grabberId = a.getResourceId(R.styleable.TouchListView_grabber, -1);
		a.recycle();

		// Alpha 160 of 255 draws the dragged copy translucent over the rows below.
		dragPaint.setAlpha(160);
	}

	public final void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Without a listener there is nowhere to deliver the drop, so plain list behaviour is
		// kept.
		if (dropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// getChildAt counts visible children, so the adapter position is offset by the
				// first visible one.
				View row = getChildAt(position - getFirstVisiblePosition());
				View grabber = grabberId == -1 ? row : row.findViewById(grabberId);
				if (grabber != null) {
					// Starts in the grabber's own coordinates; the next two steps move it into the
					// list's.
					Rect r = new Rect(0, 0, grabber.getWidth(), grabber.getHeight());
					if (grabber != row) {
						((ViewGroup) row).offsetDescendantRectToMyCoords(grabber, r);
					}
					// Row coordinates become list coordinates by adding the row's offset in the
					// list.
					r.offset(row.getLeft(), row.getTop());
					if (r.contains(x, y)) {
						dragFrom = position;
						dragY = y;
						touchOffset = y - row.getTop();
						// createBitmap rejects a zero width or height, so a row not yet laid out
						// still gets a 1-pixel bitmap.
						dragBitmap = Bitmap.createBitmap(Math.max(row.getWidth(), 1), Math.max(row.getHeight(), 1),
							Bitmap.Config.ARGB_8888);
						row.draw(new Canvas(dragBitmap));
						invalidate();
						// Intercepting sends the rest of the gesture to this list's onTouchEvent
						// instead of the row's children.
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no drag running, touches behave as in a normal ListView.
		if (dragFrom == -1) {
			return super.onTouchEvent(ev);
		}

		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragY = (int) ev.getY();
			// Near the top or bottom edge the list scrolls, so a row can travel beyond the screen.
			int edge = getHeight() / 8;
			if (dragY < edge) {
				smoothScrollBy(-edge, 50);
			} else if (dragY > getHeight() - edge) {
				smoothScrollBy(edge, 50);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			dragY = (int) ev.getY();
			// The horizontal middle finds the row under the finger even if the finger drifted
			// sideways.
			int to = pointToPosition(getWidth() / 2, dragY);
			if (to == INVALID_POSITION) {
				// Released above the list means the first visible row; below it, the last.
				to = dragY < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
			}
			int from = dragFrom;
			stopDrag();
			int headers = getHeaderViewsCount();
			// Positions include headers; a drop on a header or footer or back on itself is
			// ignored. Example: with one header, from 3 to 5 reports drop(2, 4).
			if (to != from && to >= headers && to < getCount() - getFooterViewsCount()) {
				dropListener.drop(from - headers, to - headers);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		default:
			break;
		}
		// Consumes every event of a drag, including ACTION_DOWN, so the list keeps receiving the
		// gesture.
		return true;
	}

	private void stopDrag() {
		dragFrom = -1;
		// Dropping the bitmap also stops dispatchDraw from painting it.
		dragBitmap = null;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			// Drawn after the children so the copy floats above them, at x 0 and at the finger's
			// height less touchOffset.
			canvas.drawBitmap(dragBitmap, 0, dragY - touchOffset, dragPaint);
		}
	}
}
