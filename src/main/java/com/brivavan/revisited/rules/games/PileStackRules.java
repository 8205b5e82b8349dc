/*
 * Configures a solitaire over eighteen piles, a deck, four foundations (1..4) and thirteen fully
 * spread tableau columns (5..17), as one static GameRules object. Cards go from a column to a
 * foundation in suited ascending order starting from an Ace. Between columns, suit is ignored and
 * only ascending rank against the destination top counts. KingSweeper, passed to GameRules as the
 * move callback, walks every column and moves each King it meets. The game is won when all four
 * foundations are topped by Kings, and, as with any static initializer, every table and rule
 * object must be declared above game.
 */
package com.brivavan.revisited.rules.games;

import static com.brivavan.revisited.rules.engine.Cards.ACE_KIND_80;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_CANT;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_SOME;
import static com.brivavan.revisited.rules.engine.Cards.STACK_KIND_80;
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
import game.state.Board;
import game.state.GameState;
import game.state.GameState.PileType;
import game.state.GameState.SpreadMode;

public class PileStackRules {

    public static final int DECK_INDEX = 0;
    public static final int WASTE_INDEX = 1;
    public static final int FOUNDATION_START = 4;
    public static final int FOUNDATION_END = 4;
    public static final int TABLEAU_START = 5;
    /**
     * KING_RANK is the value that both FoundationsCompleteCheck and KingSweeper compare rankOf
     * against.
     */
    public static final int KING_RANK = 13;
    public static final int TABLEAU_END = 17;
    /**
     * PILE_COUNT is passed to GameRules as the pile count and equals the 18 entries in
     * pileDefinitions; TABLEAU_START..TABLEAU_END (5..17) are the tableau ranges used in
     * moveRules.
     */
    public static final int PILE_COUNT = 18;

    // ---- Pile layout ----
    // 18 piles: 0=deck, 1..4=foundations, 5..17=tableau
    private static StackSpec[] pileDefinitions = new StackSpec[]{
            new StackSpec(PileType.DECK,       0, 0, 0, 0, STACK_KIND_80, SpreadMode.NONE,  false, false, 0, DealDirection.DOWN, 0),
            new StackSpec(PileType.FOUNDATION, 7, 0, 7, 0, ACE_KIND_80,    SpreadMode.TOP,  false, false, 0, DealDirection.DOWN, 0),
            new StackSpec(PileType.FOUNDATION, 7, 1, 7, 1, ACE_KIND_80,    SpreadMode.TOP,  false, false, 0, DealDirection.DOWN, 0),
            new StackSpec(PileType.FOUNDATION, 7, 2, 7, 2, ACE_KIND_80,    SpreadMode.TOP,  false, false, 0, DealDirection.DOWN, 0),
            new StackSpec(PileType.FOUNDATION, 7, 3, 7, 3, ACE_KIND_80,    SpreadMode.TOP,  false, false, 0, DealDirection.DOWN, 0),
            new StackSpec(PileType.TABLEAU,    0, 0, 0, 0, STACK_KIND_80,  SpreadMode.ALL,  false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    1, 0, 1, 0, STACK_KIND_80,  SpreadMode.ALL,  false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    2, 0, 2, 0, STACK_KIND_80,  SpreadMode.ALL,  false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    3, 0, 3, 0, STACK_KIND_80,  SpreadMode.ALL,  false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    4, 0, 4, 0, STACK_KIND_80,  SpreadMode.ALL,  false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    5, 0, 5, 0, STACK_KIND_80,  SpreadMode.ALL,  false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    6, 0, 6, 0, STACK_KIND_80,  SpreadMode.ALL,  false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    0, 3, 0, 3, STACK_KIND_80,  SpreadMode.ALL,  false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    1, 3, 1, 3, STACK_KIND_80,  SpreadMode.ALL,  false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    2, 3, 2, 3, STACK_KIND_80,  SpreadMode.ALL,  false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    3, 3, 3, 3, STACK_KIND_80,  SpreadMode.ALL,  false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    4, 3, 4, 3, STACK_KIND_80,  SpreadMode.ALL,  false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,    5, 3, 5, 3, STACK_KIND_80,  SpreadMode.ALL,  false, false, 4, DealDirection.UP, 0)
    };

    // ---- Rule objects ----
    private static FoundationRule foundationRule = new FoundationRule();
    private static SequenceFinder sequenceFinder = new SequenceFinder();
    private static StackRule stackRule = new StackRule();
    private static FoundationsCompleteCheck completeCheck = new FoundationsCompleteCheck();
    private static KingSweeper kingSweeper = new KingSweeper();
    private static AdjacencyRule adjacencyRule = new AdjacencyRule();

    /**
     * The two column-to-column rules share stackRule. The HELPFUL rule is filtered by
     * sequenceFinder, which accepts a column only when its originY card is not already in rank
     * order with the next card. The NO_HELP rule checks the same move with no selector.
     */
    private static Rule[] moveRules = new Rule[]{
            new Rule("table to pile",
                    new Range(TABLEAU_START, TABLEAU_END),
                    new Range(TABLEAU_START, TABLEAU_END),
                    new Range(1, 4),
                    HelpKind.AUTO, null, foundationRule, null),
            new Rule("table to table (if not ordered)",
                    new Range(TABLEAU_START, TABLEAU_END),
                    new Range(TABLEAU_START, TABLEAU_END),
                    new Range(TABLEAU_START, TABLEAU_END),
                    HelpKind.HELPFUL, sequenceFinder, stackRule, null),
            new Rule("table to table",
                    new Range(TABLEAU_START, TABLEAU_END),
                    new Range(TABLEAU_START, TABLEAU_END),
                    new Range(TABLEAU_START, TABLEAU_END),
                    HelpKind.NO_HELP, null, stackRule, null)
    };

    /**
     * Derived from moveRules.length, which is valid here because static fields initialize in
     * textual order and moveRules is already built.
     */
    private static final int moveRuleCount = moveRules.length;

    // ============================================================================
    // Game rules
    // ============================================================================

    public static GameRules game = new GameRules(
            2131689621,
            makeCard(0, 0,  1),
            makeCard(0, 48, 13),
            1,
            PILE_COUNT,
            completeCheck,
            kingSweeper,
            adjacencyRule,
            null, null, null, null,
            pileDefinitions,
            moveRuleCount,
            moveRules,
            1, 1, true,
            2131689527,
            Difficulty.MEDIUM, Difficulty.MEDIUM,
            false, -1,
            Cards.Snapshot.EMPTY,
            GameRules.NO_INTS,
            GameRules.NO_VARIANT
    );

    private static class FoundationRule extends Cards.Checker {
        @Override
        public Progress check(int srcIndex, int dstIndex, int cardIndex, GameState.GameData gameData, Cards deck) {
            // Foundations are the only piles where suit matters: an empty one takes an Ace,
            // otherwise isSuitedAscending(top, moved) must hold.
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

    private static class SequenceFinder extends Cards.Selector {
        @Override
        public boolean select(int pile, GameController.Slot srcCard, GameController.Slot dstCard, Cards deck) {
            // Exactly one card is selected, the column's originY card, which serves as both ends
            // of the move.
            int cardIndex = deck.getStack(pile).originY;
            srcCard.value = cardIndex;
            dstCard.value = cardIndex;
            int nextIndex = deck.getCard(cardIndex).row;
            // Returns true when that card has no next card (row 255) or fails isAscendingRank with
            // it; a column whose first two cards already ascend in rank is rejected.
            return nextIndex == 255 || !deck.isAscendingRank(cardIndex, nextIndex);
        }
    }

    private static class StackRule extends Cards.Checker {
        @Override
        public Progress check(int srcIndex, int dstIndex, int cardIndex, GameState.GameData gameData, Cards deck) {
            int topVal = deck.getStack(dstIndex).originY;
            // The comparison is by rank only, with the moved card first and the destination top
            // second, the reverse of FoundationRule's order; no separate rule handles empty
            // columns.
            if (deck.isAscendingRank(cardIndex, topVal))
                return PROGRESS_SOME;
            return PROGRESS_CANT;
        }
    }

    private static class FoundationsCompleteCheck extends GameRules.WinCheck {
        @Override
        public boolean isWon(boolean standardWin, Cards deck) {
            // standardWin is ignored. Each foundation 1..4 must be non-empty with a King on top,
            // and any other case returns false.
            for (int i = 1; i <= 4; i++) {
                int top = deck.getStack(i).originY;
                if (top == 255) return false;
                if (Cards.rankOf(deck.getCard(top).cardValue) != KING_RANK) return false;
            }
            return true;
        }
    }

    private static class KingSweeper extends GameRules.MoveCallback {
        @Override
        public void onMove(Cards deck, GameState.GameData data, Board.ScoreTable score) {
            // Every tableau column 5..17 is scanned on each call.
            for (int p = 5; p <= 17; p++) {
                GameState.PileState tableau = deck.getStack(p);
                int cardIndex = tableau.originY;
                int endIndex = tableau.originX;
                // Walks from originY along row links up to but not including originX, so the
                // originX card is never examined or moved.
                while (cardIndex != endIndex) {
                    GameState.Card card = deck.getCard(cardIndex);
                    // nextIndex is read before moveCard so that the walk continues from the King's
                    // former neighbour even if the move changes the King's row link.
                    int nextIndex = card.row;
                    if (Cards.rankOf(card.cardValue) == KING_RANK)
                        deck.moveCard(p, cardIndex, p, 255, true, false);
                    cardIndex = nextIndex;
                }
            }
        }
    }

    private static class AdjacencyRule extends GameRules.MoveValidator {
        @Override
        public boolean isValid(int firstCard, int lastCard, Cards deck) {
            // Uses the same rank-only test, with the same argument order, as StackRule.
            return deck.isAscendingRank(firstCard, lastCard);
        }
    }
}
