/*
 * Draws a text centred in its bounds over a square glow image. The glow comes from the largest of
 * the given glow sets, scaled to a square whose side comes from cache.getScaledOffset and centred
 * on the bounds. setText replaces the string and the alpha of this element's own paint; draw then
 * puts the text's baseline so that the glyphs sit centred on the same point.
 */
package com.brivavan.revisited.render.element;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.brivavan.revisited.render.BitmapCache;
import com.brivavan.revisited.render.BitmapSet;

/**
 * A short text, such as a pile's card count, centred in its bounds on an outer-glow backing.
 */
public class TextElement extends RenderElement {
	private String text = "";
	
	// glow sets for the backing drawn behind the text
	private BitmapSet[] glowSet;
	
	// a copy, so the alpha set here does not reach the shared label paint
	private Paint textPaint = new Paint(labelPaint);
	
	// reused to set up src and dst rectangles
	private Rect srcRect = new Rect(), dstRect = new Rect();
	
	public TextElement(Rect bounds, BitmapSet[] glowSet) {
		super(bounds);
		this.glowSet = glowSet;
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void draw(Canvas canvas, BitmapCache cache, Resources resources) {
		int cx = bounds.centerX(), cy = bounds.centerY();
		
		// the backing is sized and placed like the one of CenteredImageElement
		int minDim = cache.getScaledOffset(bounds.width(), bounds.height());
		// The first bitmap of the largest set is scaled down into the square, so the glow stays
		// sharp at every size.
		Bitmap glow = BitmapSet.getLargest(glowSet).getBitmapDrawable(0, resources).getBitmap();
		srcRect.set(0, 0, glow.getWidth(), glow.getHeight());
		int left = cx - minDim / 2, top = cy - minDim / 2;
		dstRect.set(left, top, left + minDim, top + minDim);
		canvas.drawBitmap(glow, srcRect, dstRect, null);
		
		// the baseline is placed so the text is centred vertically
		canvas.drawText(text, cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
	}
	
	public void setText(String text, int alpha) {
		this.text = text;
		textPaint.setAlpha(alpha);
	}
}
