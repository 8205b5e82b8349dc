package com.brivavan.revisited.render;

import android.graphics.Rect;
import android.util.Log;
import game.state.GameState.PileState;
import game.state.GameState.PileType;
import game.state.GameState.SpreadMode;

/**
 * Render-facing snapshot of a pile: position, card chain, decoration and hint.
 */
public class CardSprite extends CardSnapshot {
    /**
     * The pile type.
     */
    public PileType pileType;
    /**
     * x position in the world.
     */
    public int left;
    /**
     * y position in the world.
     */
    public int top;
    /**
     * Index of the first card of this pile's chain.
     */
    public int headIndex;
    /**
     * Index of the top card of this pile's chain.
     */
    public int anchorIndex;
    /**
     * How the pile is shown.
     */
    public SpreadMode visibility;
    public boolean faceUp2;
    public int deltaX;
    public int deltaY;
    public int targetX;
    /**
     * The face variant: the spread step, which sizes the strip drawn for a covered face.
     */
    public int imageVariant;
    /**
     * Neither init nor copyFrom resets the hint.
     */
    public CardTable.HintColor hint = null;
    public int width;
    public int height;
    public int shift;
    // Pile label.
    public String label;
    // Badge drawn on the pile base; 0 for none.
    public int badgeValue;

    public CardSprite() {
    }

    /**
     * Copies the animation of 'fresh' onto 'existing' unless 'existing' already has one.
     */
    public static void transferAnimation(CardSprite fresh, CardSprite existing) {
        // If both sprites carry an animation, the existing one is kept and the fresh one is
        // dropped, which is logged.
        if (fresh.card != null && existing.card != null) {
            Log.d("PatienceRevisited",
                    "copyExistingAnimations: Can't add animation, an animation is already active!"
                            + " New=" + fresh.card + ", Old=" + existing.card);
        }
        if (fresh.card != null) {
            if (existing.card == null) {
                existing.copyFrom((CardSnapshot) fresh);
            } else {
                Log.d("PatienceRevisited",
                        "copyExistingAnimations: **ANIMATION LOST** New=" + fresh.card
                                + ", Old=" + existing.card);
            }
        }
    }

    /**
     * The hint and the inherited animation state are not copied; transferAnimation handles
     * animations.
     */
    public void copyFrom(CardSprite rhs) {
        this.pileType = rhs.pileType;
        this.left = rhs.left;
        this.top = rhs.top;
        this.headIndex = rhs.headIndex;
        this.anchorIndex = rhs.anchorIndex;
        this.visibility = rhs.visibility;
        this.faceUp2 = rhs.faceUp2;
        this.deltaX = rhs.deltaX;
        this.deltaY = rhs.deltaY;
        this.targetX = rhs.targetX;
        this.imageVariant = rhs.imageVariant;
        this.width = rhs.width;
        this.height = rhs.height;
        this.shift = rhs.shift;
        this.label = rhs.label;
        this.badgeValue = rhs.badgeValue;

    }

    public void setLinkFrom(PileState pileState) {
        // originX becomes the chain head and originY the top card.
        this.headIndex = pileState.originX;
        this.anchorIndex = pileState.originY;
    }

    /**
     * Counts the cards in this pile.
     */
    public int countCards(CardViewState[] cards) {
        int count = 0;
        // An empty pile, whose head is 0xFF, gives 0; the chain must end in 0xFF.
        for (int idx = headIndex; idx != 0xFF; idx = cards[idx].targetX) {
            count++;
        }
        return count;
    }

    public void computeBounds(Rect outRect, int slotWidth, int slotHeight, CardViewState[] cards) {
        outRect.left = this.left;
        outRect.top = this.top;
        // The bounds reach to the top card's slot: left 10, top 20 and the anchor at (10, 80) with
        // a 50 x 70 slot give right 60 and bottom 150.
        if (anchorIndex != 0xFF) {
            CardViewState anchor = cards[anchorIndex];
            outRect.right = anchor.fromPile + slotWidth;
            outRect.bottom = anchor.fromIndex + slotHeight;
        } else {
            outRect.right = this.left + slotWidth;
            outRect.bottom = this.top + slotHeight;
        }
    }

    public int countFaceUp(CardViewState[] cards) {
        int count = 0;
        for (int idx = headIndex; idx != 0xFF; idx = cards[idx].targetX) {
            if (cards[idx].faceUp) {
                count++;
            }
        }
        return count;
    }

    public boolean isAnchoredTo(int idx) {
        // For an empty anchor (0xFF) this is true for index 0xFF.
        return idx == anchorIndex;
    }

    public boolean isEmpty() {
        return headIndex == 0xFF;
    }

    /**
     * 0 means no badge, as drawStackCards treats it.
     */
    public void setBadgeIfVisible(boolean anm, int rank) {
        if (anm) {
            this.badgeValue = rank;
        } else {
            this.badgeValue = 0;
        }
    }

    /**
     * Resets the sprite for a pile.
     */
    public void init(PileType pileType, int left, int top, int headIndex, int anchorIndex,
                     SpreadMode visibility, boolean faceUp, boolean counted, boolean badged, int badgeValue) {
        this.pileType = pileType;
        this.left = left;
        this.top = top;
        this.headIndex = headIndex;
        this.anchorIndex = anchorIndex;
        this.visibility = visibility;
        this.faceUp2 = faceUp;
        // The offsets are reset, but the hint and the animation state are kept.
        this.deltaX = 0;
        this.deltaY = 0;
        this.targetX = 0;
        this.imageVariant = 0;
        this.width = 0;
        this.height = 0;
        this.shift = 0;
        // A counted pile starts with the label "0", so drawCardFace has text to show.
        this.label = counted ? "0" : null;
        if (badged) {
            this.badgeValue = badgeValue;
        } else {
            this.badgeValue = 0;
        }
    }
}
