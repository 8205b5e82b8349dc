/*
 * Defines a seven-pile patience layout: a deck at pile 0, foundations at 1–4 and tableau piles at
 * 5–11. The constructor builds the pile specs, a four-entry move table and the `gameConfig` that
 * ties them to a `WinChecker`. Cards form chains: a pile's `originY` is its top card, each card's
 * `row` is the card beneath it, and 255 ends a chain or marks an empty pile. The inner checkers
 * walk these chains to rank moves as `PROGRESS_CANT`, `NONE`, `SOME` or `NO_HINT`.
 * `findSourceCard` is shared by the hint check and the hint mover so both pick the same target
 * card.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.GameController;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState;

public class PatienceLayoutRules {
    public int deckIndex = 0;
    public int foundationStart = 1;
    public int foundationCount = 4;
    /**
     * Field initializers run in declaration order before the constructor body, giving
     * foundationEnd = 1 + 4 - 1 = 4 and tableauStart = 5.
     */
    public int foundationEnd = foundationStart + foundationCount - 1;
    public int tableauStart = foundationStart + foundationCount;
    public int tableauCount = 7;
    public int wastePile = 7;
    /**
     * The fixed 6 gives tableauEnd = 1 + 4 + 6 = 11, so changing `tableauCount` alone does not
     * resize the tableau range; `stockPile` becomes 12.
     */
    public int tableauEnd = foundationStart + foundationCount + 6;
    public int stockPile = foundationStart + foundationCount + 7;
    protected Cards.StackSpec[] piles;
    protected AutoFoundationRule autoFoundationRule;
    protected StackPickupRule tableauPickupRule;
    protected TableauDropRule tableauDropRule;
    protected HintRule hintRule;
    protected MoveExecutor moveExecutor;
    protected WinChecker winChecker;
    protected Cards.Rule[] moveTypes;
    protected int moveTypeCount;
    public GameRules gameConfig;

    public PatienceLayoutRules() {
        // Each array position is the pile index: 0 is the deck, 1–4 the foundations and 5–11 the
        // tableau, matching the ranges in `moveTypes`.
        piles = new Cards.StackSpec[]{
                new Cards.StackSpec(GameState.PileType.DECK, deckIndex, 0, deckIndex, 0, Cards.STACK_KIND_80, GameState.SpreadMode.NONE, false, false, 0, Cards.DealDirection.DOWN, 0),
                new Cards.StackSpec(GameState.PileType.FOUNDATION, 0, 0, 0, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.DOWN, 0),
                new Cards.StackSpec(GameState.PileType.FOUNDATION, 2, 0, 2, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.DOWN, 0),
                new Cards.StackSpec(GameState.PileType.FOUNDATION, 4, 0, 4, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.DOWN, 0),
                new Cards.StackSpec(GameState.PileType.FOUNDATION, 6, 0, 6, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.DOWN, 0),
                new Cards.StackSpec(GameState.PileType.TABLEAU, 0, 1, 0, 1, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, true, 1, Cards.DealDirection.LAST_UP, 1),
                new Cards.StackSpec(GameState.PileType.TABLEAU, 1, 1, 1, 1, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, true, 6, Cards.DealDirection.LAST_UP, 5),
                new Cards.StackSpec(GameState.PileType.TABLEAU, 2, 1, 2, 1, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, true, 7, Cards.DealDirection.LAST_UP, 5),
                new Cards.StackSpec(GameState.PileType.TABLEAU, 3, 1, 3, 1, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, true, 8, Cards.DealDirection.LAST_UP, 5),
                new Cards.StackSpec(GameState.PileType.TABLEAU, 4, 1, 4, 1, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, true, 9, Cards.DealDirection.LAST_UP, 5),
                new Cards.StackSpec(GameState.PileType.TABLEAU, 5, 1, 5, 1, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, true, 10, Cards.DealDirection.LAST_UP, 5),
                new Cards.StackSpec(GameState.PileType.TABLEAU, 6, 1, 6, 1, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, true, 11, Cards.DealDirection.LAST_UP, 5)
        };
        autoFoundationRule = new AutoFoundationRule();
        tableauPickupRule = new StackPickupRule();
        tableauDropRule = new TableauDropRule();
        hintRule = new HintRule();
        moveExecutor = new MoveExecutor();
        winChecker = new WinChecker();
        // The "foundation to tableau" rule reuses `tableauDropRule`, which returns `NO_HINT` for
        // foundation sources. Such moves are therefore allowed but never suggested.
        moveTypes = new Cards.Rule[]{
                new Cards.Rule("tableau to foundation", new Cards.Range(tableauStart, tableauEnd), new Cards.Range(tableauStart, tableauEnd), new Cards.Range(foundationStart, foundationEnd), Cards.HelpKind.AUTO, null, autoFoundationRule, null),
                new Cards.Rule("tableau to tableau", new Cards.Range(tableauStart, tableauEnd), new Cards.Range(tableauStart, tableauEnd), new Cards.Range(tableauStart, tableauEnd), Cards.HelpKind.HELPFUL, tableauPickupRule, tableauDropRule, null),
                new Cards.Rule("foundation to tableau", new Cards.Range(foundationStart, foundationEnd), new Cards.Range(foundationStart, foundationEnd), new Cards.Range(tableauStart, tableauEnd), Cards.HelpKind.NO_HELP, null, tableauDropRule, null),
                new Cards.Rule("hint", new Cards.Range(tableauStart, tableauEnd), new Cards.Range(tableauStart, tableauEnd), new Cards.Range(tableauStart, tableauEnd), Cards.HelpKind.HINT, null, hintRule, moveExecutor)
        };
        moveTypeCount = moveTypes.length;
        gameConfig = new GameRules(2131689672, Cards.makeCard(0, 0, 1), Cards.makeCard(0, 48, 13), 1, stockPile, winChecker,
                null, null, null, null, null, null, piles, moveTypeCount, moveTypes,
                2, 1, true, 2131689577,
                GameRules.Difficulty.MEDIUM, GameRules.Difficulty.MEDIUM, false, -1, Cards.Snapshot.EMPTY, GameRules.NO_INTS, GameRules.NO_VARIANT);
    }

    // Finds the card in the target pile that the given card can be moved below;
    // 255 means an empty pile that accepts a king.
    private boolean findSourceCard(int cardIndex, int pileIndex, GameController.Slot found, Cards cards) {
        GameState.PileState pile = cards.getStack(pileIndex);
        // With no card to place there is nothing to search for.
        if (cardIndex == 255) return false;
        // A king never goes onto another card. It matches only an empty target pile, reported as
        // 255.
        if (Cards.rankOf(cards.getCard(cardIndex).cardValue) == 13) {
            if (pile.originY == 255) {
                found.value = 255;
                return true;
            }
            return false;
        }
        // Walks from the top card down through every card of the pile, face-down ones included,
        // and returns the first card that the moving card fits onto in alternating ascending
        // order.
        int cur = pile.originY;
        while (cur != 255) {
            GameState.Card card = cards.getCard(cur);
            if (cards.isAlternatingAscending(cardIndex, cur)) {
                found.value = cur;
                return true;
            }
            cur = card.row;
        }
        return false;
    }

    /**
     * An empty foundation accepts only an ace (rank 1). Otherwise the card must follow the
     * foundation's top card in suit and ascending order. The card must be face up and have a
     * `column` link of 255.
     */
    private class AutoFoundationRule extends Cards.Checker {
        @Override
        public Cards.Progress check(int fromPile, int pileIndex, int cardIndex, GameState.GameData gameData, Cards cards) {
            GameState.PileState pile = cards.getStack(pileIndex);
            GameState.Card card = cards.getCard(cardIndex);
            if (!card.faceUp) return Cards.PROGRESS_CANT;
            if (card.column != 255) return Cards.PROGRESS_CANT;
            int topCard = pile.originY;
            if (topCard == 255) {
                if (Cards.rankOf(card.cardValue) == 1) return Cards.PROGRESS_SOME;
            } else if (cards.isSuitedAscending(topCard, cardIndex)) {
                return Cards.PROGRESS_SOME;
            }
            return Cards.PROGRESS_CANT;
        }
    }

    /**
     * Reports the face-up run starting at the top card. For a chain top-up, next-up, third-down,
     * `firstCard` is the top card and `lastFaceUp` the next one. On an empty pile `firstCard`
     * becomes 255, `lastFaceUp` is left unchanged, and the result is still true.
     */
    private class StackPickupRule extends Cards.Selector {
        @Override
        public boolean select(int pileIndex, GameController.Slot firstCard, GameController.Slot lastFaceUp, Cards cards) {
            int cardIndex = cards.getStack(pileIndex).originY;
            firstCard.value = cardIndex;
            while (cardIndex != 255) {
                GameState.Card card = cards.getCard(cardIndex);
                if (!card.faceUp) break;
                lastFaceUp.value = cardIndex;
                cardIndex = card.row;
            }
            return true;
        }
    }

    private class TableauDropRule extends Cards.Checker {
        @Override
        public Cards.Progress check(int sourcePile, int targetPile, int cardIndex, GameState.GameData gameData, Cards cards) {
            GameState.PileState pile = cards.getStack(targetPile);
            // A drop back onto the same pile is never a move.
            if (sourcePile == targetPile) return Cards.PROGRESS_CANT;
            if (!cards.getCard(cardIndex).faceUp) return Cards.PROGRESS_CANT;
            int topCard = pile.originY;
            if (topCard == 255) {
                if (Cards.rankOf(cards.getCard(cardIndex).cardValue) == 13) {
                    // Kings may fill an empty tableau. One coming from a foundation, or with no
                    // card beneath it, gains nothing, so it is allowed but not hinted.
                    if (sourcePile >= foundationStart && sourcePile <= foundationEnd) return Cards.PROGRESS_NO_HINT;
                    if (cards.getCard(cardIndex).row == 255) return Cards.PROGRESS_NO_HINT;
                    return Cards.PROGRESS_SOME;
                }
            } else {
                if (cards.isAlternatingAscending(cardIndex, topCard)) {
                    if (sourcePile >= foundationStart && sourcePile <= foundationEnd) return Cards.PROGRESS_NO_HINT;
                    // If the card already sits on a card it fits on, moving it would not improve
                    // the layout, so the move is ranked `PROGRESS_NONE`.
                    if (cards.isAlternatingAscending(cardIndex, cards.getCard(cardIndex).row)) return Cards.PROGRESS_NONE;
                    return Cards.PROGRESS_SOME;
                }
            }
            return Cards.PROGRESS_CANT;
        }
    }

    private class HintRule extends Cards.Checker {
        @Override
        public Cards.Progress check(int sourcePile, int targetPile, int cardIndex, GameState.GameData gameData, Cards cards) {
            // `findSourceCard` fills this slot with the target-pile card that the moving card fits
            // onto.
            GameController.Slot found = new GameController.Slot(0);
            if (cardIndex == 255) return Cards.PROGRESS_CANT;
            if (!cards.getCard(cardIndex).faceUp) return Cards.PROGRESS_CANT;
            if (sourcePile == targetPile) return Cards.PROGRESS_CANT;
            if (findSourceCard(cardIndex, targetPile, found, cards)) {
                int foundCard = found.value;
                if (foundCard != 255) {
                    int row = cards.getCard(foundCard).row;
                    // If the found card already rests on a fitting card below it, the hinted
                    // rearrangement changes nothing useful.
                    if (row != 255 && cards.isAlternatingAscending(found.value, row)) {
                        return Cards.PROGRESS_NONE;
                    }
                    return Cards.PROGRESS_SOME;
                }
                // For an empty-pile king, the hint is worth it only when the king uncovers a card
                // by moving.
                if (cards.getCard(cardIndex).row != 255) {
                    return Cards.PROGRESS_SOME;
                }
                return Cards.PROGRESS_NONE;
            }
            return Cards.PROGRESS_CANT;
        }
    }

    private class MoveExecutor extends Cards.Mover {
        @Override
        public void doMove(int fromPile, int toPile, int cardIndex, boolean autoFinish, GameState.GameData gameData, Cards cards) {
            GameController.Slot found = new GameController.Slot(0);
            if (fromPile == toPile) return;
            if (findSourceCard(cardIndex, toPile, found, cards)) {
                // Swaps using the same card `findSourceCard` chose, which is 255 when a king goes
                // to an empty pile; the `autoFinish` flag is not used here.
                cards.swapStacks(fromPile, toPile, cardIndex, found.value);
            }
        }
    }

    private class WinChecker extends GameRules.WinCheck {
        @Override
        public boolean isWon(boolean animate, Cards cards) {
            // Turns any face-down top card of the tableau face up on every call, even when the
            // game is not yet won.
            for (int pile = tableauStart; pile <= tableauEnd; pile++) {
                int top = cards.getStack(pile).originY;
                if (top != 255) {
                    if (!cards.getCard(top).faceUp) cards.flipCard(pile, top, true, animate, true);
                }
            }
            for (int pile = foundationStart; pile <= foundationEnd; pile++) {
                int top = cards.getStack(pile).originY;
                // The game is won only when each of the four foundations has a king on top; any
                // empty foundation ends the check at once.
                if (top == 255) return false;
                if (Cards.rankOf(cards.getCard(top).cardValue) != 13) return false;
            }
            return true;
        }
    }
}
