/*
 * Immutable record of one substack entry: its pile, a card renderer, a count, a total and a
 * face-up flag, all fixed in the constructor since there are no setters.
 */
package com.brivavan.revisited.render.substack;

import com.brivavan.revisited.render.CardRenderer2;
import com.brivavan.revisited.render.CardTable;

public class SubstackItem {
    private CardTable pile;
    private int count;
    private boolean faceUp;
    private int size;
    private CardRenderer2 card;

    /**
     * The total argument is what getSize later returns.
     */
    public SubstackItem(int count, int total, boolean faceUp, CardTable pile, CardRenderer2 card) {
        this.pile = pile;
        this.count = count;
        this.faceUp = faceUp;
        this.size = total;
        this.card = card;
    }

    public int getSize() {
        return size;
    }

    public CardRenderer2 getCard() {
        return card;
    }

    public CardTable getPile() {
        return pile;
    }

    public int getCount() {
        return count;
    }

    public boolean isFaceUp() {
        return faceUp;
    }
}
