/*
 * Holds one card's animation state and combines the animations of two CardViewState objects in
 * place. A separate TURN_CARD and MOVE_CARD become one MOVE_AND_TURN. Otherwise the donor's
 * animation is filled from the recipient only when the donor has none. Both static methods use
 * copyFrom to move fields across, and mergeAnimations first drops any drag on the recipient
 * through clearDrag.
 */
package com.brivavan.revisited.render;

import android.util.Log;

public class CardAnimation extends CardSnapshot {
    /**
     * duration, targetX, targetY, frameCount, lastFrame and active are never copied by copyFrom,
     * so each object keeps its own.
     */
    public int duration;
    public int initDx = 0;
    public int initDy = 0;
    public int dragX;
    public int dragY;
    public int targetX;
    public int targetY;
    public boolean dragged;
    public boolean active = false;
    public int frameCount = 0;
    public int lastFrame = 0;
    CardTable.HintColor pendingStyle = null;

    /**
     * The donor ends up with the result. For example, a recipient TURN_CARD and a donor MOVE_CARD
     * leave the donor with MOVE_AND_TURN and the recipient with null. A recipient MOVE_CARD and a
     * donor TURN_CARD make the recipient MOVE_AND_TURN and empty the donor, which then copies it.
     * Any other pair is logged and left as is.
     */
    public static void mergeAnimations(CardViewState recipientState, CardViewState donorState) {
        CardAnimation recipientAnimation = recipientState.animation;
        CardAnimation donorAnimation = donorState.animation;
        // Always null; assigning it empties an animation slot.
        CardTable.CardAnimation movement = null;
        recipientAnimation.clearDrag();
        if ((recipientAnimation.card != null) && (donorAnimation.card != null)){
            if ((recipientAnimation.card == CardTable.CardAnimation.TURN_CARD) && (donorAnimation.card == CardTable.CardAnimation.MOVE_CARD)) {
                donorAnimation.card = CardTable.CardAnimation.MOVE_AND_TURN;
                recipientAnimation.card = movement;
                Log.d("PatienceRevisited", "copyExistingAnimations: Old MOVE, new TURN converted to MOVE_AND_TURN");
            } else if ((recipientAnimation.card == CardTable.CardAnimation.MOVE_CARD) && (donorAnimation.card == CardTable.CardAnimation.TURN_CARD)) {
                recipientAnimation.card = CardTable.CardAnimation.MOVE_AND_TURN;
                donorAnimation.card = movement;
                Log.d("PatienceRevisited", "copyExistingAnimations: Old TURN, new MOVE converted to MOVE_AND_TURN");
            } else {
                Log.d("PatienceRevisited", "copyExistingAnimations: Can't add animation, an animation is already active! New=" + recipientAnimation.card + ", Old=" + donorAnimation.card);
            }
        }
        // Both are set here only when no combination applied, and the recipient's animation is
        // then logged as lost.
        if ((recipientAnimation.card != null) && (donorAnimation.card == null)) {
            donorAnimation.copyFrom(recipientAnimation);
        } else if (recipientAnimation.card != null) {
            Log.d("PatienceRevisited", "copyExistingAnimations: **ANIMATION LOST** New=" + recipientAnimation.card + ", Old=" + donorAnimation.card);
        }
    }

    /**
     * Unlike mergeAnimations, this keeps a recipient DRAG, and a recipient TURN_CARD turns the
     * donor into MOVE_AND_TURN whatever the donor held. With other pairs, such as two MOVE_CARD
     * animations, the donor keeps its own animation.
     */
    public static void overwriteAnimations(CardViewState recipientState, CardViewState donorState) {
        CardAnimation recipientAnimation = recipientState.animation;
        CardAnimation donorAnimation = donorState.animation;
        CardTable.CardAnimation movement = null;

        if ((recipientAnimation.card != null) && (donorAnimation.card != null)) {
            Log.d("PatienceRevisited", "copyExistingAnimations: **ANIMATION OVERWRITTEN** New=" + recipientAnimation.card + ", Old=" + donorAnimation.card);
            // This branch empties the recipient, so the MOVE check below cannot also fire.
            if (recipientAnimation.card == CardTable.CardAnimation.TURN_CARD) {
                donorAnimation.card = CardTable.CardAnimation.MOVE_AND_TURN;
                recipientAnimation.card = movement;
            }
            if ((recipientAnimation.card == CardTable.CardAnimation.MOVE_CARD) && (donorAnimation.card == CardTable.CardAnimation.TURN_CARD)) {
                recipientAnimation.card = CardTable.CardAnimation.MOVE_AND_TURN;
                donorAnimation.card = movement;
            }
        }
        if ((recipientAnimation.card != null) && (donorAnimation.card == null)) {
            donorAnimation.copyFrom(recipientAnimation);
        }
    }

    /**
     * A DRAG held here is emptied rather than overwritten, but the drag, offset, face and timing
     * fields are still copied.
     */
    public void copyFrom(CardAnimation other) {
        if (this.card == CardTable.CardAnimation.DRAG) {
            this.card = null;
        } else {
            this.card = other.card;
        }

        this.dragX = other.dragX;
        this.dragY = other.dragY;
        this.dragged = other.dragged;
        this.initDx = other.initDx;
        this.initDy = other.initDy;
        this.faceUp = other.faceUp;
        this.startTime = other.startTime;
        this.endTime = other.endTime;
        this.pendingStyle = other.pendingStyle;
    }

    /**
     * Timing, targets and pendingStyle are kept.
     */
    public void reset() {
        this.card = null;
        this.faceUp = false;
        this.active = false;
        this.dragX = 0;
        this.dragY = 0;
        this.dragged = false;
        this.initDx = 0;
        this.initDy = 0;
    }

    public void clearDrag() {
        if ((card != null) && (card == CardTable.CardAnimation.DRAG)) {
            reset();
        }
    }
}
