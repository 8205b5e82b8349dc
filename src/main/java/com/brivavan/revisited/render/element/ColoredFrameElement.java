/*
 * Draws a frame as three rounded rectangles, each with the cache's shadow offset as its corner
 * radius. First comes a fill in the given color, then a white border one pixel further in, then a
 * black outline on top.
 */
package com.brivavan.revisited.render.element;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.brivavan.revisited.render.BitmapCache;
import com.brivavan.revisited.util.RoundRectPainter;

public class ColoredFrameElement extends RenderElement{
	private int fillColor;

	public ColoredFrameElement(Rect bounds, int color){
		super(bounds);
		fillColor = color;
	}

	@Override
	public void draw(Canvas canvas, BitmapCache cache, Resources resources) {
		float sh = cache.getShadowOffset();

		// These coordinates start at 2, not at bounds.left and bounds.top. The frame therefore
		// sits 2 pixels in from the edges of a bounds-sized area at the canvas origin.
		RectF rect = new RectF(2, 2, bounds.width() - 2, bounds.height() - 2);
		RectF shrunken = new RectF(rect.left + 1, rect.top + 1, rect.right - 1, rect.bottom - 1);

		// faintPaint is a shared static paint. setColor also replaces its alpha with the color's
		// own, and this color stays on the paint for any later user.
		faintPaint.setColor(fillColor);
		RoundRectPainter.drawRoundedRect(canvas, rect, sh, sh, faintPaint);
		RoundRectPainter.drawRoundedRect(canvas, shrunken, sh, sh, borderPaint);
		RoundRectPainter.drawRoundedRect(canvas, rect, sh, sh, blackStrokePaint);
	}
}
