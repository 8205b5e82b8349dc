package com.brivavan.revisited.render.element;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.brivavan.revisited.render.BitmapCache;
import com.brivavan.revisited.render.BitmapSet;

public class CenteredImageElement extends RenderElement {
	private Bitmap centerImage = null;
	
	// card sets for the backing card drawn behind the image
	private BitmapSet[] cardSet = null;
	
	// reused to set up src and dst rectangles
	private Rect srcRect = new Rect(), dstRect = new Rect();
	
	/**
	 * Leaves the image null; setImage must be called before draw, which reads its size.
	 */
	public CenteredImageElement(Rect bounds, BitmapSet[] cardSet) {
		this(bounds, null, cardSet);
	}

	public CenteredImageElement(Rect bounds, Bitmap bitmap, BitmapSet[] cardSet) {
		super(bounds);
		this.centerImage = bitmap;
		this.cardSet = cardSet;
	}

	@Override
	public void draw(Canvas canvas, BitmapCache cache, Resources resources) {
		int cx = bounds.width() / 2, cy = bounds.height() / 2;
		// The image is centred at natural size: 100x80 bounds at 0,0 and a 40x20 image give left
		// 30, top 30.
		int left = cx - centerImage.getWidth() / 2 + bounds.left, top = cy - centerImage.getHeight() / 2 + bounds.top;
		
		// determine size for backing card of the centered image
		int minDim = cache.getScaledOffset(bounds.width(), bounds.height());
		BitmapSet cards = BitmapSet.getLargest(cardSet);
		Bitmap cardBack = cards.getBitmapDrawable(0, resources).getBitmap();
		
		// grab scaled version of card backing
		int cardLeft = cx - minDim / 2 + bounds.left, cardTop = cy - minDim / 2 + bounds.top;
		srcRect.set(0, 0, cardBack.getWidth(), cardBack.getHeight());
		// The backing card is a minDim square on the same centre, drawn first so the image sits on
		// top.
		dstRect.set(cardLeft, cardTop, cardLeft + minDim, cardTop + minDim);
		
		canvas.drawBitmap(cardBack, srcRect, dstRect, null);
		canvas.drawBitmap(centerImage, left, top, null);
	}
	
	public void setImage(Bitmap bitmap) {
		centerImage = bitmap;
	}
}
