/*
 * Configures a free-cell solitaire as one static GameRules object built from nineteen pile specs,
 * nine move rules and the checkers, selector, win check and adjacency validator those rules
 * reference. Each Rule names its source piles and a destination pile range, and pairs them with a
 * Checker that grades the move as PROGRESS_SOME, PROGRESS_NONE or PROGRESS_CANT. The two
 * tableau-to-tableau rules first run SequenceFinder to pick the run of cards to carry, and
 * countEmptyCells caps that run, so free-cell occupancy directly limits tableau moves. The game is
 * won when all four foundations (piles 5..8) are topped by a King. Static fields initialize in
 * textual order, so every table and rule object is declared above game, which reads them.
 */
package com.brivavan.revisited.rules.games;

import static com.brivavan.revisited.rules.engine.Cards.ACE_KIND_80;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_CANT;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_NONE;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_SOME;
import static com.brivavan.revisited.rules.engine.Cards.STACK_KIND_112;
import static com.brivavan.revisited.rules.engine.Cards.STACK_KIND_80;
import static com.brivavan.revisited.rules.engine.Cards.STACK_KIND_96;
import static com.brivavan.revisited.rules.engine.Cards.makeCard;

import com.brivavan.revisited.GameController;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.Cards.DealDirection;
import com.brivavan.revisited.rules.engine.Cards.HelpKind;
import com.brivavan.revisited.rules.engine.Cards.Progress;
import com.brivavan.revisited.rules.engine.Cards.Range;
import com.brivavan.revisited.rules.engine.Cards.Rule;
import com.brivavan.revisited.rules.engine.Cards.StackSpec;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.rules.engine.GameRules.Difficulty;
import game.state.GameState;
import game.state.GameState.PileType;
import game.state.GameState.SpreadMode;

public class FreeCellRules2 {

    public static final int TEMP_FIRST = 0;
    public static final int TEMP_LAST = 1;
    public static final int FOUNDATION_FIRST = 4;
    public static final int FOUNDATION_LAST = 4;
    public static final int TABLEAU_FIRST = 5;
    public static final int TABLEAU_FOURTH = 4;
    public static final int TABLEAU_LAST_SEVEN = 8;
    /**
     * TABLEAU_FIRST_NINE and TABLEAU_END bound the ten tableau piles 9..18 in every tableau Range
     * below, while free cells and foundations are given as the literal ranges 1..4 and 5..8.
     */
    public static final int TABLEAU_FIRST_NINE = 9;
    public static final int TABLEAU_START_TEN = 10;
    public static final int TABLEAU_END = 18;
    /**
     * TABLEAU_LAST (19) is passed to GameRules as the pile count and equals the number of entries
     * in pileDefinitions, so adding or removing a pile means changing both.
     */
    public static final int TABLEAU_LAST = 19;

    // ---- Pile layout ----
    // 19 piles: 0=deck, 1..4=free cells (stock), 5..8=foundations, 9..18=tableau
    private static StackSpec[] pileDefinitions = new StackSpec[]{
            new StackSpec(PileType.DECK,       0, 0, 0, 0, STACK_KIND_80, SpreadMode.NONE,  false, false, 0, DealDirection.DOWN, 0),
            new StackSpec(PileType.STOCK,      3,  0, 3,  0, STACK_KIND_112, SpreadMode.TOP, false, false, 0, DealDirection.UP,   0),
            new StackSpec(PileType.STOCK,      4,  0, 4,  0, STACK_KIND_112, SpreadMode.TOP, false, false, 1, DealDirection.UP,   0),
            new StackSpec(PileType.STOCK,      5,  0, 5,  0, STACK_KIND_112, SpreadMode.TOP, false, false, 1, DealDirection.UP,   0),
            new StackSpec(PileType.STOCK,      6,  0, 6,  0, STACK_KIND_112, SpreadMode.TOP, false, false, 0, DealDirection.UP,   0),
            new StackSpec(PileType.FOUNDATION, 0, 0, 0, 0, ACE_KIND_80,    SpreadMode.TOP, false, false, 0, DealDirection.DOWN, 0),
            new StackSpec(PileType.FOUNDATION, 1, 0, 1, 0, ACE_KIND_80,    SpreadMode.TOP, false, false, 0, DealDirection.DOWN, 0),
            new StackSpec(PileType.FOUNDATION, 8, 0, 8, 0, ACE_KIND_80,    SpreadMode.TOP, false, false, 0, DealDirection.DOWN, 0),
            new StackSpec(PileType.FOUNDATION, 9, 0, 9, 0, ACE_KIND_80,    SpreadMode.TOP, false, false, 0, DealDirection.DOWN, 0),
            new StackSpec(PileType.TABLEAU,    0, 1, 0, 1, STACK_KIND_96,  SpreadMode.PACK, false, true, 5, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    1, 1, 1, 1, STACK_KIND_96,  SpreadMode.PACK, false, true, 5, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    2, 1, 2, 1, STACK_KIND_96,  SpreadMode.PACK, false, true, 5, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    3, 1, 3, 1, STACK_KIND_96,  SpreadMode.PACK, false, true, 5, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    4, 1, 4, 1, STACK_KIND_96,  SpreadMode.PACK, false, true, 5, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    5, 1, 5, 1, STACK_KIND_96,  SpreadMode.PACK, false, true, 5, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    6, 1, 6, 1, STACK_KIND_96,  SpreadMode.PACK, false, true, 5, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    7, 1, 7, 1, STACK_KIND_96,  SpreadMode.PACK, false, true, 5, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    8, 1, 8, 1, STACK_KIND_96,  SpreadMode.PACK, false, true, 5, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    9, 1, 9, 1, STACK_KIND_96,  SpreadMode.PACK, false, true, 5, DealDirection.UP, 0)
    };

    // ---- Rule objects ----
    private static FoundationRule foundationRule = new FoundationRule();
    private static StackRule stackRule = new StackRule();
    private static EmptyTableauRule emptyTableauRule = new EmptyTableauRule();
    private static SequenceFinder sequenceFinder = new SequenceFinder();
    private static EmptyPileRule emptyPileRule = new EmptyPileRule();
    private static KingColumnsCheck kingColumnsCheck = new KingColumnsCheck();
    private static AdjacencyRule adjacencyRule = new AdjacencyRule();

    /**
     * In each Rule the third Range is the destination piles. Tableau destinations appear twice,
     * once with stackRule for occupied columns and once with emptyTableauRule for empty ones,
     * because StackRule compares against the destination's top card and has no branch for an empty
     * pile. Moves onto foundations are HelpKind.AUTO, and moves back off them are NO_HELP.
     */
    private static Rule[] moveRules = new Rule[]{
            new Rule("temp to pile",
                    new Range(1, 4),
                    new Range(1, 4),
                    new Range(5, 8),
                    HelpKind.AUTO, null, foundationRule, null),
            new Rule("table to pile",
                    new Range(TABLEAU_FIRST_NINE, TABLEAU_END),
                    new Range(TABLEAU_FIRST_NINE, TABLEAU_END),
                    new Range(5, 8),
                    HelpKind.AUTO, null, foundationRule, null),
            new Rule("temp to table",
                    new Range(1, 4),
                    new Range(1, 4),
                    new Range(TABLEAU_FIRST_NINE, TABLEAU_END),
                    HelpKind.HELPFUL, null, stackRule, null),
            new Rule("temp to empty table",
                    new Range(1, 4),
                    new Range(1, 4),
                    new Range(TABLEAU_FIRST_NINE, TABLEAU_END),
                    HelpKind.HELPFUL, null, emptyTableauRule, null),
            new Rule("table to table",
                    new Range(TABLEAU_FIRST_NINE, TABLEAU_END),
                    new Range(TABLEAU_FIRST_NINE, TABLEAU_END),
                    new Range(TABLEAU_FIRST_NINE, TABLEAU_END),
                    HelpKind.HELPFUL, sequenceFinder, stackRule, null),
            new Rule("table to empty table",
                    new Range(TABLEAU_FIRST_NINE, TABLEAU_END),
                    new Range(TABLEAU_FIRST_NINE, TABLEAU_END),
                    new Range(TABLEAU_FIRST_NINE, TABLEAU_END),
                    HelpKind.HELPFUL, sequenceFinder, emptyTableauRule, null),
            new Rule("table to temp",
                    new Range(TABLEAU_FIRST_NINE, TABLEAU_END),
                    new Range(TABLEAU_FIRST_NINE, TABLEAU_END),
                    new Range(1, 4),
                    HelpKind.HELPFUL, null, emptyPileRule, null),
            new Rule("pile to table",
                    new Range(5, 8),
                    new Range(5, 8),
                    new Range(TABLEAU_FIRST_NINE, TABLEAU_END),
                    HelpKind.NO_HELP, null, stackRule, null),
            new Rule("pile to empty table",
                    new Range(5, 8),
                    new Range(5, 8),
                    new Range(TABLEAU_FIRST_NINE, TABLEAU_END),
                    HelpKind.NO_HELP, null, emptyTableauRule, null)
    };

    /**
     * Derived from moveRules.length so it always equals the table's size; this only works because
     * moveRules is already initialized at this point in textual order.
     */
    private static final int moveRuleCount = moveRules.length;

    // ============================================================================
    // Game rules
    // ============================================================================

    public static GameRules game = new GameRules(
            2131689668,
            makeCard(0, 0,  1),
            makeCard(0, 48, 13),
            1,
            TABLEAU_LAST,
            kingColumnsCheck,
            null,
            adjacencyRule,
            null, null, null, null,
            pileDefinitions,
            moveRuleCount,
            moveRules,
            2, 1, true,
            2131689573,
            Difficulty.EASY, Difficulty.HARD,
            false, -1,
            Cards.Snapshot.EMPTY,
            new int[]{2131689610},
            GameRules.NO_VARIANT
    );

    // Counts the empty free cells (piles 1..4).
    private static int countEmptyCells(Cards deck) {
        // An originY of 255 marks an empty pile throughout this class; piles 1..4 are the free
        // cells, the same range the "temp" rules use, so the result runs from 0 to 4.
        int count = 0;
        for (int i = 1; i <= 4; i++)
            if (deck.getStack(i).originY == 255)
                count++;
        return count;
    }

    // ============================================================================
    // Rule implementations
    // ============================================================================

    private static class EmptyTableauRule extends Cards.Checker {
        /**
         * Only a King (rank 13) may go onto an empty tableau column, whether it comes from a free
         * cell, a foundation or another column.
         */
        @Override
        public Progress check(int srcIndex, int dstIndex, int cardIndex, GameState.GameData gameData, Cards deck) {
            GameState.PileState src = deck.getStack(srcIndex);
            GameState.PileState dst = deck.getStack(dstIndex);
            if (dst.originY == 255 && Cards.rankOf(deck.getCard(cardIndex).cardValue) == 13) {
                // When the source is itself a tableau column and the moved card is that column's
                // originX card, the move is graded PROGRESS_NONE instead of PROGRESS_SOME; from a
                // free cell or foundation, srcIndex lies outside 9..18, so a King always gets
                // PROGRESS_SOME.
                if (TABLEAU_FIRST_NINE <= srcIndex && srcIndex <= TABLEAU_END && src.originX == cardIndex)
                    return PROGRESS_NONE;
                else
                    return PROGRESS_SOME;
            }
            // Reached when the destination is occupied or the card is not a King.
            return PROGRESS_CANT;
        }
    }

    private static class SequenceFinder extends Cards.Selector {
        @Override
        public boolean select(int pileIdx, GameController.Slot srcCard, GameController.Slot dstCard, Cards deck) {
            // The run starts at the column's originY card and follows each card's row link for as
            // long as consecutive pairs pass isSuitedAscending.
            GameState.PileState tableau = deck.getStack(pileIdx);
            int firstCard = tableau.originY;

            // Each empty free cell lets the sequence grow by one card.
            int maxSequence = FreeCellRules2.countEmptyCells(deck);

            int curCard = firstCard;
            int seqLength = 0;

            // ++seqLength runs before the comparison, so a run holds at most maxSequence + 1
            // cards. With 0 empty cells the first test is 1 <= 0, and only firstCard moves. With 2
            // empty cells the walk can advance twice, giving three cards, and stops when seqLength
            // reaches 3. An empty column (firstCard 255) skips the loop.
            while (curCard != 255 && ++seqLength <= maxSequence) {
                GameState.Card c = deck.getCard(curCard);
                int next = c.row;
                // The walk also stops at the column's end (row 255) or at the first pair that
                // fails the suited test, leaving curCard on the last card of the run.
                if (next != 255 && deck.isSuitedAscending(curCard, next))
                    curCard = next;
                else
                    break;
            }

            // Both ends of the run are returned through the Slot objects; select always returns
            // true, so for an empty column both slots hold 255.
            srcCard.value = firstCard;
            dstCard.value = curCard;
            return true;
        }
    }

    private static class EmptyPileRule extends Cards.Checker {
        @Override
        public Progress check(int srcIndex, int dstIndex, int cardIndex, GameState.GameData gameData, Cards deck) {
            // A free cell accepts a card only while it is empty, which keeps each cell to at most
            // one card and is the same 255 test that countEmptyCells counts.
            if (deck.getStack(dstIndex).originY == 255)
                return PROGRESS_SOME;
            return PROGRESS_CANT;
        }
    }

    private static class KingColumnsCheck extends GameRules.WinCheck {
        @Override
        public boolean isWon(boolean standardWin, Cards deck) {
            // standardWin is ignored. Each foundation 5..8 must be non-empty and topped by a King,
            // so a single empty foundation or a non-King top returns false.
            for (int i = 5; i <= 8; i++) {
                int top = deck.getStack(i).originY;
                if (top == 255) return false;
                if (Cards.rankOf(deck.getCard(top).cardValue) != 13) return false;
            }
            return true;
        }
    }

    private static class FoundationRule extends Cards.Checker {
        @Override
        public Progress check(int srcIndex, int dstIndex, int cardIndex, GameState.GameData gameData, Cards deck) {
            // An empty foundation takes only an Ace (rank 1); otherwise the pair must pass
            // isSuitedAscending with the current top first and the moved card second.
            int topVal = deck.getStack(dstIndex).originY;
            if (topVal == 255) {
                if (Cards.rankOf(deck.getCard(cardIndex).cardValue) == 1)
                    return PROGRESS_SOME;
            } else {
                if (deck.isSuitedAscending(topVal, cardIndex))
                    return PROGRESS_SOME;
            }
            return PROGRESS_CANT;
        }
    }

    private static class StackRule extends Cards.Checker {
        @Override
        public Progress check(int srcIndex, int dstIndex, int cardIndex, GameState.GameData gameData, Cards deck) {
            // The argument order is the reverse of FoundationRule's: here the moved card comes
            // first and the destination top second, so tableau columns build in the opposite
            // direction to foundations.
            int topVal = deck.getStack(dstIndex).originY;
            if (deck.isSuitedAscending(cardIndex, topVal))
                return PROGRESS_SOME;
            return PROGRESS_CANT;
        }
    }

    /**
     * Accepts firstCard lying on lastCard only when they are suited ascending, the same test
     * SequenceFinder's own walk uses.
     */
    protected static class AdjacencyRule extends GameRules.MoveValidator {
        @Override
        public boolean isValid(int firstCard, int lastCard, Cards deck) {
            // Uses the same argument order as StackRule, with the lower card in the pile passed
            // first.
            return deck.isSuitedAscending(firstCard, lastCard);
        }
    }
}
