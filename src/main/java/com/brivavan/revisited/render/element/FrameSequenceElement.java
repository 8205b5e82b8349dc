/*
 * Draws one bitmap from an array of frames at the top-left of its bounds. setFrame chooses which
 * frame the next draw uses.
 */
package com.brivavan.revisited.render.element;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.brivavan.revisited.render.BitmapCache;

public class FrameSequenceElement extends RenderElement {
	private int frameIndex = 0;
	private Bitmap[] frames;
	
	public FrameSequenceElement(Rect bounds, Bitmap[] frames) {
		super(bounds);
		this.frames = frames;
	}

	@Override
	public void draw(Canvas canvas, BitmapCache cache, Resources resources) {
		canvas.drawBitmap(frames[frameIndex], bounds.left, bounds.top, null);
	}
	
	/**
	 * The index is not checked, so it must lie within the frames array when draw runs.
	 */
	public void setFrame(int index){
		frameIndex = index;
	}
}
