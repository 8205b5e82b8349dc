/*
 * Draws a translucent highlight in a chosen color as three nested rounded rectangles, each one
 * pixel smaller than the last. Because the fills overlap, the middle is covered three times and
 * shows more strongly than the rim.
 */
package com.brivavan.revisited.render.element;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.brivavan.revisited.render.BitmapCache;
import com.brivavan.revisited.util.RoundRectPainter;

public class HighlightElement extends RenderElement {
	public static final int INSET = 3;

	private int color;
	private RectF rect;
	
	/**
	 * color starts at 0. Since draw still forces alpha to 50, the highlight shows as translucent
	 * black until setColor is called.
	 */
	public HighlightElement(Rect bounds){
		super(bounds);
		rect = new RectF();
	}

	@Override
	public void draw(Canvas canvas, BitmapCache cache, Resources resources) {
		float sh = cache.getShadowOffset();
		
		highlightPaint.setColor(color);
		// setColor on the line above resets alpha, so DEFAULT_ALPHA (50) must be applied after it
		// on this shared paint.
		highlightPaint.setAlpha(DEFAULT_ALPHA);

		// Each edge reaches INSET (3) beyond bounds and then comes back in by the base inset. With
		// bounds 100 wide the inset is 10, so each edge ends 7 pixels inside bounds.
		rect.set(bounds.left - INSET + inset,
				bounds.top - INSET + inset,
				bounds.right + INSET - inset,
				bounds.bottom + INSET - inset);

		// three nested rounded rects, each shrunk by one pixel
		RoundRectPainter.drawRoundedRect(canvas, rect, sh, sh, highlightPaint);
		rect.left += 1; rect.top += 1; rect.right -= 1; rect.bottom -= 1;
		RoundRectPainter.drawRoundedRect(canvas, rect, sh, sh, highlightPaint);
		rect.left += 1; rect.top += 1; rect.right -= 1; rect.bottom -= 1;
		RoundRectPainter.drawRoundedRect(canvas, rect, sh, sh, highlightPaint);
	}
	
	public void setColor(int color){
		this.color = color;
	}
	
	public HighlightElement(Rect bounds, int color){
		super(bounds);
		rect = new RectF();
		this.color = color;
	}
}
