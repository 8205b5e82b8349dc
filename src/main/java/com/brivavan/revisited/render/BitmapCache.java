package com.brivavan.revisited.render;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import java.lang.ref.SoftReference;

import com.brivavan.revisited.R;
import com.brivavan.revisited.preferences.GamePreferences;
import com.brivavan.revisited.render.element.CachedBitmapElement;
import com.brivavan.revisited.render.element.ColoredFrameElement;
import com.brivavan.revisited.render.element.OutlineElement;
import com.brivavan.revisited.render.element.RenderElement;
import com.brivavan.revisited.render.element.RoundedFrameElement;
import com.brivavan.revisited.render.element.LegacyTableauElement;
import com.brivavan.revisited.render.element.TableauElement;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.util.BitmapCreator;

/**
 * Caches bitmaps for card rendering and creates scaled card sets.
 */
public class BitmapCache {
    /** Base spacing in density-independent units. */
    private static final int BASE_SPACING = 22;
    /** Minimum pixel offset for cascaded cards in a pile. */
    private static final float MIN_OFFSET_DP = 30;
    /** Offset as a fraction of the card width. */
    private static final float CARD_OFFSET_RATIO = 0.40f;
    /** Text size for corner rank labels. */
    public static final int RANK_TEXT_SIZE = 14; // Rank corner text size
    /** Default suit icon scale relative to card size. */
    public static final float ICON_SCALE = 0.80f;
    /** Default rank icon scale relative to suit icon size. */
    public static final float RANK_ICON_SCALE = 0.70f;
    /** Scale factor applied to create a highlight around a tapped card. */
    public static final float HIGHLIGHT_SCALE = 1.25f;
    /** Fixed ratio used by {@link #scaleDimension(int)}. */
    private static final float SCALE_RATIO = 1.4285715f;
    /** Alpha used for dim card faces. */
    public static final int DIM_ALPHA = 156;
    /** Alpha used for bright card faces. */
    public static final int BRIGHT_ALPHA = 236;
    /** Border scale used when drawing card outlines. */
    public static final float BORDER_SCALE = 0.80f;
    /** Drop shadow alpha ratio. */
    public static final float SHADOW_RATIO = 0.75f;
    /** Multiplier of the density used for the shadow offset. */
    public static final float MAX_DENSITY_SCALE = 4.0f;
    // Bitmap configuration for smaller memory images.
    public static final Bitmap.Config LOW_QUALITY_CONFIG = Bitmap.Config.ARGB_4444;
    // Bitmap configuration for full resolution transparent images.
    public static final Bitmap.Config HIGH_QUALITY_CONFIG = Bitmap.Config.ARGB_8888;
    // Bitmap configuration for smaller memory images without transparency.
    public static final Bitmap.Config RGB_CONFIG = Bitmap.Config.RGB_565;

    /**
     * Set only through setCardSize, which also rebuilds the frame bitmaps and empties the face
     * caches. Assigning these directly leaves cached bitmaps at the old size.
     */
    public int cardWidth;                   // card size for rendering
    public int cardHeight;
    public int halfCardWidth;               // Half of the above
    public int halfCardHeight;
    /**
     * Face caches are indexed [suitToIndex][rankToIndex], 4 suits by 13 ranks. Soft references let
     * the collector drop faces under memory pressure, and getCardFace re-renders any that were
     * cleared. Slots stay null until setCardSize fills them with empty references. getCardFace
     * needs this because it calls get() without a null check.
     */
    private SoftReference<Bitmap>[][] cardFaceCache = new SoftReference[4][13];
    private SoftReference<Bitmap>[][] highlightFaceCache = new SoftReference[4][13];
    private SoftReference<Bitmap>[][] dimFaceCache = new SoftReference[4][13];


    public Bitmap emptyPileBitmap = null;    // placeholder to show without any cards
    public Bitmap placeholderBitmap = null;  // placeholder to show without any cards
    public Bitmap blankCardBitmap = null;    // blank card.
    public GamePreferences.CardStyle settings = null;  // cached settings.
    public float densityMultiplier = 1.0f;    // scale factor for the device
    private int marginPx = 0;
    public int borderWidth = 1;
    public int cardElevation = 3;

    public int drawableWidth;                  // Actual width of the card drawables.
    public int drawableHeight;
    public Bitmap boardBitmap;
    public Bitmap shadowBitmap;
    public Bitmap cardBackBitmap;
    public Bitmap[] cardBacks;
    public Bitmap[][] rankBitmaps;           // Suit bitmaps by rank
    public Bitmap highlightBitmap;
    public Bitmap hintBitmap;
    public Bitmap focusBitmap;
    public Bitmap selectedBitmap;
    public Bitmap emptySlotBitmap;           // Used to show the middle placeholder bitmap
    private Resources resources = null;
    public BitmapSet[] rankSets;
    public BitmapSet[] suitSets;
    private boolean faceCachePrecached = false;
    private String[] glowFileNames;
    public BitmapSet[] outerGlowSets;

    /**
     * Creates a cache and installs initial card size and back drawables.
     *
     * @param resources        application resources
     * @param backDrawable     card back drawable
     * @param emptyPile        placeholder drawable for empty piles
     * @param cardWidth        card width in pixels
     * @param cardHeight       card height in pixels
     * @param drawableWidth    width used to render a non-bitmap card back
     * @param drawableHeight   height used to render a non-bitmap card back
     * @param densityMultiplier   scale multiplier for the device
     * @param settings         current card style settings
     */
    public BitmapCache(Resources resources, Drawable backDrawable, Drawable emptyPile,
                       int cardWidth, int cardHeight, int drawableWidth, int drawableHeight,
                       float densityMultiplier, GamePreferences.CardStyle settings) {
        // Each set array must stay sorted by ascending size, because BitmapSet selection walks it
        // in order and stops at the first set that is too large.
        rankSets = new BitmapSet[]{
                new BitmapSet("ranks/12x12", 12, 12, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/14x14", 14, 14, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/16x16", 16, 16, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/18x18", 18, 18, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/20x20", 20, 20, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/22x22", 22, 22, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/24x24", 24, 24, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/28x28", 28, 28, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/32x32", 32, 32, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/40x40", 40, 40, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/48x48", 48, 48, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/54x54", 54, 54, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/60x60", 60, 60, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/68x68", 68, 68, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/76x76", 76, 76, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/80x80", 80, 80, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/88x88", 88, 88, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/96x96", 96, 96, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/104x104", 104, 104, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/112x112", 112, 112, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/120x120", 120, 120, CardLayoutTables.RANK_IMAGE_FILES),
                new BitmapSet("ranks/128x128", 128, 128, CardLayoutTables.RANK_IMAGE_FILES),

        };
        suitSets = new BitmapSet[]{
                new BitmapSet("suits/12x12", 12, 12, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/14x14", 14, 14, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/16x16", 16, 16, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/18x18", 18, 18, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/20x20", 20, 20, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/22x22", 22, 22, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/24x24", 24, 24, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/28x28", 28, 28, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/32x32", 32, 32, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/40x40", 40, 40, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/48x48", 48, 48, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/54x54", 54, 54, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/60x60", 60, 60, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/68x68", 68, 68, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/76x76", 76, 76, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/80x80", 80, 80, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/88x88", 88, 88, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/96x96", 96, 96, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/104x104", 104, 104, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/112x112", 112, 112, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/120x120", 120, 120, SuitImageNames.FILE_NAMES),
                new BitmapSet("suits/128x128", 128, 128, SuitImageNames.FILE_NAMES),
        };
        glowFileNames = new String[]{"outer-glow.png"};
        outerGlowSets = new BitmapSet[]{
                new BitmapSet("outer_glow/20x20", 20, 20, glowFileNames),
                new BitmapSet("outer_glow/30x30", 30, 30, glowFileNames),
                new BitmapSet("outer_glow/40x40", 40, 40, glowFileNames),
                new BitmapSet("outer_glow/50x50", 50, 50, glowFileNames),
                new BitmapSet("outer_glow/60x60", 60, 60, glowFileNames),
                new BitmapSet("outer_glow/70x70", 70, 70, glowFileNames),
                new BitmapSet("outer_glow/80x80", 80, 80, glowFileNames),
                new BitmapSet("outer_glow/90x90", 90, 90, glowFileNames),
                new BitmapSet("outer_glow/100x100", 100, 100, glowFileNames),
                new BitmapSet("outer_glow/110x110", 110, 110, glowFileNames),
                new BitmapSet("outer_glow/120x120", 120, 120, glowFileNames),
                new BitmapSet("outer_glow/130x130", 130, 130, glowFileNames),
                new BitmapSet("outer_glow/140x140", 140, 140, glowFileNames),
        };
        Log.d("PatienceRevisited", "Density Multiplier: " + densityMultiplier);

        // These fields are assigned first because setBackDrawable reads drawableWidth and
        // drawableHeight. setCardSize also builds bitmaps that need resources, cardElevation and
        // emptyPileBitmap.
        this.resources = resources;
        this.drawableWidth = drawableWidth;
        this.drawableHeight = drawableHeight;
        this.densityMultiplier = densityMultiplier;
        this.settings = settings;
        this.marginPx = resources.getDimensionPixelSize(R.dimen.default_margin);
        this.borderWidth = resources.getDimensionPixelSize(R.dimen.default_border);
        // blackStrokePaint is static, so this stroke width applies to every element that uses it,
        // not only to this cache.
        RenderElement.blackStrokePaint.setStrokeWidth(borderWidth);
        this.cardElevation = resources.getInteger(R.integer.default_elevation);
        setBackDrawable(backDrawable);
        // Empty pile placeholder and card back bitmaps.
        emptyPileBitmap = toBitmap(emptyPile);
        // toBitmap casts to BitmapDrawable, so every card back id must resolve to a bitmap
        // drawable or construction throws ClassCastException.
        cardBacks = new Bitmap[CardBackIds.CARD_BACK_COUNT];
        for (int i = 0; i < CardBackIds.CARD_BACK_COUNT; i++) {
            cardBacks[i] = toBitmap(resources.getDrawable(CardBackIds.CARD_BACK_IDS[i]));
        }
        // Calculate bitmap for rank colors.
        int suitCount = CardLayoutTables.SUIT_IMAGE_IDS.length;
        // The column count is taken from the first row, so every row of SUIT_IMAGE_IDS must have
        // the same length.
        int rankCount = CardLayoutTables.SUIT_IMAGE_IDS[0].length;
        rankBitmaps = new Bitmap[suitCount][rankCount];
        for (int row = 0; row < CardLayoutTables.SUIT_IMAGE_IDS.length; row++) {
            for (int c = 0; c < CardLayoutTables.SUIT_IMAGE_IDS[0].length; c++) {
                // getCornerBitmap reads column rankIndex - 10, so each row needs at least three
                // entries to cover rank indices 10 to 12.
                rankBitmaps[row][c] = toBitmap(resources.getDrawable(CardLayoutTables.SUIT_IMAGE_IDS[row][c]));
            }
        }
        // Build up the empty pile placeholder image.
        blankCardBitmap = toBitmap(resources.getDrawable(R.drawable.empty_placeholder));
        placeholderBitmap = toBitmap(resources.getDrawable(R.drawable.empty_placeholder));
        // Create scaled copy card bitmaps.
        setCardSize(cardWidth, cardHeight);
    }


    /**
     * Scales an integer value by a fixed ratio.
     *
     * @param value value to scale
     * @return scaled value in pixels
     */
    public int scaleDimension(int value) {
        // Integer division happens before the float multiply. Value 7 gives 3 * 7 / 2 = 10, then
        // 10 * 1.4285715 = 14.28, truncated to 14. Value 10 gives 15 * 1.4285715 = 21.
        return (int) ((3 * value / 2) * SCALE_RATIO);
    }

    /**
     * Converts a rank into an array index.
     *
     * @param rank rank ordinal
     * @return array index for rank
     */
    protected int rankToIndex(int rank) {
        // Rank 14 shares index 0 with rank 1, and ranks 1 to 13 map to 0 to 12. Any other rank
        // indexes outside the 13-slot caches.
        if (rank == 14) return 0;
        return rank - 1;
    }

    /**
     * Converts the suit of a card into an array index.
     *
     * @param suit card value holding the suit
     * @return array index for suit, or -1 for an unknown suit
     */
    public int suitToIndex(int suit) {
        // Suit values 16, 0, 32 and 48 map to indices 0 to 3. indexToSuit is the inverse, so both
        // tables must change together. getCardFace does not check the -1 result, so an unknown
        // suit throws ArrayIndexOutOfBoundsException there.
        switch (Cards.suitOf(suit)) {
            case 16:
                return 0;
            case 0:
                return 1;
            case 32:
                return 2;
            case 48:
                return 3;
        }
        return -1;
    }


    /**
     * Converts a rank ordinal into an internal rank id.
     *
     * @param rankIndex rank ordinal
     * @return rank id
     */
    protected int indexToRank(int rankIndex) {
        // Inverse of rankToIndex for indices 0 to 12, giving ranks 1 to 13; it never yields 14.
        return rankIndex + 1;
    }

    /**
     * Converts a suit ordinal into an internal suit id.
     *
     * @param suitIndex suit ordinal
     * @return suit id
     */
    protected int indexToSuit(int suitIndex) {
        // Inverse of suitToIndex; keep the two mappings in step.
        switch (suitIndex) {
            case 0:
                return 16;
            case 1:
                return 0;
            case 2:
                return 32;
            case 3:
                return 48;
        }
        return -1;
    }


    /**
     * Builds a card face bitmap for a suit and rank combination.
     *
     * @param suitIndex      suit index
     * @param rankIndex      rank index
     * @param faceUp         true for face-up artwork
     * @param spacing        card spacing used for alignment
     * @param lowBrightness  true for a dimmed face
     * @return bitmap for the requested card face
     */
    protected Bitmap renderCardFace(int suitIndex, int rankIndex, boolean faceUp, int spacing, boolean lowBrightness) {
        Rect face = new Rect(0, 0, cardWidth, cardHeight);
        int height;
        if (faceUp) {
            // Face-up bitmaps get 4 extra pixels of height. Face-down ones are only spacing plus
            // the shadow offset tall, e.g. spacing 30 at density 2 gives 30 + 4 * 2 = 38.
            height = cardHeight + 4;
        } else {
            height = spacing + (int) (MAX_DENSITY_SCALE * densityMultiplier);
        }
        // The width also has 4 pixels of margin, matching the frame bitmaps built in buildBitmaps.
        Bitmap cardBitmap = BitmapCreator.createBitmap(cardWidth + 4, height, LOW_QUALITY_CONFIG);
        RenderElement card = createCardElement(suitIndex, rankIndex, faceUp, face, true, spacing, lowBrightness);
        Canvas canvas = new Canvas(cardBitmap);
        // The shadow is painted first so the card draws over it. shadowBitmap comes from
        // buildBitmaps, so setCardSize must have run. Any part of the shadow beyond a shorter
        // face-down bitmap is clipped by the canvas.
        canvas.drawBitmap(this.shadowBitmap, 0, 0, null);
        card.draw(canvas, this, resources);
        return cardBitmap;
    }

    /**
     * Converts a drawable to a bitmap image.
     *
     * @param drawable drawable to convert
     * @return bitmap of the drawable
     */
    protected Bitmap toBitmap(Drawable drawable) {
        // Only BitmapDrawable is accepted; any other drawable type throws ClassCastException.
        // setBackDrawable handles other types itself instead of calling this.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /** Returns the shadow offset scaled by density. */
    public float getShadowOffset() {
        // At density 2.0 the offset is 4 * 2 = 8 pixels.
        return MAX_DENSITY_SCALE * densityMultiplier;
    }

    /**
     * Returns a cached bitmap of a card face for the requested suit and rank.
     *
     * @param suit suit identifier
     * @param rank rank identifier
     * @param faceUp true for face-up bitmaps
     * @param spacing card spacing used for alignment
     * @param lowBrightness true for a dimmed face
     * @return bitmap of the card face
     */
    public Bitmap getCardFace(int suit, int rank, boolean faceUp, int spacing, boolean lowBrightness) {
        // The cache key is suit and rank only, so spacing affects only the first render of a face.
        // Later calls with other spacing get the cached bitmap until setCardSize empties the
        // caches.
        int suitIndex = suitToIndex(suit);
        int rankIndex = rankToIndex(rank);
        // Face-up requests always use cardFaceCache and render at full brightness, whatever
        // lowBrightness says. Face-down requests pick highlightFaceCache or dimFaceCache according
        // to lowBrightness.
        if (faceUp) {
            // get() is called on the slot directly, so setCardSize must have filled it with a
            // reference first.
            Bitmap cardFace = cardFaceCache[suitIndex][rankIndex].get();
            if (cardFace == null) {
                cardFace = renderCardFace(suitIndex, rankIndex, faceUp, spacing, false);
                // A cleared reference is replaced rather than reused, so the new bitmap gets a
                // fresh soft reference.
                cardFaceCache[suitIndex][rankIndex] = new SoftReference<>(cardFace);
            }
            return cardFace;
        } else if (!lowBrightness) {
            Bitmap cardFace = highlightFaceCache[suitIndex][rankIndex].get();
            if (cardFace == null) {
                cardFace = renderCardFace(suitIndex, rankIndex, faceUp, spacing, lowBrightness);
                highlightFaceCache[suitIndex][rankIndex] = new SoftReference<>(cardFace);
            }
            return cardFace;
        } else {
            Bitmap cardFace = dimFaceCache[suitIndex][rankIndex].get();
            if (cardFace == null) {
                cardFace = renderCardFace(suitIndex, rankIndex, faceUp, spacing, lowBrightness);
                dimFaceCache[suitIndex][rankIndex] = new SoftReference<>(cardFace);
            }
            return cardFace;
        }
    }


    /**
     * Builds the base tableau card element.
     *
     * @param suitIndex suit index
     * @param rankIndex rank index
     * @param faceUp    true when the card is face up
     * @param rect      destination bounds
     * @param top       true when drawing the top of the card
     * @param spacing   spacing used for cascade effects
     * @param lowBrightness true for a dimmed face
     * @return tableau card element
     */
    public TableauElement createCardElement(int suitIndex, int rankIndex, boolean faceUp, Rect rect, boolean top, int spacing, boolean lowBrightness) {
        // The corner bitmap is null except for rank indices 10 to 12.
        Bitmap cornerSuit = getCornerBitmap(suitIndex, rankIndex);
        return new LegacyTableauElement(rect, suitIndex, rankIndex, suitSets, rankSets, cornerSuit, faceUp, top, spacing, lowBrightness);
    }

    /**
     * Returns a card back bitmap.
     *
     * @param i card back index
     * @return card back bitmap
     */
    public Bitmap getCardBack(int i) {
        // i must be below CardBackIds.CARD_BACK_COUNT.
        return cardBacks[i];
    }

    /**
     * Returns the large spacing scaled by density.
     *
     * @return large spacing in pixels
     */
    public int getLargeSpacing() {
        // At density 2.0 this is 22 * 2 = 44 pixels.
        return (int) (BASE_SPACING * densityMultiplier);
    }

    /**
     * Returns the small spacing scaled by density.
     *
     * @return small spacing in pixels
     */
    public int getSmallSpacing() {
        // Reuses RANK_TEXT_SIZE as a spacing base: 14 * 1.5 = 21 pixels at density 1.5.
        return (int) (RANK_TEXT_SIZE * densityMultiplier);
    }

    /**
     * Returns the calculated card spacing offset used in tableau cascades.
     *
     * @param width  card width in pixels
     * @param height card height in pixels
     * @return computed offset in pixels
     */
    public int getScaledOffset(int width, int height) {
        // The offset is 40% of the width, floored at 30 density units; height is not used. Width
        // 100 at density 2 gives 40, raised to 60; width 200 gives 80.
        int spacing = (int) (width * CARD_OFFSET_RATIO);
        if (spacing < MIN_OFFSET_DP * densityMultiplier) {
            spacing = (int) (MIN_OFFSET_DP * densityMultiplier);
        }
        return spacing;
    }

    /**
     * Returns the rank bitmap drawn near the card corner.
     *
     * @param suitIndex suit index
     * @param rankIndex rank index
     * @return rank bitmap, or null when not drawn
     */
    protected Bitmap getCornerBitmap(int suitIndex, int rankIndex) {
        // Only rank indices 10, 11 and 12 have corner bitmaps, stored in columns 0 to 2. All other
        // indices return null.
        if (rankIndex < 10 || rankIndex > 12) return null;
        return rankBitmaps[suitIndex][rankIndex - 10];
    }

    /**
     * Returns a rank icon sized relative to the card offset.
     *
     * @param rankIndex rank
     * @return rank icon bitmap
     */
    public Bitmap getRankIcon(int rankIndex) {
        // The argument passes through rankToIndex, so it is a rank from 1 to 14. With an offset of
        // 60 the icon size is 60 * 0.7 = 42, and selectFitting picks the 40x40 set.
        int iconDimension = (int) (getScaledOffset(cardWidth, cardHeight) * RANK_ICON_SCALE);
        // The first call for a set loads its bitmaps from assets and may throw ReportException.
        BitmapDrawable rankDrawable = BitmapSet.selectFitting(iconDimension, iconDimension, rankSets).getBitmapDrawable(rankToIndex(rankIndex), resources);
        return rankDrawable.getBitmap();
    }

    /** Returns the spacing between cards around the playing table area. */
    public int getMarginPx() {
        return marginPx;
    }

    /**
     * Precalculates card face images for later use.
     *
     * @param spacing card spacing used for alignment
     */
    protected void precacheCardFaces(int spacing) {
        // Runs once per card size. setCardSize clears the flag so that faces are rendered again at
        // the new size.
        if (!faceCachePrecached) {
            // Loop through all suits and ranks
            for (int suitIndex = 0; suitIndex < 4; suitIndex++) {
                for (int rankIndex = 0; rankIndex < 13; rankIndex++) {
                    int suit = indexToSuit(suitIndex);
                    int rank = indexToRank(rankIndex);
                    // getCardFace already stores the rendered face in cardFaceCache; this
                    // assignment wraps the same bitmap in a new reference.
                    cardFaceCache[suitIndex][rankIndex] = new SoftReference<>(getCardFace(suit, rank, true, spacing, false));
                    highlightFaceCache[suitIndex][rankIndex] = new SoftReference<>(getCardFace(suit, rank, false, spacing, false));
                }
            }
            faceCachePrecached = true;
            Log.d("PatienceRevisited", "Precaching all card faces");
        }
    }

    /**
     * Recycles a bitmap on pre-Honeycomb devices.
     *
     * @param bitmap bitmap to recycle
     */
    protected void recycleBitmap(Bitmap bitmap) {
        // Any parse or recycle failure is swallowed, so a failed recycle never interrupts release
        // or resizing.
        try {
            // Recycle bitmaps when using pre-Honeycomb code.
            if (Integer.parseInt(Build.VERSION.SDK) <= 10) {
                if ((bitmap != null) && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        } catch (Exception e) {
            // Do nothing
        }

    }

    /**
     * Recycles the bitmap held by a reference and clears the reference.
     *
     * @param reference reference to the bitmap to recycle
     */
    protected void recycleReference(SoftReference<Bitmap> reference) {
        // reference must not be null, and setCardSize checks this before calling. The reference is
        // cleared only if it still held a bitmap.
        Bitmap bitmap = reference.get();
        if (bitmap != null) {
            recycleBitmap(bitmap);
            reference.clear();
        }
    }




    /** Builds the bitmaps used for tableaux. */
    public void buildBitmaps() {
        // All frame bitmaps share this card-sized rectangle and are 4 pixels larger than the card.
        // emptyPileBitmap must be set before this runs because the placeholder element draws it.
        Rect face = new Rect(0, 0, cardWidth, cardHeight);
        RenderElement elevatedBoard = new RoundedFrameElement(face, cardElevation);
        RenderElement placeholder = new CachedBitmapElement(face, emptyPileBitmap);
        RenderElement outline = new OutlineElement(face);
        RenderElement whiteFrame = new ColoredFrameElement(face, RenderElement.WHITE_FAINT);
        RenderElement highlightFrame = new ColoredFrameElement(face, RenderElement.TEAL_ALPHA);
        RenderElement hintFrame = new ColoredFrameElement(face, RenderElement.GREEN_ALPHA);
        RenderElement greenFaintFrame = new ColoredFrameElement(face, RenderElement.GREEN_FAINT);
        RenderElement goldFrame = new ColoredFrameElement(face, RenderElement.GOLD_ALPHA);
        // The board uses full-quality ARGB_8888 and is taller by cardElevation to leave room for
        // the raised frame. The overlays below use ARGB_4444.
        boardBitmap = BitmapCreator.createBitmap(cardWidth + 4, cardHeight + 4 + cardElevation,
                BitmapCache.HIGH_QUALITY_CONFIG);
        Canvas boardCanvas = new Canvas(boardBitmap);
        elevatedBoard.draw(boardCanvas, this, resources);
        outline.draw(boardCanvas, this, resources);
        // Draw order matters: board first, then outline, then the empty-pile placeholder on top.
        placeholder.draw(boardCanvas, this, resources);
        // All the images drawn around a card slot.
        emptySlotBitmap = BitmapCreator.createBitmap(cardWidth + 4, cardHeight + 4,
                BitmapCache.LOW_QUALITY_CONFIG);
        whiteFrame.draw(new Canvas(emptySlotBitmap), this, resources);
        // The focus, hint, highlight and selected overlays all copy emptySlotBitmap's size, so
        // every overlay matches the slot.
        focusBitmap = BitmapCreator.createBitmap(emptySlotBitmap.getWidth(), emptySlotBitmap.getHeight(),
                BitmapCache.LOW_QUALITY_CONFIG);
        highlightFrame.draw(new Canvas(focusBitmap), this, resources);
        hintBitmap = BitmapCreator.createBitmap(emptySlotBitmap.getWidth(), emptySlotBitmap.getHeight(),
                BitmapCache.LOW_QUALITY_CONFIG);
        hintFrame.draw(new Canvas(hintBitmap), this, resources);
        highlightBitmap = BitmapCreator.createBitmap(emptySlotBitmap.getWidth(), emptySlotBitmap.getHeight(),
                BitmapCache.LOW_QUALITY_CONFIG);
        greenFaintFrame.draw(new Canvas(highlightBitmap), this, resources);
        selectedBitmap = BitmapCreator.createBitmap(emptySlotBitmap.getWidth(), emptySlotBitmap.getHeight(),
                BitmapCache.LOW_QUALITY_CONFIG);
        goldFrame.draw(new Canvas(selectedBitmap), this, resources);
        // All the pieces that make up the drop shadow.
        shadowBitmap = BitmapCreator.createBitmap(cardWidth + 4, cardHeight + 4 + cardElevation,
                BitmapCache.LOW_QUALITY_CONFIG);
        Canvas shadowCanvas = new Canvas(shadowBitmap);
        elevatedBoard.draw(shadowCanvas, this, resources);
        outline.draw(shadowCanvas, this, resources);
    }

    /** Releases bitmap resources. */
    public void release() {
        // A single try covers the whole release, so the first exception stops the remaining
        // recycling and is only logged.
        try {
            // Recycling any cached card bitmap.
            for (int i = 0; i < cardFaceCache.length; i++) {
                for (int j = 0; j < cardFaceCache[i].length; j++) {
                    recycleReference(cardFaceCache[i][j]);
                    recycleReference(highlightFaceCache[i][j]);
                    recycleReference(dimFaceCache[i][j]);
                }
            }
            // Recycling card back bitmaps.
            for (int i = 0; i < cardBacks.length; i++) {
                recycleBitmap(cardBacks[i]);
            }
            // Recycling any constant bitmap
            recycleBitmap(boardBitmap);
            recycleBitmap(shadowBitmap);
            recycleBitmap(cardBackBitmap);
            recycleBitmap(highlightBitmap);
            recycleBitmap(hintBitmap);
            recycleBitmap(focusBitmap);
            recycleBitmap(selectedBitmap);
            recycleBitmap(emptySlotBitmap);
            // Recycling any suit and rank constant bitmaps.
            for (int i = 0; i < rankBitmaps.length; i++) {
                for (int j = 0; j < rankBitmaps[i].length; j++) {
                    recycleBitmap(rankBitmaps[i][j]);
                }
            }
            // Release is terminal: resources is cleared and nothing in this class sets it again.
            // Rendering and asset loading afterwards have no resources to use.
            resources = null;
            // This is only a request to the collector, which may not run at once.
            System.gc();
        } catch (Exception e) {
            Log.e("PatienceRevisited", "Could not release BitmapCache resources", e);
        }
    }
    /**
     * Builds a scaled set of card images for a new card dimension.
     *
     * @param cardWidth  card width
     * @param cardHeight card height
     */
    public void setCardSize(int cardWidth, int cardHeight) {
        // Dimensions are stored before buildBitmaps, which sizes every frame bitmap from them.
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;
        this.halfCardWidth = cardWidth / 2;
        this.halfCardHeight = cardHeight / 2;
        faceCachePrecached = false;
        // Initialize a table of scaled card faces.
        buildBitmaps();
        // Old faces are recycled before their slots are replaced. The null checks cover the first
        // call from the constructor, when the slots are still empty.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 13; j++) {
                SoftReference<Bitmap> cachedFace = cardFaceCache[i][j];
                if (cachedFace != null) {
                    recycleReference(cachedFace);
                }
                cachedFace = highlightFaceCache[i][j];
                if (cachedFace != null) {
                    recycleReference(cachedFace);
                }
                cachedFace = dimFaceCache[i][j];
                if (cachedFace != null) {
                    recycleReference(cachedFace);
                }
            }
        }
        // Fresh empty references make the next getCardFace call render at the new size instead of
        // reusing old faces.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 13; j++) {
                cardFaceCache[i][j] = new SoftReference<Bitmap>(null);
                highlightFaceCache[i][j] = new SoftReference<Bitmap>(null);
                dimFaceCache[i][j] = new SoftReference<Bitmap>(null);
            }
        }
    }

    /**
     * Sets the empty pile bitmap.
     *
     * @param drawable placeholder drawable
     */
    public void setPlaceholder(Drawable drawable) {
        // Only the field changes. boardBitmap keeps the old placeholder until buildBitmaps runs
        // again, e.g. via setCardSize.
        emptyPileBitmap = toBitmap(drawable);
    }

    /**
     * Replaces the card back bitmap and converts non-bitmap drawables.
     *
     * @param drawable card back drawable
     */
    public void setBackDrawable(Drawable drawable) {
        // Bitmap drawables are used as they are. Any other drawable is drawn into a new RGB_565
        // bitmap of drawableWidth by drawableHeight, which has no alpha channel.
        if (drawable instanceof BitmapDrawable) {
            cardBackBitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            cardBackBitmap = BitmapCreator.createBitmap(drawableWidth, drawableHeight, RGB_CONFIG);
            drawable.setBounds(new Rect(0, 0, drawableWidth, drawableHeight));
            drawable.draw(new Canvas(cardBackBitmap));
        }
    }
}
