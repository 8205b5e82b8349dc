package com.brivavan.revisited.render.element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.brivavan.revisited.render.BitmapSet;

/**
 * Base class for tableau elements. Holds the card bitmap sets, the optional overlay bitmap and the
 * layout options shared by its subclasses.
 * */

public abstract class TableauElement extends RenderElement {
    /** Debug flag */
    protected static final boolean DEBUG = false;

    /** What percentage of the height we should expect the cards to occupy */
    protected static final float DEFAULT_CARD_RATIO = 0.18f;

    /** Light gray stroke paint for outlines */
    protected static final Paint grayPaint = new Paint();

    // bitmap drawn in the middle of the tableau, if set
    protected Bitmap overlayBitmap;

    // index of the current suit
    protected int suit;

    /** Index of the layout in use */
    protected int layout;

    // whether the tableau will be drawn in compact mode
    protected boolean compact;

    // whether the tableau is locked
    protected boolean locked;

    // whether the tableau is reversed
    protected boolean reversed;

    // the size of the current card, -1 to derive it from the height
    protected int cardSize;

    // Arrays of bitmap sets to draw the cards for the current deck and suit
    protected BitmapSet[] sourceCards, stackCards;

    /** Red stroke paint for outlines */
    protected static final Paint redPaint = new Paint();
    static {
        // These paints are static and shared by every tableau, so changing one here affects all
        // instances.
        grayPaint.setStyle(Paint.Style.STROKE);
        grayPaint.setStrokeWidth(1);
        grayPaint.setColor(Color.LTGRAY);

        redPaint.setStyle(Paint.Style.STROKE);
        redPaint.setStrokeWidth(1);
        redPaint.setColor(Color.RED);
    }

    /**
     * super(bounds) computes inset before any field below is set, so computeInset overrides must
     * not read them. The arrays are kept by reference. cardSize -1 asks subclasses to derive the
     * size from the height.
     */
    public TableauElement(Rect bounds, int suit, int layout, BitmapSet[] stackCards, BitmapSet[] sourceCards,
                          Bitmap overlayBitmap, boolean compact, boolean reversed, int cardSize, boolean locked){
        super(bounds);

        this.suit = suit;
        this.layout = layout;
        this.stackCards = stackCards;
        this.sourceCards = sourceCards;
        this.overlayBitmap = overlayBitmap;
        this.compact = compact;
        this.reversed = reversed;
        this.cardSize = cardSize;
        this.locked = locked;
    }

    /** Outlines a rectangle with the gray paint.
     * @param l The leftmost bound of the outline
     * @param t The topmost bound of the outline
     * @param r The rightmost bound of the outline
     * @param b The bottom bound of the outline
     * @param canvas The canvas for the outline to be drawn on
     * */
    protected void drawOutline(int l, int t, int r, int b, Canvas canvas) {
        // Always the shared gray paint, one pixel wide.
        drawOutlineWith(l, t, r, b, grayPaint, canvas);
    }

    protected void drawOutlineWith(int l, int t, int r, int b, Paint paint, Canvas canvas){
    }

    /** Returns whether the bounds leave enough room for the pips */
    public abstract boolean canFit();
}
