/*
 * Draws a black anti-aliased rounded outline 2 pixels inside its bounds, with the cache's shadow
 * offset as its corner radius.
 */
package com.brivavan.revisited.render.element;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.brivavan.revisited.render.BitmapCache;
import com.brivavan.revisited.util.RoundRectPainter;

public class OutlineElement extends RenderElement {
	public OutlineElement(Rect bounds){
		super(bounds);
	}

	@Override
	public void draw(Canvas canvas, BitmapCache cache, Resources resources) {
		float sh = cache.getShadowOffset();
		RectF dest = new RectF(bounds.left + 2, bounds.top + 2, bounds.left + bounds.width() - 2, bounds.top + bounds.height() - 2);
		// blackStrokePaint has a stroke width of 2 centered on the rectangle's edge, so the line
		// covers 1 to 3 pixels inside the bounds.
		RoundRectPainter.drawRoundedRect(canvas, dest, sh, sh, blackStrokePaint);
	}
}
