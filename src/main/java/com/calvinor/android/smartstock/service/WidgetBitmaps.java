/*
 * Draws small solid and rounded-corner bitmaps for widget and tab backgrounds, with sizes given in
 * dp and converted to pixels through the context's display density. createCornerBitmap returns a
 * 10 dp square with one rounded left corner, createColorBitmap a 2 dp solid square, and
 * createTabBackground a strip as wide as the screen with a rounded top, a rounded bottom or no
 * corners.
 */
package com.calvinor.android.smartstock.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Display;
import android.view.WindowManager;

public final class WidgetBitmaps {

	/**
	 * Heights in dp for tab types 0, 1 and 2; cornerRadius also sets the size of the corner arcs'
	 * bounding boxes.
	 */
	private final int tabHeight = 35;
	private final int fullHeight = 1000;
	private final int cornerRadius = 12;

	Context context;

	public WidgetBitmaps(Context context) {
		this.context = context;
	}

	/**
	 * Rounds to the nearest pixel: 10 dp at density 1.5 gives (int)(15.5) = 15, and 12 dp at
	 * density 2.0 gives 24.
	 */
	private int toPixels(int d) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (d * scale + 0.5f);
	}

	public Bitmap createColorBitmap(int color) {

		int height = toPixels(2);
		int width = toPixels(2);

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		canvas.drawColor(color);

		return bitmap;
	}

	/**
	 * 选项卡背景：type 0 上方圆角，1 整块矩形，2 下方圆角
	 */
	public Bitmap createTabBackground(int color, int type) {
		// A type other than 0, 1 or 2 leaves height at 0, and Bitmap.createBitmap rejects a zero
		// height.
		int height = 0;

		if (type == 0) {
			height = tabHeight;
		} else if (type == 1) {
			height = fullHeight;
		} else if (type == 2) {
			height = cornerRadius;
		}

		int radius = toPixels(cornerRadius);
		height = toPixels(height);

		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The full display width in pixels less a 12 dp margin.
		int width = display.getWidth() - toPixels(12);
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);

		// For type 0, the path with arcs in the top corners fills the first radius rows, and the
		// rectangle then fills from radius to the bottom. Each arc's oval is radius wide, so the
		// visible curve has half that radius.
		if (type == 0) {
			Path path = new Path();
			path.moveTo(radius, 0);
			path.lineTo(width - radius, 0);
			path.arcTo(new RectF(width - radius, 0, width, radius), 270, 90);
			path.lineTo(width, radius);
			path.lineTo(0, radius);
			path.arcTo(new RectF(0, 0, radius, radius), 180, 90);
			path.close();
			canvas.drawPath(path, paint);

			Rect rect = new Rect(0, radius, width, height);
			canvas.drawRect(rect, paint);
		}

		// Type 2 draws only the rounded strip, cornerRadius tall, with the arcs turned toward the
		// lower corners.
		if (type == 2) {
			Path path = new Path();
			path.moveTo(width, 0);
			path.arcTo(new RectF(width - radius, 0, width, radius), 0, 90);
			path.lineTo(width - radius, radius);
			path.lineTo(radius, radius);
			path.arcTo(new RectF(0, 0, radius, radius), 90, 90);
			path.lineTo(0, 0);
			path.close();
			canvas.drawPath(path, paint);
		}

		// The rectangle reaches past the bitmap and is clipped, so the whole bitmap gets filled.
		if (type == 1) {
			Rect rect = new Rect(0, 0, width, 10000);
			canvas.drawRect(rect, paint);
		}

		return bitmap;
	}

	public Bitmap createCornerBitmap(int color, boolean corner) {

		// The arc's oval spans the whole bitmap, so the rounded corner's radius is half the side,
		// 5 dp.
		int height = toPixels(10);
		int width = toPixels(10);

		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(color);

		// false starts at the bottom-left and arcs from the left edge's middle to the top edge's
		// middle, then fills to the right and bottom, which rounds the top-left corner. true arcs
		// from the bottom edge's middle to the left edge's middle, which rounds the bottom-left
		// corner.
		if (!corner) {
			Path path = new Path();
			path.moveTo(0, height);
			path.arcTo(new RectF(0, 0, width, height), 180, 90);
			path.lineTo(width, 0);
			path.lineTo(width, height);
			path.lineTo(0, height);
			path.close();
			canvas.drawPath(path, paint);
		} else {
			Path path = new Path();
			path.moveTo(width, height);
			path.arcTo(new RectF(0, 0, width, height), 90, 90);
			path.lineTo(0, 0);
			path.lineTo(width, 0);
			path.lineTo(width, height);
			path.close();
			canvas.drawPath(path, paint);
		}

		return bitmap;
	}

}
