/*
 * Draws a source bitmap center-cropped to the bounds after shrinking them by the base-class inset
 * on every side. The cropped copy is built on the first draw and reused after that.
 */
package com.brivavan.revisited.render.element;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.brivavan.revisited.render.BitmapCache;
import com.brivavan.revisited.util.BitmapScaler;

public class CachedBitmapElement extends RenderElement{
	public static final int DEFAULT_OFFSET = 0;

	private Bitmap bitmap, cachedBitmap;
	
	public CachedBitmapElement(Rect bounds, Bitmap bitmap) {
		super(bounds);
		this.cachedBitmap = null;
		this.bitmap = bitmap;
	}

	@Override
	public void draw(Canvas canvas, BitmapCache cache, Resources resources) {
		int w = bounds.right - bounds.left, h = bounds.bottom - bounds.top;
		// Each edge moves in by inset. Bounds 100 pixels wide give an inset of 10, so the
		// destination is 80 pixels wide.
		Rect dest = new Rect(bounds.left + inset, bounds.top + inset, bounds.left + w - inset, bounds.top + h - inset);

		// crop the source once to the destination size and reuse it
		if(cachedBitmap == null){
			// The crop is built only once. Later changes to bounds keep the size fixed by the
			// first draw, though the copy is still drawn into the current dest.
			cachedBitmap = BitmapScaler.centerCrop(bitmap, dest.width(), dest.height(), BitmapCache.HIGH_QUALITY_CONFIG);
		}

		BitmapScaler.drawScaledInto(canvas, cachedBitmap, dest);
	}
}
