/*
 * Shows the face-up cards of one pile, from a starting card up, spread out over the table. setItem
 * stores the item, builds a layout from the card size and fills the slots from the shown cards;
 * updateCards refills them after each move. onDraw lays the slots out again and draws each card in
 * its rect. A touch release over a slot plays that card through
 * TableView.currentView.onCardDropped, and a release anywhere else dismisses the picker.
 */
package com.brivavan.revisited.render.substack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivavan.revisited.TableView;
import com.brivavan.revisited.render.CardViewState;

/**
 * Shows the face-up cards of a pile from the touched card up, spread out over the table, so that
 * a card deep in the pile can be picked. A tap on a card plays it like a tap on the table; a tap
 * elsewhere closes the picker. The cards shown are hidden on the table while it is open.
 */
public class SubstackPickerView extends View {
    public static class Slot {
        public RectF rect = new RectF();
        /**
         * Index into the cards array given to updateCards, not a position in the pile.
         */
        int card;
    }

    /** Its count is the pile index and its size the touched card (see TableRenderer). */
    private SubstackItem item = null;
    private CardViewState[] cards = null;
    private Slot[] slots = new Slot[0];
    private SubstackLayoutStrategy strategy = null;
    private final Rect drawRect = new Rect();

    public SubstackPickerView(Context context) {
        super(context);
    }

    public SubstackPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItem(SubstackItem item) {
        this.item = item;
        int cardWidth = TableView.drawPrep.getCardWidth();
        int cardHeight = TableView.drawPrep.getCardHeight();
        // A new layout is built on every setItem, so the slot sizes follow the current card size.
        strategy = new SubstackLayout(cardWidth * 3 / 4, cardHeight * 3 / 4, cardWidth, cardHeight);
        updateCards(item.getPile().cards);
    }

    public void setActive(boolean active) {
        setEnabled(active);
    }

    /**
     * Takes the slots from the shown table's cards again, after a move; the picker closes when
     * none is left.
     */
    public void updateCards(CardViewState[] cards) {
        this.cards = cards;
        int pile = item.getCount();
        // A pile that shows only its top card is revealed from its first card.
        int first = item.isFaceUp() ? TableView.game.getFrontStack().piles[pile].headIndex : item.getSize();
        int count = 0;
        // The first pass only counts the face-up cards to size the array; for example, the chain
        // 12 → 17 → 21 with card 12 face down gives the slots [17, 21].
        for (int c = first; c != 255 && cards[c].toPile == pile; c = cards[c].targetX) {
            if (cards[c].faceUp) count++;
        }
        // With no face-up card left, the picker closes and the old slots stay as they were.
        if (count == 0) {
            dismiss();
            return;
        }
        slots = new Slot[count];
        count = 0;
        for (int c = first; c != 255 && cards[c].toPile == pile; c = cards[c].targetX) {
            if (cards[c].faceUp) {
                slots[count] = new Slot();
                slots[count++].card = c;
            }
        }
        TableView.currentView.applyDrawSetting(item.getSize());
        invalidate();
    }

    public void dismiss() {
        setVisibility(GONE);
        TableView.currentView.setDifficulty(item.getSize());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (item == null) return;
        // Slots are laid out again on every draw, so a change in view size is picked up without
        // another updateCards.
        strategy.layout(this, strategy.topOffset(this, slots.length, slots), slots);
        for (Slot slot : slots) {
            slot.rect.round(drawRect);
            item.getCard().drawCardInRect(cards[slot.card], drawRect, canvas, false, getResources());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() && event.getAction() == MotionEvent.ACTION_UP) {
            // Later slots are drawn over earlier ones, so they are tested first.
            for (int i = slots.length - 1; i >= 0; --i) {
                if (slots[i].rect.contains(event.getX(), event.getY())) {
                    // The tapped card is handed over with the pile index, as if it had been
                    // dropped on the table.
                    TableView.currentView.onCardDropped(this, item.getCount(), slots[i].card);
                    return true;
                }
            }
            dismiss();
        }
        // Every touch is consumed, even while the picker is disabled or before a release.
        return true;
    }
}
