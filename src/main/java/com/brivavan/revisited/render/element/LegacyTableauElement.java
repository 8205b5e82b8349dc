package com.brivavan.revisited.render.element;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.brivavan.revisited.render.BitmapCache;
import com.brivavan.revisited.render.BitmapSet;
import com.brivavan.revisited.render.CardLayoutTables;
import com.brivavan.revisited.util.BitmapScaler;

/**
 * Tableau drawn with bitmaps: corner cards and suit bitmaps in two corners, and either
 * centered pips or an overlay bitmap in the middle.
 */

@Deprecated
public class LegacyTableauElement extends TableauElement {
    /** Factor for the size of the suit bitmaps relative to the corner cards */
    private static final float SECOND_SIZE_RATIO = .7f;

    /** Factor of the height used as default card size */
    private static final float CARD_SIZE_RATIO = .18f;

	// changing translation of card, reused to avoid allocations
    private Matrix translateMatrix = new Matrix(), rotateMatrix = new Matrix();

	// paint for tinting the corner cards
	private Paint cardPaint = new Paint();

	public LegacyTableauElement(Rect bounds, int suit, int layout, BitmapSet[] stackCards, BitmapSet[] sourceCards,
                                Bitmap overlayBitmap, boolean compact, boolean reversed, int cardSize, boolean locked) {
        super(bounds, suit, layout, stackCards, sourceCards, overlayBitmap,
                compact, reversed, cardSize, locked);
	}

	/** Draws a bitmap rotated by 180.
	 * @param src The bitmap to be drawn
	 * @param x The x translation applied after rotating
	 * @param y The y translation applied after rotating
	 * @param cardPaint A paint for color filtering the bitmap before drawing
	 * @param canvas The canvas to draw the rotated image onto
	 * */
	private void drawRotated(Bitmap src, int x, int y, Paint cardPaint, Canvas canvas) {
		// Rotate, then translate: the result spans (x - w, y - h) to (x, y), so (x, y) is the
		// bitmap's bottom-right corner.
		rotateMatrix.setRotate(180);
		rotateMatrix.postTranslate(x, y);
		canvas.drawBitmap(src, rotateMatrix, cardPaint);
	}

	/** Draws the pips of a layout within a rectangle; pips in the lower half use the flipped bitmap.
	 * @param canvas The canvas to draw the icon onto
	 * @param layoutIdx Identifies which predetermined layout from {@link com.brivavan.revisited.render.CardLayoutTables} is currently in use
	 * @param inset The bounding rect to draw the icon within
	 * @param pipBitmap The bitmap for the pips
	 * @param pipBitmapFlipped The reversed version of the above bitmap
	 * */
	private void drawPips(Canvas canvas, int layoutIdx, Rect inset, Bitmap pipBitmap, Bitmap pipBitmapFlipped) {
		int pw = pipBitmap.getWidth(), pw2 = pw / 2;
		int ph = pipBitmap.getHeight(), ph2 = ph / 2;

		// Shrinking by half a pip lets fractions 0..1 place pip centres with the whole pip inside;
		// width 100 and pip 20 put x 0.5 at 40..60.
		Rect adjusted = new Rect(
			inset.left + pw2, inset.top + ph2,
			inset.right - pw2, inset.bottom - ph2);

		// layoutIdx must be a valid index into PIP_POSITIONS.
		for(PointF point: CardLayoutTables.PIP_POSITIONS[layoutIdx]){
			int x = (int)(adjusted.width() * point.x);
			int y = (int)(adjusted.height() * point.y);

			x += adjusted.left - pw2;
			y += adjusted.top - ph2;

			drawOutline(x, y, x + pw, y + ph, canvas);

			// A point at exactly 0.5 counts as the upper half.
			if(point.y > 0.5f){
				canvas.drawBitmap(pipBitmapFlipped, x, y, null);
			}
			else{
				canvas.drawBitmap(pipBitmap, x, y, null);
			}
		}
	}

    @Override
	public void draw(Canvas canvas, BitmapCache cache, Resources resources) {
		// cardSize -1 is replaced on the first draw and kept, so later height changes do not
		// resize it; height 200 gives 36, corners 28, suits 19.
		int cardHeight = bounds.height();

        // derive the card size from the height if not set
        if(cardSize == -1)
            cardSize = (int)(cardHeight * CARD_SIZE_RATIO);

        // size of the corner tableau decks
        int cornerSize = (int)(cardSize * .8f);
		BitmapSet cornerSet = BitmapSet.selectFitting(cornerSize, cornerSize, sourceCards);

        // size of the stack cards for the deck
        int suitSize = (int)(cornerSize * SECOND_SIZE_RATIO);
		BitmapSet suitSet = BitmapSet.selectFitting(suitSize, suitSize, stackCards);

		BitmapDrawable cornerDrawable = cornerSet.getBitmapDrawable(layout, resources);
		BitmapDrawable suiteBitmap = suitSet.getBitmapDrawable(suit, resources);
		// suit + 4 selects the image drawn in the bottom-right and lower-half positions.
		BitmapDrawable suiteBitmapFlipped = suitSet.getBitmapDrawable(suit + 4, resources);

		// manual adjustments for better alignment
		int inset = layout != 9 ? 6 : 4;

		// tint the corner cards red for suits 0 and 2
		if(suit == 2 || suit == 0)
			cardPaint.setColorFilter(new LightingColorFilter(Color.WHITE, Color.RED));
		else {
			// cardPaint is reused across draws, so a red tint from an earlier draw must be cleared
			// here. The tint keeps each colour and adds full red.
			cardPaint.setColorFilter(null);
		}

		// grab the actual bitmaps from the corner drawables
		Bitmap cornerBitmap = cornerDrawable.getBitmap();
		Bitmap suitBitmap = suiteBitmap.getBitmap();
		Bitmap suitBitmapFlipped = suiteBitmapFlipped.getBitmap();

		// cache height of corner tableau for reuse
		int cornerHeight = cornerBitmap.getHeight();

		// draw card corners to top left and bottom right
		translateMatrix.setTranslate(bounds.left + inset, bounds.top + 4);
		// This uses the local inset (6, or 4 for layout 9), which hides the field. Only the corner
		// cards take cardPaint's tint; the suit bitmaps are drawn without a paint.
		canvas.drawBitmap(cornerBitmap, translateMatrix, cardPaint);

		// place the suit bitmap below the corner card, or beside it when there is an overlay
		int dt = (int)(suitSet.getWidth() * 0.8f);
		// suitInset is about a fifth of the suit width (width 20 gives 4), pulling the suit that
		// far into the corner card.
		int suitInset = suitSet.getWidth() - dt;
		int suitLeft, suitTop;

		if(overlayBitmap == null){
			suitLeft = inset - suitInset + 2;
			suitTop = cornerHeight + 4 - suitInset;

            // 2-pixel bias for layout 10
            if(layout == 10)
                suitTop += 2;
		}
		else{
			suitLeft = inset + cornerBitmap.getWidth();
			suitTop = 4;
		}

		canvas.drawBitmap(suitBitmap, bounds.left + suitLeft, bounds.top + suitTop, null);
		
		// Passing the right and bottom edges places the rotated corner as a mirror of the top-left
		// one.
		drawRotated(cornerBitmap, bounds.right - inset, bounds.bottom - 4, cardPaint, canvas);
		// The flipped suit's bottom-right corner sits suitLeft and suitTop in from the
		// bottom-right edge, mirroring the upright suit.
		canvas.drawBitmap(suitBitmapFlipped, bounds.right - suitLeft - suitBitmapFlipped.getWidth(), bounds.bottom - suitTop - suitBitmapFlipped.getHeight(), null);

		Rect shadow;

		// inner area between the corners
		if(overlayBitmap == null){
			dt = cornerSet.getWidth();
			// Vertical margin is a third of the corner height plus 4: cornerHeight 26 gives 10,
			// and a shift up of 6 unless compact.
			int dt2 = (cornerHeight + 4) / 3;
			shadow = new Rect(bounds.left + dt, bounds.top + dt2, bounds.right - dt, bounds.bottom - dt2);

            // shift up unless compact
			if(!compact)
				shadow.offset(0, -cornerHeight / 4);
		}
		else{
			// computeInset() follows the field's rule (width / 10, at least 2), not the local
			// inset; width 120 gives 14.
			int loff = computeInset() + 2;
			int k = cornerSet.getHeight() + 4;
			shadow = new Rect(bounds.left + loff, bounds.top + k, bounds.right - loff, bounds.bottom - k);
		}

		drawOutline(shadow.left, shadow.top, shadow.right, shadow.bottom, canvas);

		// pip size from the inner area
		dt = (int)(shadow.width() * 1.25f) / 3;
		// Pip target sizes: a 60x80 inner area gives 25 by 25.
		int dt2 = (int)(shadow.height() * 1.25f) / 4;

        BitmapSet suiteSet = BitmapSet.selectFitting(dt, dt2, stackCards);

		// with an overlay, draw it clipped to the inner area with a gray border
		if(overlayBitmap != null){
			Paint linePaint = new Paint();
			linePaint.setColor(Color.GRAY);
			linePaint.setStyle(Paint.Style.STROKE);

			// The border starts one pixel outside the left and top of the inner area.
			canvas.drawRect(shadow.left - 1, shadow.top - 1, shadow.right, shadow.bottom, linePaint);
			// save and restore bracket the clip so it does not limit later drawing on this canvas.
			canvas.save();
			canvas.clipRect(shadow);
			BitmapScaler.drawScaledInto(canvas, overlayBitmap, shadow);
			canvas.restore();
		}
		else{
			// layout 0 uses pips of double size
			if(layout == 0){
				dt *= 2;
                dt2 *= 2;

                suiteSet = BitmapSet.selectFitting(dt, dt2, stackCards);
			}

            // The pips reload suit images from the set chosen by inner-area size, replacing the
            // smaller corner-suit images.
            suiteBitmap = suiteSet.getBitmapDrawable(suit, resources);
            suiteBitmapFlipped = suiteSet.getBitmapDrawable(suit + 4, resources);

			suitBitmap = suiteBitmap.getBitmap();
			suitBitmapFlipped = suiteBitmapFlipped.getBitmap();

			drawPips(canvas, layout, shadow, suitBitmap, suitBitmapFlipped);
		}
	}

    /** Returns whether the bounds leave enough room for the pips */
	@Override
	public boolean canFit(){
		// mirror the computation of the inner area
		int dt = (int)(cardSize * .8f);
		// Before the first draw with cardSize -1, dt is 0 and the check uses nearly the full
		// bounds. With 200x200 and cardSize 36: l 140, t 168, pips 58 by 52.
		int l = bounds.width() - 4 - (dt * 2), t = bounds.height() - 4 - dt;

		int pipWidth = (int) (l * 1.25f) / 3;
		int pipHeight = (int) (t * 1.25f) / 4;

        // pips must be larger than 14 pixels each way
		return pipWidth > 14 && pipHeight > 14;
	}
}
