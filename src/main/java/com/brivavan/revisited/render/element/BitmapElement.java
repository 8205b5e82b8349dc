/*
 * Draws one bitmap at the top-left of its bounds, unscaled, with the paint supplied at
 * construction.
 */
package com.brivavan.revisited.render.element;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.brivavan.revisited.render.BitmapCache;

public class BitmapElement extends RenderElement {
	private Bitmap bitmap;
	private Paint paint;

	public BitmapElement(Rect bounds, Bitmap bitmap, Paint paint) {
		super(bounds);
		this.bitmap = bitmap;
		this.paint = paint;
	}

	@Override
	public void draw(Canvas canvas, BitmapCache cache, Resources resources) {
		// Only the left and top of bounds are used, so a bitmap larger than bounds draws past the
		// right and bottom edges.
		canvas.drawBitmap(bitmap, bounds.left, bounds.top, paint);
	}
}
