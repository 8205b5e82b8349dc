/*
 * Abstract drawing contract for the card table. A concrete renderer draws pile bases, the cards of
 * a pile, card faces, the top card and moving or animated cards onto an android Canvas. It works
 * from a CardSprite, the array of CardViewState entries and a time value, and takes drawables
 * through Resources.
 */
package com.brivavan.revisited.render;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;

import filter.AnimationFilter;

public abstract class CardRenderer {
    /**
     * Receives one CardViewState along with the whole array and its index, plus an explicit
     * position, face side and target Rect.
     */
    public abstract boolean drawMovingCard(CardSprite pileState, int cardIndex, CardViewState cardState,
                                           int stackPosition, CardViewState[] cardViewStates, long animationDuration,
                                           int xPosition, int yPosition, boolean faceUp, Canvas cardGraphics,
                                           Rect cardRectangle, Resources resources);

    /**
     * Receives only three stack cursors, with no pile or card state.
     */
    public abstract void drawStackBase(int stackCursor, int topStackCursor, int bottomStackCursor,
                                       Canvas cardGraphics, Resources resources);

    public abstract void drawStackCards(CardSprite pileState, CardViewState[] cardViewStates,
                                        long animationDuration, Canvas cardGraphics, Resources resources);

    public abstract void drawCardFace(CardSprite pileState, boolean faceUp, Canvas cardGraphics,
                                      Resources resources);

    public abstract boolean drawTopCard(CardSprite pileState, CardViewState[] cardViewStates,
                                        long animationDuration, Canvas cardGraphics, Resources resources);

    /**
     * The only method given an AnimationFilter and a CardTable.RenderPhase.
     */
    public abstract boolean drawAnimatedStack(CardSprite pileState, int stackPosition,
                                              CardViewState[] cardViewStates, AnimationFilter timing,
                                              long stackingAt, Canvas cardGraphics, CardTable.RenderPhase renderPhase,
                                              Resources resources);
}
