/*
 * Defines a seven-column game built on the shared checkers in BaseRules. It lays out one deck at
 * index 0, four foundations at 1 to 4 and seven tableau columns at 5 to 11. The piles table
 * describes each of these piles, and ruleSet pairs TopCardCopy as the selector with one checker
 * for each kind of table move. The deal rule instead hands control to SevenColumnAutoMove, which
 * lays one deck card on each column in turn. The only rule aimed at foundations uses the
 * king-to-ace checker, so SevenColumnWinCheck treats four non-empty foundations as a win, after
 * turning up any hidden column tops.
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
import game.state.GameState.GameData;
import game.state.GameState.PileState;
import game.state.GameState.PileType;
import game.state.GameState.SpreadMode;

/**
 * Declares its own index constants with a 2 suffix and uses them instead of the inherited
 * BaseRules ones, which describe a larger layout.
 */
public class SevenColumnRules extends BaseRules {

    /**
     * Worked layout: deck 0, foundations 1 to 4 (FOUNDATION_START2 + 3), tableau 5 to 11
     * (TABLEAU_START2 + 6). That makes PILE_COUNT2 equal 12, matching the number of entries in the
     * piles table.
     */
    public static final int DECK_INDEX2 = 0;
    public static final int FOUNDATION_START2 = DECK_INDEX2 + 1;

    public static final int FOUNDATION_END2 = FOUNDATION_START2 + 3;
    public static final int FOUNDATION_LAST2 = FOUNDATION_END2;
    public static final int TABLEAU_START2 = FOUNDATION_LAST2 + 1;
    /**
     * TABLEAU_MID works out to 5 + 2 = 7, the third tableau column.
     */
    public static final int TABLEAU_MID = TABLEAU_START2 +2;
    public static final int TABLEAU_END2 = TABLEAU_START2 + 6;
    public static final int PILE_COUNT2 = TABLEAU_END2 + 1;


    /**
     * One StackSpec per pile, in pile-index order, so an entry's position must agree with the
     * index constants above. The seven columns carry 1 to 7 in their eleventh argument together
     * with LAST_UP, while the deck and foundations carry 0 and DOWN.
     */
    private static StackSpec[] piles = {
            new StackSpec(PileType.DECK,       6, 0, 0, 0, STACK_KIND_80, SpreadMode.TOP_COUNT, false, false, 0, DealDirection.DOWN,    0),
            new StackSpec(PileType.FOUNDATION, 0, 0, 3, 0, KING_KIND_80,  SpreadMode.TOP,       false, false, 0, DealDirection.DOWN,    0),
            new StackSpec(PileType.FOUNDATION, 1, 0, 4, 0, KING_KIND_80,  SpreadMode.TOP,       false, false, 0, DealDirection.DOWN,    0),
            new StackSpec(PileType.FOUNDATION, 2, 0, 5, 0, KING_KIND_80,  SpreadMode.TOP,       false, false, 0, DealDirection.DOWN,    0),
            new StackSpec(PileType.FOUNDATION, 3, 0, 6, 0, KING_KIND_80,  SpreadMode.TOP,       false, false, 0, DealDirection.DOWN,    0),
            new StackSpec(PileType.TABLEAU,    0, 1, 0, 1, STACK_KIND_96, SpreadMode.PACK,      false, false, 1, DealDirection.LAST_UP, 1),
            new StackSpec(PileType.TABLEAU,    1, 1, 1, 1, STACK_KIND_96, SpreadMode.PACK,      false, false, 2, DealDirection.LAST_UP, 1),
            new StackSpec(PileType.TABLEAU,    2, 1, 2, 1, STACK_KIND_96, SpreadMode.PACK,      false, false, 3, DealDirection.LAST_UP, 1),
            new StackSpec(PileType.TABLEAU,    3, 1, 3, 1, STACK_KIND_96, SpreadMode.PACK,      false, false, 4, DealDirection.LAST_UP, 1),
            new StackSpec(PileType.TABLEAU,    4, 1, 4, 1, STACK_KIND_96, SpreadMode.PACK,      false, false, 5, DealDirection.LAST_UP, 1),
            new StackSpec(PileType.TABLEAU,    5, 1, 5, 1, STACK_KIND_96, SpreadMode.PACK,      false, false, 6, DealDirection.LAST_UP, 1),
            new StackSpec(PileType.TABLEAU,    6, 1, 6, 1, STACK_KIND_96, SpreadMode.PACK,      false, false, 7, DealDirection.LAST_UP, 1),
    };

    /**
     * The BaseRules selector and checker classes hold no fields, so one shared instance serves
     * every rule that names it.
     */
    private static TopCardCopy cardTransfer = new TopCardCopy();
    private static RunMove sameSuitBuilder = new RunMove();
    private static SuitRunMove alternatingBuilder = new SuitRunMove();
    private static EmptyPileMove emptyPilePlacer = new EmptyPileMove();
    /**
     * Holds a KingToEmptyMove checker. It accepts a move only when the face-up moving card is rank
     * 13, the destination pile is empty and the source pile's top card is rank 1; it serves the
     * foundation rule.
     */
    private static KingToEmptyMove pileDealer = new KingToEmptyMove();

    private static SevenColumnAutoMove autoMover = new SevenColumnAutoMove();
    private static SevenColumnWinCheck sevenColumnWinCheck = new SevenColumnWinCheck();
    private static LegalityCheck legalityCheck = new LegalityCheck();

    /**
     * Each rule gives a description, three pile ranges, a help kind, then a selector, a checker
     * and a mover. The table rules supply a selector and checker with a null mover, while the deal
     * rule supplies only the mover.
     */
    private static Rule[] ruleSet = new Rule[] {

            new Rule("table to table in suit",
                    new Range(TABLEAU_START2, TABLEAU_END2),
                    new Range(TABLEAU_START2, TABLEAU_END2),
                    new Range(TABLEAU_START2, TABLEAU_END2),
                    HelpKind.HELPFUL, cardTransfer, sameSuitBuilder, null),

            new Rule("table to table",
                    new Range(TABLEAU_START2, TABLEAU_END2),
                    new Range(TABLEAU_START2, TABLEAU_END2),
                    new Range(TABLEAU_START2, TABLEAU_END2),
                    HelpKind.HELPFUL, cardTransfer, alternatingBuilder, null),

            new Rule("table to empty",
                    new Range(TABLEAU_START2, TABLEAU_END2),
                    new Range(TABLEAU_START2, TABLEAU_END2),
                    new Range(TABLEAU_START2, TABLEAU_END2),
                    HelpKind.HELPFUL, cardTransfer, emptyPilePlacer, null),

            new Rule("table to pile",
                    new Range(TABLEAU_START2, TABLEAU_END2),
                    new Range(TABLEAU_START2, TABLEAU_END2),
                    new Range(FOUNDATION_START2, FOUNDATION_END2),
                    HelpKind.AUTO, cardTransfer, pileDealer, null),

            new Rule("deal",
                    new Range(0, 0),
                    new Range(0, 0),
                    new Range(TABLEAU_START2, TABLEAU_END2),
                    HelpKind.HELPFUL, null, null, autoMover),

    };
    private static final int ruleCount = ruleSet.length;

    /**
     * ruleCount is taken from ruleSet's length, so adding a rule needs no edit here. The 12 equals
     * PILE_COUNT2 and the length of the piles table.
     */
    public static GameRules sevenColumnGame = new GameRules(2131689661,
            Cards.makeCard(0, 0, 1), Cards.makeCard(0, 48, 13),
            1,
            12, sevenColumnWinCheck, null, legalityCheck, null, null, null, null,
            piles, ruleCount, ruleSet, 1, 1, true, R.string.seven_column, GameRules.Difficulty.HARD, GameRules.Difficulty.MEDIUM, false, -1,
            Cards.Snapshot.EMPTY, GameRules.NO_INTS, GameRules.NO_VARIANT);
    /**
     * Deals from the deck onto the columns, left to right, ignoring the source, destination and
     * start arguments.
     */
    private static class SevenColumnAutoMove extends Cards.Mover {
        @Override
        public void doMove(int fromIndex, int toIndex, int start,
                           boolean animate, GameData gameData, Cards cards)
        {
            // one card from the deck onto each column until the deck runs out (255 = empty)
            for (int tab = TABLEAU_START2; tab <= TABLEAU_END2; tab++) {
                // The deck is re-read on every pass because moveTopCard changes its top card. For
                // example, with 3 cards left, columns 5, 6 and 7 each receive one and the loop
                // stops at column 8.
                PileState dealerPile = cards.getStack(DECK_INDEX2);
                if (dealerPile.originY == 255) break;
                PileState col = cards.getStack(tab);
                cards.moveTopCard(DECK_INDEX2, dealerPile.originY, tab, col.originY, true, animate, true);
            }
        }
    }

    /**
     * Reports a win, but first turns up face-down column tops, so each call can change the board.
     */
    private static class SevenColumnWinCheck extends GameRules.WinCheck {
        @Override
        public boolean isWon(boolean animate, Cards cards) {
            // turn up any face-down top card of a column
            for (int tab = TABLEAU_START2; tab <= TABLEAU_END2; tab++) {
                // Flipping runs before the foundation test on every call, so even a call that
                // returns false exposes newly uncovered cards.
                PileState col = cards.getStack(tab);
                if (col.originY != 255 && !cards.getCard(col.originY).faceUp) {
                    cards.flipCard(tab, col.originY, true, animate, true);
                }
            }
            // Needs one non-empty pile at each foundation index from 1 to 4; the first empty one
            // ends the check with false.
            for (int fnd = FOUNDATION_START2; fnd <= FOUNDATION_LAST2; fnd++) {
                PileState stack = cards.getStack(fnd);
                if (stack.originY == 255) return false;
            }
            return true;
        }
    }
}
