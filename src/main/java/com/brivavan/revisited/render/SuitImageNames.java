/*
 * Lists the eight pip file names inside each assets/suits folder. The flipped pip of index i sits
 * at i + 4, for example spades at 1 and spades_flipped at 5.
 */
package com.brivavan.revisited.render;

/**
 * File names of the suit pips in each assets/suits/NxN folder. The first four follow
 * BitmapCache.suitToIndex (hearts, spades, diamonds, clubs); the last four are the same pips
 * turned by 180 degrees.
 */
public class SuitImageNames {
    public static final String[] FILE_NAMES = {
        "hearts.png", "spades.png", "diamonds.png", "clubs.png",
        "hearts_flipped.png", "spades_flipped.png", "diamonds_flipped.png", "clubs_flipped.png"
    };
}
