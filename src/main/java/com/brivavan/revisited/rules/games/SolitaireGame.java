/*
 * Sets up a layout of one stock pile, eight foundations and nine tableau piles on top of CardGame.
 * The constructor assigns the pile indices, builds the pile specs and move rules from them, then
 * bundles everything into settings. The index fields must be set first, because the moveRules
 * ranges are built from them and the inherited rule objects read them when called. Cards go
 * automatically from tableau to foundation, between tableau piles under the inherited placing
 * test, as kings into empty tableau piles, and from foundation back to tableau. The stock deals
 * one card per tableau pile.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState;

public class SolitaireGame extends CardGame {
    protected KingEmptyRule kingEmptyRule = new KingEmptyRule();

    public SolitaireGame() {
        // Worked layout: stock is 0, foundations are 1..8 and tableau piles are 9..17.
        // trailingIndex is 18, which equals the number of piles.
        int slot = 0;
        stockIndex = slot++;
        firstFoundationIndex = slot;
        wasteIndex = 8;
        slot += 8;
        lastFoundationIndex = slot - 1;
        firstTableauIndex = slot;
        // reserveIndex shares index 9 with firstTableauIndex. slot advances once here and eight
        // more times below, giving nine tableau slots.
        reserveIndex = slot++;
        slot += 8;
        lastTableauIndex = slot - 1;
        trailingIndex = slot++;

        // The order must match the indices: the deck first, then eight foundations on row 0, then
        // nine tableau piles on row 1. The deck sits at column 8, the same column as the last
        // tableau pile.
        piles = new Cards.StackSpec[]{
                createDeck(8, 0),
                createFoundation(0, 0),
                createFoundation(1, 0),
                createFoundation(2, 0),
                createFoundation(3, 0),
                createFoundation(4, 0),
                createFoundation(5, 0),
                createFoundation(6, 0),
                createFoundation(7, 0),
                createTableau(0, 1),
                createTableau(1, 1),
                createTableau(2, 1),
                createTableau(3, 1),
                createTableau(4, 1),
                createTableau(5, 1),
                createTableau(6, 1),
                createTableau(7, 1),
                createTableau(8, 1)
        };

        // In each rule the first two ranges are identical and the third is the destination. The
        // checkers and movers come from CardGame fields that already exist here, plus
        // kingEmptyRule, whose initializer also runs before this constructor body.
        moveRules = new Cards.Rule[]{
                new Cards.Rule("tableau to foundation",
                        new Cards.Range(firstTableauIndex, lastTableauIndex),
                        new Cards.Range(firstTableauIndex, lastTableauIndex),
                        new Cards.Range(firstFoundationIndex, lastFoundationIndex),
                        Cards.HelpKind.AUTO,
                        null,
                        foundationRule,
                        null),
                new Cards.Rule("tableau to tableau",
                        new Cards.Range(firstTableauIndex, lastTableauIndex),
                        new Cards.Range(firstTableauIndex, lastTableauIndex),
                        new Cards.Range(firstTableauIndex, lastTableauIndex),
                        Cards.HelpKind.HELPFUL,
                        cardCopier,
                        placeRule,
                        null),
                new Cards.Rule("tableau to empty",
                        new Cards.Range(firstTableauIndex, lastTableauIndex),
                        new Cards.Range(firstTableauIndex, lastTableauIndex),
                        new Cards.Range(firstTableauIndex, lastTableauIndex),
                        Cards.HelpKind.HELPFUL,
                        cardCopier,
                        kingEmptyRule,
                        null),
                new Cards.Rule("foundation to tableau",
                        new Cards.Range(firstFoundationIndex, lastFoundationIndex),
                        new Cards.Range(firstFoundationIndex, lastFoundationIndex),
                        new Cards.Range(firstTableauIndex, lastTableauIndex),
                        Cards.HelpKind.NO_HELP,
                        null,
                        placeRule,
                        null),
                new Cards.Rule("deal",
                        new Cards.Range(stockIndex, stockIndex),
                        new Cards.Range(stockIndex, stockIndex),
                        new Cards.Range(firstTableauIndex, lastTableauIndex),
                        Cards.HelpKind.HELPFUL,
                        null,
                        null,
                        autoMover)
        };
        // The count is derived from the array, so adding or removing a rule keeps it correct.
        moveRuleCount = moveRules.length;

        // Connects the layout to the engine: trailingIndex, winChecker and pairRule are passed in
        // alongside piles, moveRuleCount and moveRules.
        settings = new GameRules(
                R.string.name_buildup_one_two,
                Cards.makeCard(0, 0, 1),
                Cards.makeCard(0, 48, 13),
                2,
                trailingIndex,
                winChecker,
                null,
                pairRule,
                null,
                null,
                null,
                null,
                piles,
                moveRuleCount,
                moveRules,
                1,
                1,
                true,
                R.string.layout_solitaire,
                GameRules.Difficulty.MEDIUM,
                GameRules.Difficulty.MEDIUM,
                false,
                -1,
                Cards.Snapshot.EMPTY,
                GameRules.NO_INTS,
                GameRules.NO_VARIANT
        );
    }

    // Only a king may be moved onto an empty tableau pile
    private class KingEmptyRule extends Cards.Checker {
        /**
         * A non-empty target is refused, as is any rank other than 13. A rank-13 card is allowed,
         * reported as PROGRESS_NO_HINT when it equals the source pile's originX and as
         * PROGRESS_SOME otherwise.
         */
        @Override
        public Cards.Progress check(int fromPile, int toPile, int fromCardIndex, GameState.GameData data, Cards state) {
            GameState.PileState targetStack = state.getStack(toPile);
            GameState.PileState source = state.getStack(fromPile);
            if (targetStack.originY != 255) return Cards.PROGRESS_CANT;
            return Cards.rankOf(state.getCard(fromCardIndex).cardValue) == 13
                    ? (source.originX == fromCardIndex ? Cards.PROGRESS_NO_HINT : Cards.PROGRESS_SOME)
                    : Cards.PROGRESS_CANT;
        }
    }
}
