package com.brivavan.revisited.render;

/** Frame listener for animation updates. */
public interface CardFrameListener {
    /**
     * Notifies a listener that a card frame has been drawn.
     *
     * @param card    card being rendered
     * @param spacing spacing used for the frame
     */
    void onFrame(CardTable.CardAnimation card, long spacing);
}
