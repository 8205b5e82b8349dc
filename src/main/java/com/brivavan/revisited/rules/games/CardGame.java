/*
 * Base for games built on the card engine: a subclass fills the pile index fields, piles,
 * moveRules and settings in its constructor, and hands the inner rule objects created here to that
 * configuration. The non-static rule classes read the outer index fields at the time the engine
 * calls them, so they see whatever the subclass assigned. Throughout, a pile's originY is used as
 * its top card index, with 255 meaning the pile is empty. Card ranks come from Cards.rankOf, and
 * ranks 1 and 13 are the ones the rules single out.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.GameController;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState;

public class CardGame {
    /**
     * Pile index bounds. Each first/last pair is inclusive, because the loops in AutoMover and
     * WinChecker walk them with <=. They must be set before any rule runs.
     */
    protected int stockIndex;
    protected int firstFoundationIndex;
    protected int wasteIndex;
    protected int lastFoundationIndex;
    protected int firstTableauIndex;
    protected int reserveIndex;
    protected int lastTableauIndex;
    protected int trailingIndex;
    /**
     * Pile specs are indexed by the fields above. Subclasses keep moveRuleCount equal to
     * moveRules.length.
     */
    protected Cards.StackSpec[] piles;
    protected Cards.Rule[] moveRules;
    protected int moveRuleCount;

    /**
     * These are created during CardGame construction, before a subclass constructor body runs, so
     * a subclass can already place them in its rule table.
     */
    protected FoundationRule foundationRule = new FoundationRule();
    protected CardCopier cardCopier = new CardCopier();
    protected EmptyPileRule placeRule = new EmptyPileRule();
    protected TableauRule tableauRule = new TableauRule();
    protected AutoMover autoMover = new AutoMover();
    protected WinChecker winChecker = new WinChecker();
    protected PairRule pairRule = new PairRule();

    public GameRules settings;

    /**
     * Foundation spec using TOP spread and ACE_KIND_80. Its fourth argument is column + 1, where
     * the deck spec repeats column.
     */
    protected static Cards.StackSpec createFoundation(int column, int row) {
        return new Cards.StackSpec(
                GameState.PileType.FOUNDATION,
                column,
                row,
                column + 1,
                row,
                Cards.ACE_KIND_80,
                GameState.SpreadMode.TOP,
                false,
                false,
                0,
                Cards.DealDirection.DOWN,
                0
        );
    }

    protected static Cards.StackSpec createDeck(int column, int row) {
        return new Cards.StackSpec(
                GameState.PileType.DECK,
                column,
                row,
                column,
                row,
                Cards.STACK_KIND_80,
                GameState.SpreadMode.TOP_COUNT,
                false,
                false,
                0,
                Cards.DealDirection.DOWN,
                0
        );
    }

    /**
     * Tableau spec with PACK spread and LAST_UP deal direction. It passes 3 and 1 in the two int
     * arguments that are 0 for the foundation and deck specs.
     */
    protected static Cards.StackSpec createTableau(int column, int row) {
        return new Cards.StackSpec(
                GameState.PileType.TABLEAU,
                column,
                row,
                column + 1,
                row,
                Cards.STACK_KIND_96,
                GameState.SpreadMode.PACK,
                false,
                false,
                3,
                Cards.DealDirection.LAST_UP,
                1
        );
    }

    private class FoundationRule extends Cards.Checker {
        @Override
        public Cards.Progress check(int fromPile, int toPile, int card, GameState.GameData data, Cards state) {
            int top = state.getStack(toPile).originY;
            // 255 marks an empty pile
            if (top == 255) {
                // An empty foundation accepts only a rank-1 card.
                return (Cards.rankOf(state.getCard(card).cardValue) == 1) ? Cards.PROGRESS_SOME : Cards.PROGRESS_CANT;
            }
            // On a non-empty foundation, isSuitedAscending(top, card) decides, with the current
            // top passed first.
            return state.isSuitedAscending(top, card) ? Cards.PROGRESS_SOME : Cards.PROGRESS_CANT;
        }
    }

    private class CardCopier extends Cards.Selector {
        @Override
        public boolean select(int pileIndex, GameController.Slot fromSlot, GameController.Slot toSlot, Cards state) {
            // Fills the slots with the pile's top card and the card that findBottomAscending
            // returns for it, and always reports success.
            fromSlot.value = state.getStack(pileIndex).originY;
            toSlot.value = state.findBottomAscending(fromSlot.value);
            return true;
        }
    }

    private class EmptyPileRule extends Cards.Checker {
        @Override
        public Cards.Progress check(int fromPile, int toPile, int card, GameState.GameData data, Cards state) {
            int top = state.getStack(toPile).originY;
            // Accepts only when isAlternatingAscending(card, top) holds. An empty target's 255 is
            // passed through unchanged, so that method decides the empty case.
            return state.isAlternatingAscending(card, top) ? Cards.PROGRESS_SOME : Cards.PROGRESS_CANT;
        }
    }

    private class TableauRule extends Cards.Checker {
        @Override
        public Cards.Progress check(int fromPile, int toPile, int card, GameState.GameData data, Cards state) {
            GameState.PileState spec = state.getStack(toPile);
            GameState.PileState from = state.getStack(fromPile);
            // Applies only to empty targets; any non-empty target is refused.
            if (spec.originY != 255) return Cards.PROGRESS_CANT;
            // When the moved card equals the source pile's originX, the move is allowed but
            // reported as PROGRESS_NO_HINT instead of PROGRESS_SOME.
            return from.originX == card ? Cards.PROGRESS_NO_HINT : Cards.PROGRESS_SOME;
        }
    }

    private class AutoMover extends Cards.Mover {
        @Override
        public void doMove(int fromPile, int toPile, int card, boolean animate, GameState.GameData data, Cards state) {
            // Deals one stock card onto each tableau pile in index order. For example, with 5
            // stock cards and 9 tableau piles, the first five tableau piles get one card each and
            // the next pass returns.
            for (int pile = firstTableauIndex; pile <= lastTableauIndex; pile++) {
                // The stock top is checked on every pass, so dealing stops as soon as the stock is
                // empty.
                if (state.getStack(stockIndex).originY == 255) return;
                int from = state.getStack(stockIndex).originY;
                state.moveTopCard(stockIndex, from, pile, state.getStack(pile).originY, true, animate, true);
            }
        }
    }

    private class WinChecker extends GameRules.WinCheck {
        @Override
        public boolean isWon(boolean animate, Cards state) {
            // Before the win test, any tableau pile whose top card is face down has it flipped up.
            // This happens even when the method then returns false.
            for (int pile = firstTableauIndex; pile <= lastTableauIndex; pile++) {
                int top = state.getStack(pile).originY;
                if (top != 255 && !state.getCard(top).faceUp) {
                    state.flipCard(pile, top, true, animate, true);
                }
            }
            for (int pile = firstFoundationIndex; pile <= lastFoundationIndex; pile++) {
                int card = state.getStack(pile).originY;
                // The game is won only if every foundation is non-empty and its top has rank 13.
                // The first empty or lower foundation ends the check with false.
                if (card == 255) return false;
                if (Cards.rankOf(state.getCard(card).cardValue) != 13) return false;
            }
            return true;
        }
    }

    private static class PairRule extends GameRules.MoveValidator {
        @Override
        public boolean isValid(int firstCard, int secondCard, Cards state) {
            // Pair validity uses the same isAlternatingAscending test as EmptyPileRule, with
            // firstCard passed first.
            return state.isAlternatingAscending(firstCard, secondCard);
        }
    }
}
