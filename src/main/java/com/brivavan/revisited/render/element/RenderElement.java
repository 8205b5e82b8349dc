package com.brivavan.revisited.render.element;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.brivavan.revisited.render.BitmapCache;

/**
 * Base class for elements that draw themselves within a bounding rectangle onto the canvas passed
 * to {@link #draw(Canvas, BitmapCache, Resources)}.
 * */

public abstract class RenderElement {
    /**
     * Alpha out of 255, about 20% opacity; the translucent black and highlight paints use it too.
     */
    public static final int DEFAULT_ALPHA = 50;

    /** Ratio of the width of a card's bounds that the content inset should be computed as */
	private static final float INSET_RATIO = 0.1f;

    private static final int MIN_SPACING = 2;

	/** The minimum amount of inset for padding around the edge of the card */
	public static final int MIN_INSET = 2;

    /** Color constants */
    public static final int BLACK = Color.BLACK, WHITE = Color.WHITE, SHADOW_BLACK = Color.BLACK,
        YELLOW = Color.YELLOW,

	// translucent black
	TRANSLUCENT_BLACK = Color.argb(DEFAULT_ALPHA, 0, 0, 0),

    // light gray
	LIGHT_GRAY = Color.rgb(0xC0, 0xC0, 0xC0),

    // translucent green
	GREEN_ALPHA = Color.argb(0x88, 0x00, 0x73, 0x00),

    // translucent teal
	TEAL_ALPHA = Color.argb(0x88, 0x00, 0xE2, 0xD2),

    // translucent gold
	GOLD_ALPHA = Color.argb(0x88, 0xE2, 0xBE, 0x47),

    // faint white and green
	WHITE_FAINT = Color.argb(0x68, 0xFF, 0xFF, 0xFF),  GREEN_FAINT = Color.argb(0x68, 0x61, 0xE2, 0x61),

    // dark greens
	DARK_GREEN = Color.rgb(0x01, 0x7C, 0x04), DEEP_GREEN = Color.rgb(0x01, 0x57, 0x04);

    /** Paint for drawing opaque white objects */
    public static final Paint whitePaint = new Paint();

    /** Paint for drawing black lines */
	public static final Paint blackStrokePaint = new Paint();

    /** Paint for drawing translucent black shadows */
	public static final Paint shadowPaint = new Paint();

    /** Paint for drawing translucent fills */
	public static final Paint faintPaint = new Paint();

    /** Paint for drawing translucent white borders */
	public static final Paint borderPaint = new Paint();

    public static final Paint idlePaint = new Paint();

    /** Paint for drawing bold black text */
	public static final Paint labelPaint = new Paint();

    public static final Paint altPaint = new Paint();

    // translucent yellow fill for highlights
    public static final Paint highlightPaint = new Paint();

    // half-transparent paint for dimming
	public static final Paint dimPaint = new Paint();

    /** Paint for drawing red outlines */
	public static final Paint errorPaint = new Paint();

    /** Text size of the label paint */
	public static final int TEXT_SIZE = 14;

    /** Computes the default padding between the edge of a bound and the interior boundary
     * @param bounds The rectangle to compute an inset for
     * @return An inset for the rectangle taking into account minimum insets and INSET_RATIO
     */
    public static int insetFor(Rect bounds){
        // Only the width counts: width 45 gives 4, and width 15 gives 1, which is raised to
        // MIN_INSET 2.
        int inset = (int)(bounds.width() * INSET_RATIO);
        return (inset < MIN_INSET) ? MIN_INSET : inset;
    }

	public static int defaultPadding(){
		return 4;
	}

	// initialize default paints
	static {
		// black stroke paint
		blackStrokePaint.setColor(BLACK);
		blackStrokePaint.setStyle(Paint.Style.STROKE);
		blackStrokePaint.setAntiAlias(true);
		// The stroke width follows MIN_INSET, so changing that minimum also changes the outline
		// thickness.
		blackStrokePaint.setStrokeWidth(MIN_INSET);

		// translucent black shadow fill
		shadowPaint.setColor(TRANSLUCENT_BLACK);
		shadowPaint.setStyle(Paint.Style.FILL);
		shadowPaint.setAntiAlias(true);

		// opaque white interior paint
		whitePaint.setColor(WHITE);
		whitePaint.setStyle(Paint.Style.FILL);
		whitePaint.setAntiAlias(true);

		// bold label paint
		labelPaint.setColor(BLACK);
		labelPaint.setStyle(Paint.Style.FILL);
		labelPaint.setTypeface(Typeface.DEFAULT_BOLD);
		labelPaint.setTextSize(TEXT_SIZE);
		labelPaint.setSubpixelText(true);
		labelPaint.setAntiAlias(true);

		// translucent yellow highlighting
		highlightPaint.setColor(YELLOW);
		highlightPaint.setStyle(Paint.Style.FILL);
		// setColor replaces alpha, so setAlpha must come after it.
		highlightPaint.setAlpha(DEFAULT_ALPHA);
		highlightPaint.setAntiAlias(true);
		highlightPaint.setStrokeWidth(0f);

		// faint white fill
		faintPaint.setColor(WHITE);
		// ColoredFrameElement calls setColor on this shared paint at draw time, replacing both
		// this colour and this alpha.
		faintPaint.setAlpha(DEFAULT_ALPHA);
		faintPaint.setAntiAlias(true);

		// translucent white border
		borderPaint.setColor(WHITE);
		borderPaint.setAlpha(180);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(1);
		borderPaint.setAntiAlias(true);

		// dimming paint
		dimPaint.setAlpha(128);

		errorPaint.setColor(Color.RED);
		errorPaint.setStyle(Paint.Style.STROKE);
		errorPaint.setStrokeWidth(1);
		errorPaint.setAntiAlias(true);
	}

	/** Bounding rectangle for this render element */
	protected Rect bounds;

	/** Amount of padding between the edge of the bounding rectangle and the interior content area */
	protected int inset;

    /** Creates a new RenderElement within the specified bounds
     * @param bounds The rectangle to assign as the bounds and compute inset within
     * */
	public RenderElement(Rect bounds){
		// computeInset is overridable and runs before subclass fields are set; bounds must be
		// assigned first and must not be null.
		inset = 0;
		// The Rect is kept, not copied, so setBounds and setBoundsFrom change the caller's Rect in
		// place.
		this.bounds = bounds;
		inset = computeInset();
	}

	public Rect getBounds(){
		return bounds;
	}

    /** Computes the default padding between the edge of the bound and the interior boundary
     * @return An inset for the bounds taking into account minimum insets and INSET_RATIO
     * @see #insetFor(Rect)
     */
    protected int computeInset(){
        return insetFor(bounds);
    }

	/** Scales a length by a factor of 3.
	 * @param pixels The number of pixels to scale
	 * @return The scaled number of pixels
	 * */
	public int toPixels(float pixels) {
		// Truncates toward zero: 4.5 gives 13.
		return (int)(pixels * 3F);
	}

	public abstract void draw(Canvas canvas, BitmapCache cache, Resources resources);

	/**
	 * inset keeps the value computed in the constructor.
	 */
	public void setBounds(int left, int top, int right, int bottom) {
		bounds.set(left, top, right, bottom);
	}

	public void setBoundsFrom(Rect rect) {
		bounds.set(rect);
	}

}
