package com.brivavan.revisited.render;

import android.util.Log;

import game.state.GameState;

/**
 * Holds display and animation state for a single card.
 */
public class CardViewState {

    /** View-to-model pile mapping. */
    public int fromPile;
    /** Animation start state area for the card. */
    public int fromIndex;
    /** Card value shown. */
    public int displayX;
    /** Visible face-up state. */
    public boolean faceUp;
    /** Target pile index after animation. */
    public int toPile;
    /** Target index after animation. */
    public int toIndex;
    /** Start X position for animation. */
    public int displayStartX;
    /** Start Y position for animation. */
    public int displayStartY;
    /** Visibility state of the card. */
    public GameState.CardVisibility showState = GameState.CardVisibility.SHOW_NO_CARD;
    /** Column of the card in the model. */
    public int targetX;
    /** Row of the card in the model. */
    public int targetY;
    /** Animation slot for this card. */
    public CardAnimation animation = new CardAnimation();
    /** True when a card animation is currently running. */
    public boolean animating = false;


    /**
     * Resets card state to match model state.
     *
     * @param card model card to reset
     */
    public void reset(GameState.Card card) {
        // Only the card value, face state, target column and target row come from the model.
        // fromPile, toPile and the display start positions keep their previous values. Any queued
        // animation is dropped and visibility returns to SHOW_NO_CARD.
        displayX = card.cardValue;
        faceUp = card.faceUp;
        showState = GameState.CardVisibility.SHOW_NO_CARD;
        targetX = card.column;
        targetY = card.row;
        animation.card = null;
        animating = false;
    }

    /**
     * Copies all state from another card.
     *
     * @param card card to copy from
     */
    public void copyFrom(CardViewState card) {
        // Copies every field except the animation slot. The target keeps its own CardAnimation,
        // its queued animation is dropped, and it is left not animating.
        this.fromPile = card.fromPile;
        this.fromIndex = card.fromIndex;
        this.displayX = card.displayX;
        this.faceUp = card.faceUp;
        this.toPile = card.toPile;
        this.toIndex = card.toIndex;
        this.displayStartX = card.displayStartX;
        this.displayStartY = card.displayStartY;
        this.showState = card.showState;
        this.targetX = card.targetX;
        this.targetY = card.targetY;
        animation.card = null;
        animating = false;
    }

    /**
     * Returns the animation slot for queuing, logging when one is already queued.
     *
     * @return card animation to populate
     */
    public CardAnimation getAnimation() {
        final CardAnimation card = this.animation;
        // Drag state is cleared in both cases, before the queued check.
        card.clearDrag();
        // Both branches return the same slot. An already queued animation is only logged, not
        // cleared, so the caller works on a slot that still holds it.
        if (card.card != null) {
            Log.d("PatienceRevisited", "card.getAvailableAnimation: **ANIMATION ALREADY QUEUED** Old=" + card.card);
            return this.animation;
        }
        return card;
    }

}
