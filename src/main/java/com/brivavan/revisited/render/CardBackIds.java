/*
 * Lists the card back drawables and a fixed card size. CARD_BACK_COUNT is taken from the array
 * length when the class loads.
 */
package com.brivavan.revisited.render;

import com.brivavan.revisited.R;

public class CardBackIds {
    public static int[] CARD_BACK_IDS = {R.drawable.playing_cards_backs_1, R.drawable.playing_cards_backs_2,
            R.drawable.playing_cards_backs_3, R.drawable.playing_cards_backs_4, R.drawable.playing_cards_backs_5,
            R.drawable.playing_cards_backs_6
    };

    public static final int CARD_HEIGHT = 53;

    public static final int CARD_WIDTH = 32;

    public static final int CARD_BACK_COUNT = CARD_BACK_IDS.length;
}
