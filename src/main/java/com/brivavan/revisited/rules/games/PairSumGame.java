/*
 * Defines a peak-layout game with 28 tableau piles in four staggered rows, plus a deck and a
 * single discard pile. Deck cards are dealt one at a time onto the discard pile. A face-up tableau
 * card may also go there when PairRule finds it next in rank to the discard's top card, with extra
 * king pairings controlled by a user preference. After each tableau move, FoundationRule turns
 * over any card the removal uncovered; isInvalidSlot and slotIndex translate the half-column grid
 * it works on into pile indices. The game is won once every tableau pile is empty.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.Cards.Checker;
import com.brivavan.revisited.rules.engine.Cards.Mover;
import com.brivavan.revisited.rules.engine.Cards.Progress;
import com.brivavan.revisited.rules.engine.Cards.Range;
import com.brivavan.revisited.rules.engine.Cards.Rule;
import com.brivavan.revisited.rules.engine.Cards.Snapshot;
import com.brivavan.revisited.rules.engine.Cards.StackSpec;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState.Card;
import game.state.GameState.GameData;
import game.state.GameState.PileState;

import static com.brivavan.revisited.rules.engine.Cards.DealDirection.DOWN;
import static com.brivavan.revisited.rules.engine.Cards.DealDirection.UP;
import static com.brivavan.revisited.rules.engine.Cards.HelpKind.HELPFUL;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_CANT;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_SOME;
import static com.brivavan.revisited.rules.engine.Cards.STACK_KIND_80;
import static com.brivavan.revisited.rules.engine.Cards.STACK_KIND_96;
import static com.brivavan.revisited.rules.engine.Cards.makeCard;
import static com.brivavan.revisited.rules.engine.Cards.rankOf;
import static com.brivavan.revisited.rules.engine.GameRules.Difficulty.EASY;
import static com.brivavan.revisited.rules.engine.GameRules.Difficulty.HARD;
import static com.brivavan.revisited.rules.engine.GameRules.NO_VARIANT;
import static game.state.GameState.SpreadMode.TOP;
import static game.state.GameState.SpreadMode.TOP_COUNT;
import static game.state.GameState.SpreadMode.TOP_HIDDEN;
import static game.state.GameState.PileType.DECK;
import static game.state.GameState.PileType.TABLEAU;
import static game.state.GameState.PileType.WASTE;

/** Peak layout game: uncovered tableau cards go to the discard pile when one rank above or below its top card. */
public class PairSumGame {


    /**
     * Pile 0, the deck; the deal rule and CONFIG use it as the deck index.
     */
    public static final int FIRST_ROW = 0;


    /**
     * Pile 1 is the discard pile, the destination of both rules.
     */
    public static final int WASTE_INDEX = 1;


    /**
     * Piles 2 through 29 are the tableau. Pile 2 is the leftmost pile of the top row, and its
     * offset serves as the reference row in FoundationRule.
     */
    public static final int TABLEAU_START = 2;

    /**
     * Evaluates to 28, and SECOND_FOUNDATION to 29; both are bottom-row tableau piles, and 29 is
     * the last index that the discard rule and WinCheck scan.
     */
    public static final int FIRST_FOUNDATION = TABLEAU_START + 26;

    public static final int SECOND_FOUNDATION = FIRST_FOUNDATION + 1;

    /**
     * Evaluates to 30, which equals the number of SLOTS entries.
     */
    public static final int THIRD_FOUNDATION = FIRST_FOUNDATION + 2;

    private static final int HIDDEN_DEPTH = 2;

    private static final int MIN_STEP = 1;

    private static final int COLUMN_COUNT = 9;

    /**
     * Entry order fixes the pile indices: deck 0, discard 1, then rows of 3, 6 and 9 face-down
     * piles (2–19), then a bottom row of 10 piles dealt UP (20–29). Each row is listed left to
     * right, which is the order slotIndex counts on.
     */
    private static StackSpec[] SLOTS = {

            deckSlot(9, 0), wasteSlot(9 - 1, 0),

            downTableauSlot(1.5, 0), downTableauSlot(4.5, 0), downTableauSlot(7.5, 0),

            downTableauSlot(1, 0.5), downTableauSlot(2, 0.5), downTableauSlot(4, 0.5),
            downTableauSlot(5, 0.5), downTableauSlot(7, 0.5), downTableauSlot(8, 0.5),

            downTableauSlot(0.5, 1), downTableauSlot(1.5, 1), downTableauSlot(2.5, 1),
            downTableauSlot(3.5, 1), downTableauSlot(4.5, 1), downTableauSlot(5.5, 1),
            downTableauSlot(6.5, 1), downTableauSlot(7.5, 1), downTableauSlot(8.5, 1),

            upTableauSlot(0, 1.5), upTableauSlot(1, 1.5), upTableauSlot(2, 1.5), upTableauSlot(3, 1.5),
            upTableauSlot(4, 1.5), upTableauSlot(5, 1.5), upTableauSlot(6, 1.5), upTableauSlot(7, 1.5),
            upTableauSlot(8, 1.5), upTableauSlot(9, 1.5)};

    private static PairRule PAIR_RULE = new PairRule();

    private static StackRule STACK_RULE = new StackRule();
    private static FoundationRule FOUNDATION_RULE = new FoundationRule();


    private static WinCheck WIN_CHECK = new WinCheck();


    /**
     * Any tableau pile may send its top card to the discard pile when PAIR_RULE agrees, and
     * FOUNDATION_RULE performs that move; the deal rule moves the deck's top card to the discard
     * pile with no checker.
     */
    private static Rule[] RULES = {
            new Rule("table to discard", new Range(TABLEAU_START, SECOND_FOUNDATION),
                    new Range(TABLEAU_START, SECOND_FOUNDATION), new Range(WASTE_INDEX, WASTE_INDEX),
                    HELPFUL, null, PAIR_RULE, FOUNDATION_RULE),
            new Rule("deal", new Range(FIRST_ROW, FIRST_ROW), new Range(FIRST_ROW, FIRST_ROW),
                    new Range(WASTE_INDEX, WASTE_INDEX), HELPFUL, null, null, STACK_RULE)
    };

    private static final int RULE_COUNT = RULES.length;

    public static GameRules CONFIG = new GameRules( R.string.pair_sum, makeCard(0, 0, 1),
            makeCard(0, 48, 13), MIN_STEP, THIRD_FOUNDATION, WIN_CHECK, null, null, null,
            null, null, null, SLOTS, RULE_COUNT, RULES,  MIN_STEP, FIRST_ROW, true, R.string.stripped_down,
            HARD,EASY,false, R.string.pair_sum_objective, Snapshot.EMPTY, new int[]{R.string.table_temploess},
             NO_VARIANT);


    private static StackSpec deckSlot(int column, int row) {
        return new StackSpec(DECK, column, row, COLUMN_COUNT - column, row, STACK_KIND_80, TOP_COUNT, false,
                false, 0, DOWN, 0);
    }

    private static StackSpec wasteSlot(int column, int row) {
        return new StackSpec(WASTE, column, row, COLUMN_COUNT - column, row, STACK_KIND_80, TOP, false, false,
                MIN_STEP, UP, 0);
    }

    /**
     * Doubles the layout coordinates so half steps become whole grid cells, with the row shifted
     * by one first. For example, (4, 1.5) gives column 8, row 5. Differs from downTableauSlot only
     * in dealing UP.
     */
    private static StackSpec upTableauSlot(double left, double top) {
        int column = (int) (left * 2);
        int row = (int) ((top + 1) * 2);
        return new StackSpec(TABLEAU, column, row, column, row, STACK_KIND_96, TOP_HIDDEN,
                false, false, MIN_STEP, UP, 0, HIDDEN_DEPTH);
    }

    /**
     * Uses the same mapping with DOWN; for example, (1.5, 0) gives column 3, row 2, which is the
     * leftmost top-row pile.
     */
    private static StackSpec downTableauSlot(double left, double top) {
        int column = (int) (left * 2);
        int row = (int) ((top + 1) * 2);
        return new StackSpec(TABLEAU, column, row, column, row, STACK_KIND_96, TOP_HIDDEN,
                false, false, MIN_STEP, DOWN, 0, HIDDEN_DEPTH);
    }

    // True when the grid position holds no tableau pile or that pile is empty.
    private static boolean isInvalidSlot(Cards cards, int x, int y) {
        // Set to true when (x, y) is not a pile position. Row 0 has piles at half-columns 3, 9 and
        // 15, and row 1 at 2, 4, 8, 10, 14 and 16; rows 2 and 3 only reject columns outside 1–17
        // and 0–18.
        boolean valid;
        if(y < 0 || y > 3 || x < 0 || x > 18){
            valid = true;
        }
        else{
            switch (y){
                default:
                case 0:
                    valid = x != 3 && x != 9 && x != 15;
                    break;
                case 1:
                    valid = x != 2 && x != 4 && x != 8 && x != 10 && x != 14 && x != 16;
                    break;
                case 2:
                    valid = x < 1  || x > 17;
                break;
                case 3:
                    valid = false;
                    break;
            }
        }
        // The short-circuit order means slotIndex is consulted only for positions that passed the
        // layout check; 255 in originY marks an empty pile.
        return valid || cards.getStack(slotIndex(x, y)).originY == 255;
    }

    // Maps a half-column grid position to its tableau pile index.
    private static int slotIndex(int x, int y) {
        int i;
        // Here y is the layout row (0 to 3) and x is in half-columns. For example, row 1 with x =
        // 14 is shifted to 10 to close the gaps between peaks, giving (10 - 2) / 2 + 3 = 7, which
        // becomes pile 9.
        switch(y){
            // Any other row falls back to the first tableau pile.
            default:
                i = 0;
                break;
            case 0:
                // Peaks are six half-columns apart starting at 3, so x values 3, 9 and 15 map to
                // 0, 1 and 2.
                i = (x-3)/6;
                break;
            case 1:
                if (x > 10) {
                    x -= 4;
                } else if (x > 4) {
                    x -= 2;
                }
                i = ((x - 2) / 2) + 3;
                break;
            case 2:
                // Row 2 piles sit at odd x from 1 to 17, which map to 9 through 17.
                i = ((x - 1) / 2) + 9;
                break;
            case 3:
                // Row 3 piles sit at even x from 0 to 18, which map to 18 through 27.
                i = (x / 2) + 18;
                break;
        }
        // Adds the offset past the deck and discard piles, so the result is a pile index from 2 to
        // 29.
        return i + TABLEAU_START;
    }

    // Turns a pile's top card face up once both piles covering it are gone.
    private static void autoPlace(boolean round, Cards cards, int left, int top) {
        if (isInvalidSlot(cards, left, top)) {
            return;
        }
        int pile = slotIndex(left, top);
        int toPlace = cards.getStack(pile).originY;
        // Only a face-down card needs turning, and it stays down while any non-empty pile covers
        // it from the row below.
        if (!cards.getCard(toPlace).faceUp) {
            // The covering piles are one row down and one half-column to each side; a position off
            // the layout edge counts as uncovered.
            if (isInvalidSlot(cards, left - 1, top + 1)&&isInvalidSlot(cards, left + 1, top + 1)) {
                cards.flipCard(pile, toPlace, true, round, true);
            }
        }
    }

    /**
     * Decides whether a tableau card may go onto the discard pile. The king pairings depend on the
     * play-on-king setting, which is read from TableView.optionsRegistry on each call.
     */
    private static class PairRule extends Checker {
        @Override
        public Progress check(int from, int dest, int cardIndex, GameData gameData, Cards cards) {
            PileState destPile = cards.getStack(dest);
            int top = destPile.originY;
            Card topCard = cards.getCard(top), moving = cards.getCard(cardIndex);
            // An empty discard pile accepts any card.
            if (destPile.originY == 255) {
                return PROGRESS_SOME;
            }
            else if(!topCard.faceUp||!moving.faceUp) {
                return PROGRESS_CANT;
            }
            if(rankOf(moving.cardValue) == 13 || rankOf(topCard.cardValue) == 13){
                GameSettings.CardRequirement requirement = TableView.optionsRegistry.getTripeaksPlayOnKing();
                // A king on a queen is always accepted, whatever the setting.
                if(rankOf(moving.cardValue) == 13 && rankOf(topCard.cardValue) == 12){
                    return PROGRESS_SOME;
                }
                // QUEEN adds queen-on-king, and QUEEN_OR_ACE also adds king-on-ace and
                // ace-on-king; with any other setting, only king-on-queen passes.
                switch (requirement){
                    case QUEEN:{
                        if(rankOf(moving.cardValue) == 12 && rankOf(topCard.cardValue) == 13){
                            return PROGRESS_SOME;
                        }
                        break;
                    }
                    case QUEEN_OR_ACE:{
                        if(rankOf(moving.cardValue) == 12 && rankOf(topCard.cardValue) == 13){
                            return PROGRESS_SOME;
                        }
                        else if(rankOf(moving.cardValue) == 13 && rankOf(topCard.cardValue) == 1){
                            return PROGRESS_SOME;
                        }
                        else if(rankOf(moving.cardValue) == 1 && rankOf(topCard.cardValue) == 13){
                            return PROGRESS_SOME;
                        }
                        break;
                    }
                }
                return PROGRESS_CANT;
            }
            else if (topCard.faceUp) {
                // Calls isAscendingRank with the arguments in both orders, so a card either just
                // above or just below the top card qualifies.
                if (cards.isAscendingRank(cardIndex, destPile.originY)
                        || cards.isAscendingRank(destPile.originY, cardIndex)) {
                    return PROGRESS_SOME;
                }
            }

            return PROGRESS_CANT;
        }
    }

    /**
     * Moves the source pile's top card to the discard pile, then checks the two piles diagonally
     * above the source so that a card freed by the removal is turned face up.
     */
    private static class FoundationRule extends Mover {
        @Override
        public void doMove(int from, int dest, int cardIndex, boolean round, GameData gameData, Cards cards) {
            // Moves the source pile's current top card rather than cardIndex, and the move comes
            // first so that autoPlace sees the reduced source pile.
            cards.moveCard(from, cards.getStack(from).originY, dest, cards.getStack(dest).originY, round, true);
            PileState source = cards.getStack(from);
            // Subtracting the first tableau pile's offset.y turns the source's position into a
            // layout row, and the extra minus one targets the row above. For example, a source
            // three rows below pile 2 at x = 4 leads to checks at (3, 2) and (5, 2).
            int top = source.offset.y - 1 - cards.getStack(TABLEAU_START).offset.y;
            int left = source.offset.x - 1;

            if (!isInvalidSlot(cards, left, top)) {
                autoPlace(round, cards, left, top);
            }
            left = source.offset.x + 1;

            if (!isInvalidSlot(cards, left, top)) {
                autoPlace(round, cards, left, top);
            }
        }
    }

    /**
     * Moves the deck's top card onto the discard pile; this is the whole action of the deal rule.
     */
    private static class StackRule extends Mover {
        @Override
        public void doMove(int from, int dest, int cardIndex, boolean round, GameData gameData, Cards cards) {
            cards.moveTopCard(from, cards.getStack(from).originY, dest, cards.getStack(dest).originY, true, round, true);
        }
    }

    /**
     * The game is won when every tableau pile from 2 to 29 is empty. Cards left in the deck or on
     * the discard pile do not count, and withAll is not read.
     */
    private static class WinCheck extends GameRules.WinCheck {
        @Override
        public boolean isWon(boolean withAll, Cards cards) {
            for (int i = TABLEAU_START; i <= SECOND_FOUNDATION; i++) {
                if (cards.getStack(i).originY != 255) {
                    return false;
                }
            }
            return true;
        }

    }
}
