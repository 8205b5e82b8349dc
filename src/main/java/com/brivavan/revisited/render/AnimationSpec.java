/*
 * Keeps the back CardTable in step with the engine: each move or turn is applied to the back cards
 * and pile layout at once, and its animation is queued with a growing start offset. The selection,
 * through lockDrag and unlockDrag, decides which moves push that offset forward. advance is called
 * at commit time; it shifts the queued windows by the time since the first change and clears the
 * flag. capture drops the queued animations instead.
 */
package com.brivavan.revisited.render;

import com.brivavan.revisited.TableView;
import game.state.GameState;

/**
 * Carries the engine's card moves and turns over to the back table as they happen, and schedules
 * their animations there. Each animated move starts one quick gap after the previous one, so the
 * cards of a deal or an auto move fly one after another. advance reports the changes once, and
 * the controller then commits the back table.
 */
public class AnimationSpec {
    /**
     * Animation speed factors: durations are divided by the multiplier and the card speed is
     * multiplied by it. NONE is large rather than 0, so durations drop to 0 without a division by
     * zero.
     */
    public enum AnimationDuration {
        VERY_FAST(2.0f),
        FAST(1.5f),
        NORMAL(1.0f),
        NONE(1000.0f);

        private final float multiplier;

        AnimationDuration(float multiplier) {
            this.multiplier = multiplier;
        }

        public float getMultiplier() {
            return multiplier;
        }
    }

    /** 255 means no card holds the drag lock. */
    private int selectedCard = 255;
    /** Set while the engine moves cards by itself. */
    private boolean locked = false;
    /**
     * Set by every applied move or turn, and cleared only by advance or capture.
     */
    private boolean changed = false;
    /** When the first change since the last advance was made. */
    private long changeTime = 0;
    /**
     * Start offset for the next animateCard call; it grows by one quick gap per animated step and
     * is zeroed by reset, advance and capture.
     */
    private int delay = 0;

    public void reset() {
        selectedCard = 255;
        locked = false;
        changed = false;
        delay = 0;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isMoveInProgress() {
        return locked;
    }

    /**
     * While the lock is held, the back table hides every other card it moves until unlockDrag.
     */
    public void setSelectedCard(int card) {
        selectedCard = card;
        TableView.game.getBackStack().lockDrag(card);
    }

    public void clearSelection() {
        selectedCard = 255;
        TableView.game.getBackStack().unlockDrag();
    }

    public boolean hasSelection() {
        return selectedCard != 255;
    }

    /** One card moved and turned over (Cards.moveTopCard). */
    public void drawSlot(GameState.Card[] cards, int src, int dst, int card, int firstDst, boolean animate) {
        // Passed as a one-card run (first = last = card), so the same chain walk in move handles
        // it.
        move(cards, src, dst, card, card, firstDst, animate, CardTable.CardAnimation.MOVE_AND_TURN);
    }

    /** The run first..last moved (Cards.moveCardRange). */
    public void drawCards(GameState.Card[] cards, int src, int dst, int first, int last, int firstDst, boolean animate) {
        move(cards, src, dst, first, last, firstDst, animate, CardTable.CardAnimation.MOVE_CARD);
    }

    /** A card turned in its pile (Cards.flipCard); nothing happens when its face did not change. */
    public void drawPile(GameState.Card[] cards, int card, int pile, boolean animate) {
        CardTable back = TableView.game.getBackStack();
        // A turn that leaves the face as it was changes nothing, queues no animation and does not
        // set changed.
        if (back.cards[card].faceUp == cards[card].faceUp) {
            return;
        }
        back.cards[card].faceUp = cards[card].faceUp;
        // The pile is laid out again before the turn animation is queued, because the face change
        // alters spacing.
        TableView.drawPrep.updatePileLayout(pile, true);
        if (animate) {
            back.animateCard(card, CardTable.CardAnimation.TURN_CARD, delay);
            // The next step waits one gap after this turn, unless a drag lock on another card
            // holds the delay.
            nextDelay(card);
        }
        setChanged();
    }

    private void move(GameState.Card[] cards, int src, int dst, int first, int last, int firstDst, boolean animate, CardTable.CardAnimation kind) {
        CardTable back = TableView.game.getBackStack();
        // The back cards are first relinked to their new pile, so the targetX walk below follows
        // the moved run in its new place.
        TableView.game.updateBackCard(src, dst, first, last, firstDst);
        // The faces come from the engine before the layout, which spaces faces and backs apart.
        for (int card = first; card != 255; card = (card == last) ? 255 : back.cards[card].targetX) {
            back.cards[card].faceUp = cards[card].faceUp;
        }
        TableView.drawPrep.refreshPilesAfterMove(src, dst, first);
        if (animate) {
            for (int card = first; card != 255; card = (card == last) ? 255 : back.cards[card].targetX) {
                // Every card of the run gets the same start offset, so a run flies together, and
                // the offset then grows once per move, not once per card.
                back.animateCard(card, kind, delay);
            }
            nextDelay(first);
        }
        setChanged();
    }

    private void setChanged() {
        if (!changed) {
            // Only the first change since the last commit records the time, so advance shifts by
            // the time since the earliest queued animation.
            changeTime = System.currentTimeMillis();
        }
        changed = true;
    }

    /** Cards hidden by the drag lock do not hold up the ones after them. */
    private void nextDelay(int card) {
        // For example, while card 7 holds the lock, a move led by card 7 adds a gap and a move led
        // by card 3 does not.
        if (selectedCard == 255 || selectedCard == card) {
            delay += AnimationTiming.getQuickGapPx();
        }
    }

    /**
     * Returns true once after anything changed; the next moves start without a delay. The back
     * table holds only the animations scheduled since the last commit; they are moved on in time,
     * so they start from this commit rather than from the change.
     */
    public boolean advance(CardTable back, CardTable front) {
        boolean result = changed;
        if (changed) {
            // For example, a change at 1000 ms and a commit at 1040 ms give a shift of 40, so a
            // window from 1000 to 1300 becomes 1040 to 1340.
            long shift = System.currentTimeMillis() - changeTime;
            for (int i = 0; i < back.cardCount; ++i) {
                CardAnimation anim = back.cards[i].animation;
                // Windows that end at Long.MAX_VALUE are skipped, since adding the shift would
                // overflow them into negative times.
                if (anim.card != null && anim.endTime != Long.MAX_VALUE) {
                    anim.startTime += shift;
                    anim.endTime += shift;
                }
            }
        }
        changed = false;
        delay = 0;
        return result;
    }

    /**
     * Drops the animations not yet shown; the caller commits the table without them.
     */
    public void capture(CardTable back) {
        back.clearAnimations();
        // Clearing the flag here means the next advance returns false unless a new change happens
        // first.
        changed = false;
        delay = 0;
    }
}
