package com.brivavan.revisited.render;

/**
 * Holds a snapshot of card state for animation playback.
 */
public class CardSnapshot {
    /** Card animation state at snapshot time. */
    public CardTable.CardAnimation card = null;
    /** Face-up state at snapshot time. */
    public boolean faceUp = false;
    /** Animation start time for this card. */
    public long startTime;
    /** Animation end time for this card. */
    public long endTime;

    /** Copies state from another snapshot. */
    public void copyFrom(CardSnapshot snapshot) {
        // Shallow copy: the card animation reference is shared with the source snapshot, so both
        // refer to one CardAnimation afterwards.
        this.card = snapshot.card;
        this.faceUp = snapshot.faceUp;
        this.startTime = snapshot.startTime;
        this.endTime = snapshot.endTime;
    }
}
