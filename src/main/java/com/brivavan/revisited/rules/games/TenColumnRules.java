/*
 * Defines three ten-column games that share one pile table, one rule set and the BaseRules
 * checkers. They use the inherited index constants: deck 0, eight foundations 1 to 8, and tableau
 * columns 9 to 18. Each table rule selects with TopCardCopy and scores the move with one checker,
 * while the deal rule runs TenColumnAutoMove to lay one deck card on each column.
 * TenColumnWinCheck turns up hidden column tops and reports a win once all eight foundations hold
 * cards. The three GameRules objects differ in their id, the second makeCard argument, the fourth
 * integer (2, 4, 8), the label, the difficulty ratings and one flag.
 */
package com.brivavan.revisited.rules.games;

import static com.brivavan.revisited.rules.engine.Cards.KING_KIND_80;
import static com.brivavan.revisited.rules.engine.Cards.STACK_KIND_80;
import static com.brivavan.revisited.rules.engine.Cards.STACK_KIND_96;

import com.brivavan.revisited.R;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.Cards.DealDirection;
import com.brivavan.revisited.rules.engine.Cards.HelpKind;
import com.brivavan.revisited.rules.engine.Cards.Range;
import com.brivavan.revisited.rules.engine.Cards.Rule;
import com.brivavan.revisited.rules.engine.Cards.StackSpec;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState;
import game.state.GameState.PileState;
import game.state.GameState.PileType;
import game.state.GameState.SpreadMode;

/**
 * Declares no index constants of its own; TABLEAU_START is FOUNDATION_LAST + 1 = 9 and TABLEAU_END
 * is 9 + 9 = 18.
 */
public class TenColumnRules extends BaseRules{

    /**
     * Nineteen entries in pile-index order: one deck, eight foundations and ten columns. The
     * columns' eleventh arguments 6, 5, 5, 6, 5, 5, 6, 5, 5, 6 add up to 54.
     */
    private static StackSpec[] piles = {
            new StackSpec(PileType.DECK,       9, 0,  0, 0, STACK_KIND_80, SpreadMode.TOP_COUNT, false, false, 0, DealDirection.DOWN,    0),
            new StackSpec(PileType.FOUNDATION, 0, 0,  2, 0, KING_KIND_80,  SpreadMode.TOP,       false, false, 0, DealDirection.DOWN,    0),
            new StackSpec(PileType.FOUNDATION, 1, 0,  3, 0, KING_KIND_80,  SpreadMode.TOP,       false, false, 0, DealDirection.DOWN,    0),
            new StackSpec(PileType.FOUNDATION, 2, 0,  4, 0, KING_KIND_80,  SpreadMode.TOP,       false, false, 0, DealDirection.DOWN,    0),
            new StackSpec(PileType.FOUNDATION, 3, 0,  5, 0, KING_KIND_80,  SpreadMode.TOP,       false, false, 0, DealDirection.DOWN,    0),
            new StackSpec(PileType.FOUNDATION, 4, 0,  6, 0, KING_KIND_80,  SpreadMode.TOP,       false, false, 0, DealDirection.DOWN,    0),
            new StackSpec(PileType.FOUNDATION, 5, 0,  7, 0, KING_KIND_80,  SpreadMode.TOP,       false, false, 0, DealDirection.DOWN,    0),
            new StackSpec(PileType.FOUNDATION, 6, 0,  8, 0, KING_KIND_80,  SpreadMode.TOP,       false, false, 0, DealDirection.DOWN,    0),
            new StackSpec(PileType.FOUNDATION, 7, 0,  9, 0, KING_KIND_80,  SpreadMode.TOP,       false, false, 0, DealDirection.DOWN,    0),
            new StackSpec(PileType.TABLEAU,    0, 1,  0, 1, STACK_KIND_96, SpreadMode.PACK,      false, false, 6, DealDirection.LAST_UP, 1),
            new StackSpec(PileType.TABLEAU,    1, 1,  1, 1, STACK_KIND_96, SpreadMode.PACK,      false, false, 5, DealDirection.LAST_UP, 1),
            new StackSpec(PileType.TABLEAU,    2, 1,  2, 1, STACK_KIND_96, SpreadMode.PACK,      false, false, 5, DealDirection.LAST_UP, 1),
            new StackSpec(PileType.TABLEAU,    3, 1,  3, 1, STACK_KIND_96, SpreadMode.PACK,      false, false, 6, DealDirection.LAST_UP, 1),
            new StackSpec(PileType.TABLEAU,    4, 1,  4, 1, STACK_KIND_96, SpreadMode.PACK,      false, false, 5, DealDirection.LAST_UP, 1),
            new StackSpec(PileType.TABLEAU,    5, 1,  5, 1, STACK_KIND_96, SpreadMode.PACK,      false, false, 5, DealDirection.LAST_UP, 1),
            new StackSpec(PileType.TABLEAU,    6, 1,  6, 1, STACK_KIND_96, SpreadMode.PACK,      false, false, 6, DealDirection.LAST_UP, 1),
            new StackSpec(PileType.TABLEAU,    7, 1,  7, 1, STACK_KIND_96, SpreadMode.PACK,      false, false, 5, DealDirection.LAST_UP, 1),
            new StackSpec(PileType.TABLEAU,    8, 1,  8, 1, STACK_KIND_96, SpreadMode.PACK,      false, false, 5, DealDirection.LAST_UP, 1),
            new StackSpec(PileType.TABLEAU,    9, 1,  9, 1, STACK_KIND_96, SpreadMode.PACK,      false, false, 6, DealDirection.LAST_UP, 1),
    };

    /**
     * The checker classes hold no fields, so these single instances can be shared across rules and
     * across all three games without carrying per-game state.
     */
    private static TopCardCopy cardTransfer = new TopCardCopy();
    /**
     * Accepts a move only when the face-up moving card is rank 13, the destination is empty and
     * the source pile's top card is rank 1. It is the only checker aimed at foundations.
     */
    private static KingToEmptyMove kingPlacer = new KingToEmptyMove();
    /**
     * Scores a same-suit join higher the longer the two runs, adding both lengths plus 200 to the
     * base progress.
     */
    private static RunMove sameSuitBuilder = new RunMove();
    /**
     * For a rank-only join, returns no hint when the card below would follow in suit or when that
     * card matches the target's rank.
     */
    private static SuitRunMove alternatingBuilder = new SuitRunMove();
    private static EmptyPileMove emptyPilePlacer = new EmptyPileMove();
    /**
     * Deal mover, used only by the last rule, which has no selector and no checker.
     */
    private static TenColumnAutoMove dealer = new TenColumnAutoMove();
    /**
     * Shared win check; it flips hidden column tops as a side effect.
     */
    private static TenColumnWinCheck tenColumnWinCheck = new TenColumnWinCheck();
    private static LegalityCheck legalityCheck = new LegalityCheck();

    /**
     * Lists the foundation rule first. Its destination range DECK_INDEX + 1 to FOUNDATION_END
     * covers 1 to 8, the same span as FOUNDATION_START to FOUNDATION_END.
     */
    private static Rule[] ruleSet = new Rule[] {
            new Rule("table to pile",
                    new Range(TABLEAU_START, TABLEAU_END),
                    new Range(TABLEAU_START, TABLEAU_END),
                    new Range(DECK_INDEX + 1, FOUNDATION_END),
                    HelpKind.AUTO, cardTransfer, kingPlacer, null),

            new Rule("table to table in suit",
                    new Range(TABLEAU_START, TABLEAU_END),
                    new Range(TABLEAU_START, TABLEAU_END),
                    new Range(TABLEAU_START, TABLEAU_END),
                    HelpKind.HELPFUL, cardTransfer, sameSuitBuilder, null),

            new Rule("table to table",
                    new Range(TABLEAU_START, TABLEAU_END),
                    new Range(TABLEAU_START, TABLEAU_END),
                    new Range(TABLEAU_START, TABLEAU_END),
                    HelpKind.HELPFUL, cardTransfer, alternatingBuilder, null),

            new Rule("table to empty",
                    new Range(TABLEAU_START, TABLEAU_END),
                    new Range(TABLEAU_START, TABLEAU_END),
                    new Range(TABLEAU_START, TABLEAU_END),
                    HelpKind.HELPFUL, cardTransfer, emptyPilePlacer, null),

            new Rule("deal",
                    new Range(0, 0),
                    new Range(0, 0),
                    new Range(TABLEAU_START, TABLEAU_END),
                    HelpKind.HELPFUL, null, null, dealer),
    };
    private static final int ruleCount = ruleSet.length;

    /**
     * The 19 equals PILE_COUNT and the length of the piles table; this definition and the two
     * below all reuse the same piles and ruleSet.
     */
    public static GameRules patienceGame = new GameRules(2131689660,
            Cards.makeCard(0, 0, 1),
            Cards.makeCard(0, 48, 13),
            2,
            19, tenColumnWinCheck, null, legalityCheck, null, null, null, null,
            piles, ruleCount, ruleSet,
            1, 1,
            true, R.string.ten_column, GameRules.Difficulty.HARD, GameRules.Difficulty.MEDIUM, true, -1,
            Cards.Snapshot.EMPTY, GameRules.NO_INTS, GameRules.NO_VARIANT);

    /**
     * Uses the same tables as patienceGame but with 32 as the middle makeCard argument, the
     * integer 4, its own label, MEDIUM as its first rating and the flag set to false.
     */
    public static GameRules easyGame = new GameRules(2131689665,
            Cards.makeCard(0, 32, 1),
            Cards.makeCard(0, 48, 13),
            4,
            19, tenColumnWinCheck, null, legalityCheck, null, null, null, null,
            piles, ruleCount, ruleSet,
            1, 1,
            true, R.string.easy_ten_column, GameRules.Difficulty.MEDIUM, GameRules.Difficulty.MEDIUM, false, -1,
            Cards.Snapshot.EMPTY, GameRules.NO_INTS, GameRules.NO_VARIANT);

    /**
     * Uses the same tables again, with 48 as the middle makeCard argument, the integer 8, its own
     * label and the ratings MEDIUM and EASY.
     */
    public static GameRules hardGame = new GameRules(2131689623,
            Cards.makeCard(0, 48, 1),
            Cards.makeCard(0, 48, 13),
            8,
            19, tenColumnWinCheck, null, legalityCheck, null, null, null, null,
            piles, ruleCount, ruleSet,
            1, 1,
            true, R.string.compassion, GameRules.Difficulty.MEDIUM, GameRules.Difficulty.EASY, false, -1,
            Cards.Snapshot.EMPTY, GameRules.NO_INTS, GameRules.NO_VARIANT);

    /**
     * Deals one deck card onto each of columns 9 to 18 and ignores the move arguments it is given.
     */
    private static class TenColumnAutoMove extends Cards.Mover {
        @Override
        public void doMove(int fromIndex, int toIndex, int start,
                           boolean animate, GameState.GameData gameData, Cards cards)
        {
            // one card from the deck onto each column until the deck runs out (255 = empty)
            for (int tab = TABLEAU_START; tab <= TABLEAU_END; tab++) {
                // Re-read on every pass because moveTopCard changes the deck top. With 4 cards
                // left, columns 9 to 12 receive one each and the loop breaks at 13.
                PileState dealerPile = cards.getStack(DECK_INDEX);
                if (dealerPile.originY == 255) break;
                PileState col = cards.getStack(tab);
                cards.moveTopCard(DECK_INDEX, dealerPile.originY, tab, col.originY, true, animate, true);
            }
        }
    }

    /**
     * Declares a win only when every foundation is non-empty.
     */
    private static class TenColumnWinCheck extends GameRules.WinCheck {
        @Override
        public boolean isWon(boolean animate, Cards cards) {
            // turn up any face-down top card of a column
            for (int tab = TABLEAU_START; tab <= TABLEAU_END; tab++) {
                // Each column whose top card is face down gets it turned up, even on calls that
                // end up returning false.
                PileState col = cards.getStack(tab);
                if (col.originY != 255 && !cards.getCard(col.originY).faceUp) {
                    cards.flipCard(tab, col.originY, true, animate, true);
                }
            }
            // Walks foundations 1 to 8 and returns false at the first empty one, so all eight must
            // hold cards.
            for (int fnd = FOUNDATION_START; fnd <= FOUNDATION_END; fnd++) {
                PileState stack = cards.getStack(fnd);
                if (stack.originY == 255) return false;
            }
            return true;
        }
    }
}
