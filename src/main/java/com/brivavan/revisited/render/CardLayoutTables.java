/*
 * Supplies index-aligned lookup data for drawing card faces. The rank constants 0 to 12 index
 * RANK_IMAGE_FILES. The same index, for ace to ten, selects a row of PIP_POSITIONS, whose
 * coordinates run from 0.0 to 1.0 on each axis. Each of those ten rows holds as many points as the
 * card's value, so row RANK_SEVEN has seven. SUIT_IMAGE_IDS has four rows of three drawables each.
 */
package com.brivavan.revisited.render;

import android.graphics.PointF;

import com.brivavan.revisited.R;

/**
 * Static lookup tables used for card layout and rendering.
 * Contains rank/suit image mappings and pip position data.
 */
public class CardLayoutTables {

    // Rank indices
    public static final int RANK_ACE = 0;
    /**
     * Each rank index is one less than the card's value, so RANK_TWO is 1 and selects the
     * two-point row.
     */
    public static final int RANK_TWO = 1;
    public static final int RANK_THREE = 2;
    public static final int RANK_FOUR = 3;
    public static final int RANK_FIVE = 4;
    public static final int RANK_SIX = 5;
    public static final int RANK_SEVEN = 6;
    public static final int RANK_EIGHT = 7;
    public static final int RANK_NINE = 8;
    /**
     * Last rank with a PIP_POSITIONS row; indexes 10 to 12 lie past that table's ten rows.
     */
    public static final int RANK_TEN = 9;
    public static final int RANK_JACK = 10;
    public static final int RANK_QUEEN = 11;
    public static final int RANK_KING = 12;
    /**
     * One past RANK_KING and equal to the length of RANK_IMAGE_FILES, so it can bound a loop over
     * ranks.
     */
    public static final int RANK_COUNT = 13;

    /**
     * Image filenames for each card rank.
     */
    public static final String[] RANK_IMAGE_FILES = {
        "A.png", "2.png", "3.png", "4.png", "5.png", "6.png",
        "7.png", "8.png", "9.png", "10.png", "J.png", "Q.png", "K.png"
    };

    /**
     * Suit drawable IDs, one row per suit.
     */
    public static int[][] SUIT_IMAGE_IDS = {
        {R.drawable.hearts, R.drawable.hearts_big, R.drawable.heart_big},
        {R.drawable.spades, R.drawable.spades_big, R.drawable.spade_big},
        {R.drawable.diamonds, R.drawable.diamonds_big, R.drawable.diamond_big},
        {R.drawable.clubs, R.drawable.clubs_big, R.drawable.club_big}
    };

    /**
     * Pip positions for the ranks ace to ten.
     * Each row contains normalized (x, y) coordinates for pip placement.
     */
    public static PointF[][] PIP_POSITIONS = {
        // Ace
        {new PointF(0.5f, 0.5f)},
        // 2
        {new PointF(0.5f, 0.0f), new PointF(0.5f, 1.0f)},
        // 3
        {new PointF(0.5f, 0.0f), new PointF(0.5f, 0.5f), new PointF(0.5f, 1.0f)},
        // 4
        {new PointF(0.0f, 0.0f), new PointF(1.0f, 0.0f),
         new PointF(0.0f, 1.0f), new PointF(1.0f, 1.0f)},
        // 5
        {new PointF(0.0f, 0.0f), new PointF(1.0f, 0.0f),
         new PointF(0.0f, 1.0f), new PointF(1.0f, 1.0f),
         new PointF(0.5f, 0.5f)},
        // 6
        {new PointF(0.0f, 0.0f), new PointF(1.0f, 0.0f),
         new PointF(0.0f, 1.0f), new PointF(1.0f, 1.0f),
         new PointF(0.0f, 0.5f), new PointF(1.0f, 0.5f)},
        // 7
        {new PointF(0.0f, 0.0f), new PointF(1.0f, 0.0f),
         new PointF(0.0f, 1.0f), new PointF(1.0f, 1.0f),
         new PointF(0.0f, 0.5f), new PointF(1.0f, 0.5f),
         new PointF(0.5f, 0.25f)},
        // 8
        {new PointF(0.0f, 0.0f), new PointF(1.0f, 0.0f),
         new PointF(0.0f, 1.0f), new PointF(1.0f, 1.0f),
         new PointF(0.0f, 0.5f), new PointF(1.0f, 0.5f),
         new PointF(0.5f, 0.25f), new PointF(0.5f, 0.75f)},
        // 9
        {new PointF(0.0f, 0.0f), new PointF(0.0f, 0.333f),
         new PointF(0.0f, 0.666f), new PointF(0.0f, 1.0f),
         new PointF(1.0f, 0.0f), new PointF(1.0f, 0.333f),
         new PointF(1.0f, 0.666f), new PointF(1.0f, 1.0f),
         new PointF(0.5f, 0.5f)},
        // 10
        {new PointF(0.0f, 0.0f), new PointF(0.0f, 0.333f),
         new PointF(0.0f, 0.666f), new PointF(0.0f, 1.0f),
         new PointF(1.0f, 0.0f), new PointF(1.0f, 0.333f),
         new PointF(1.0f, 0.666f), new PointF(1.0f, 1.0f),
         new PointF(0.5f, 0.166f), new PointF(0.5f, 0.833f)}
    };
}
