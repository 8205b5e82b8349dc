/*
 * Draws a white rounded card 2 pixels inside its bounds, using the cache's shadow offset as the
 * corner radius. When offset is set, a translucent black shadow strip is drawn below the card
 * first.
 */
package com.brivavan.revisited.render.element;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.brivavan.revisited.render.BitmapCache;
import com.brivavan.revisited.util.RoundRectPainter;

public class RoundedFrameElement extends RenderElement{
	private int offset;
	
	public RoundedFrameElement(Rect bounds){
		super(bounds);
		offset = 0;
	}
	
	public RoundedFrameElement(Rect bounds, int offset){
		this(bounds);
		this.offset = offset;
	}

	@Override
	public void draw(Canvas canvas, BitmapCache cache, Resources resources) {
		float sh = cache.getShadowOffset();

		// An offset of zero or less skips the shadow.
		if(offset > 0){
			// With height 100 and offset 5, the strip first spans 90 to 98 from the top and is
			// then shifted to 95 to 103. Only 98 to 103 shows below the white card, which ends at
			// 98.
			RectF shadow = new RectF(bounds.left + 2, bounds.top + bounds.height() - offset - offset, bounds.left + bounds.width() - 2, bounds.top + bounds.height() - 2);
			shadow.offset(0, offset);

			RoundRectPainter.drawRoundedRect(canvas, shadow, sh, sh, shadowPaint);
		}

		RectF dest = new RectF(bounds.left + 2, bounds.top + 2, bounds.left + bounds.width() - 2, bounds.top + bounds.height() - 2);
		RoundRectPainter.drawRoundedRect(canvas, dest, sh, sh, whitePaint);
	}
}
