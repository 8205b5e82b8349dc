/*
 * Defines the rules for a nine-pile game, made of a face-down deck, four tableau piles and four
 * foundations, and gathers them into one GameRules object, CONFIG. A card can move from the deck
 * or the tableau to a foundation only when SequenceRule accepts it, and deck cards can also be
 * dealt onto the tableau. Foundation k (k = 1 to 4) starts at rank k and climbs in steps of k,
 * wrapping past 13, so it ends on a king. FoundationWinCheck tests for a king on every foundation.
 * AutoFinish turns the whole deck face up and pulls the first ace, two, three and four it finds
 * onto the four foundations.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.Cards.Checker;
import com.brivavan.revisited.rules.engine.Cards.Progress;
import com.brivavan.revisited.rules.engine.Cards.Range;
import com.brivavan.revisited.rules.engine.Cards.Rule;
import com.brivavan.revisited.rules.engine.Cards.Snapshot;
import com.brivavan.revisited.rules.engine.Cards.StackSpec;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.Board.ScoreTable;
import game.state.GameState.Card;
import game.state.GameState.GameData;
import game.state.GameState.PileState;

import static com.brivavan.revisited.rules.engine.Cards.DealDirection.DOWN;
import static com.brivavan.revisited.rules.engine.Cards.DealDirection.UP;
import static com.brivavan.revisited.rules.engine.Cards.HelpKind.HELPFUL;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_CANT;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_SOME;
import static com.brivavan.revisited.rules.engine.Cards.STACK_KIND_80;
import static com.brivavan.revisited.rules.engine.Cards.makeCard;
import static com.brivavan.revisited.rules.engine.Cards.rankOf;
import static com.brivavan.revisited.rules.engine.GameRules.Difficulty.HARD;
import static com.brivavan.revisited.rules.engine.GameRules.Difficulty.MEDIUM;
import static com.brivavan.revisited.rules.engine.GameRules.NO_VARIANT;
import static game.state.GameState.SpreadMode.ALL;
import static game.state.GameState.SpreadMode.TOP;
import static game.state.GameState.SpreadMode.TOP_COUNT;
import static game.state.GameState.PileType.DECK;
import static game.state.GameState.PileType.FOUNDATION;
import static game.state.GameState.PileType.TABLEAU;

/** Foundations build up in steps of one to four ranks, wrapping past the king, until each ends on a king. */
public class KingFillGame {


    public static final int DECK_INDEX = 0;

    public static final int WASTE_INDEX = 1;

    /**
     * Evaluates to 4, the index of the last tableau pile; FIRST_TABLEAU + 5 in CONFIG gives 9, the
     * number of SLOTS entries.
     */
    public static final int FIRST_TABLEAU = WASTE_INDEX + 3;

    public static final int FOUNDATION_START = FIRST_TABLEAU;

    /**
     * Foundations are piles 5 through 8; a foundation's index minus this value plus one gives its
     * step, from 1 to 4.
     */
    public static final int FIRST_KING_COLUMN = FOUNDATION_START + 1;

    public static final int FOUNDATION_BASE = 4;

    public static final int LAST_KING_COLUMN = 8;

    public static final int SLOT_COUNT = LAST_KING_COLUMN + 1;

    /**
     * Each entry's array position is its pile index, which the constants and rule ranges rely on:
     * 0 is the deck, 1–4 the tableau piles and 5–8 the foundations, so reordering entries would
     * break both.
     */
    private static StackSpec[] SLOTS = {
            new StackSpec(DECK, 4, 0, 0, 0, STACK_KIND_80, TOP_COUNT, false, false, 0, DOWN, 0),
            new StackSpec(TABLEAU, 0, 0, 0 + 1, 0, STACK_KIND_80, ALL, false, false, 0, UP, 0),
            new StackSpec(TABLEAU, 1, 0, 1 + 1, 0, STACK_KIND_80, ALL, false, false, 0, UP, 0),
            new StackSpec(TABLEAU, 2, 0, 2 + 1, 0, STACK_KIND_80, ALL, false, false, 0, UP, 0),
            new StackSpec(TABLEAU, 3, 0, 3 + 1, 0, STACK_KIND_80, ALL, false, false, 0, UP, 0),
            new StackSpec(FOUNDATION, 4, 1, 0, 1, STACK_KIND_80, TOP, false, false, 0, UP, 0),
            new StackSpec(FOUNDATION, 4, 2, 0, 2, STACK_KIND_80, TOP, false, false, 0, UP, 0),
            new StackSpec(FOUNDATION, 4, 3, 0, 3, STACK_KIND_80, TOP, false, false, 0, UP, 0),
            new StackSpec(FOUNDATION, 4, 4, 0, 4, STACK_KIND_80, TOP, false, false, 0, UP, 0)
    };

    private static SequenceRule SEQUENCE_RULE = new SequenceRule();


    private static FoundationWinCheck KING_WIN_CHECK = new FoundationWinCheck();

    private static AutoFinish AUTO_FINISH = new AutoFinish();
    /**
     * Two rules send a card from a tableau pile (1–4) or from the deck to a foundation (5–8), both
     * checked by SEQUENCE_RULE; the third deals a deck card onto a tableau pile and has no checker
     * of its own.
     */
    private static Rule[] RULES = {
            new Rule( "table to pile", new Range(WASTE_INDEX, FIRST_TABLEAU),
                    new Range(WASTE_INDEX, FIRST_TABLEAU),new Range(FIRST_KING_COLUMN, LAST_KING_COLUMN), HELPFUL,
                    null, SEQUENCE_RULE, null),
            new Rule("deck to pile", new Range(DECK_INDEX, DECK_INDEX),new Range(DECK_INDEX, DECK_INDEX),
                    new Range(FIRST_KING_COLUMN, LAST_KING_COLUMN),HELPFUL,
                    null, SEQUENCE_RULE, null),
            new Rule( "deck to table", new Range(DECK_INDEX, DECK_INDEX),new Range(DECK_INDEX, DECK_INDEX),
                    new Range(DECK_INDEX + 1, FIRST_KING_COLUMN - 1 ), HELPFUL,
                    null, null, null)
    };

    private static final int RULE_COUNT = RULES.length;

    public static GameRules CONFIG = new GameRules( R.string.king_fill,
            makeCard(0, 0, 1), makeCard(0, 48, 13), 1, FIRST_TABLEAU + 5,
            KING_WIN_CHECK, AUTO_FINISH, null, null, null, null,
            null, SLOTS, RULE_COUNT, RULES,  0, 0, true,
             R.string.classic, MEDIUM, HARD, false,
             -1,  Snapshot.EMPTY, GameRules.NO_INTS,NO_VARIANT);

    /**
     * Accepts a card onto a foundation only if the card is face up and its rank is the next one in
     * that foundation's stepped sequence.
     */
    private static class SequenceRule extends Checker {
        @Override
        public Progress check(int from, int dest, int cardIndex, GameData gameData, Cards cards) {
            PileState destPile = cards.getStack(dest);
            if(!cards.getCard(cardIndex).faceUp){
                return PROGRESS_CANT;
            }
            // Gives the step for each foundation: pile 5 gives 1, pile 6 gives 2, pile 7 gives 3,
            // pile 8 gives 4.
            int nextCard = dest - FIRST_KING_COLUMN + 1;
            int top = destPile.originY;
            // A value of 255 in originY marks an empty pile, so the first card's rank must equal
            // the step itself: an ace on pile 5, a four on pile 8.
            if (top == 255) {
                if (rankOf(cards.getCard(cardIndex).cardValue) == nextCard) {
                    return PROGRESS_SOME;
                }
            }
            else {
                int destTop = rankOf(cards.getCard(top).cardValue);
                // A king ends every sequence, so a foundation topped by a king accepts nothing
                // more.
                if(destTop == 13){
                    return PROGRESS_CANT;
                }
                destTop += nextCard;
                // Wraps past 13. For example, on pile 8 (step 4) a jack is 11, and 11 + 4 = 15,
                // minus 13 gives 2, so a two comes next. Pile 8 therefore runs 4, 8, 12, 3, 7, 11,
                // 2, 6, 10, 1, 5, 9, 13.
                if(destTop > 13){
                    destTop -= 13;
                }
                // When the foundation isn't empty, the rank compared is that of the card being
                // moved.
                if(rankOf(cards.getCard(cardIndex).cardValue) == destTop){
                    return PROGRESS_SOME;
                }
            }
            return PROGRESS_CANT;
        }
    }

    /**
     * The game is won only when every foundation from 5 to 8 is non-empty and has a king on top;
     * the withAll flag is not read.
     */
    private static class FoundationWinCheck extends GameRules.WinCheck {
        @Override
        public boolean isWon(boolean withAll, Cards cards) {
            int cardIndex;
            for (int i = FIRST_KING_COLUMN; i <= LAST_KING_COLUMN; i++) {
                cardIndex = cards.getStack(i).originY;
                if (cardIndex == 255) {
                    return false;
                }
                if( rankOf(cards.getCard(cardIndex).cardValue) != 13){
                    return false;
                }
            }
            return true;
        }

    }

    /**
     * Turns every deck card face up. Then, in order, it moves the first ace, two, three and four
     * it meets in the deck onto foundations 5, 6, 7 and 8.
     */
    private static class AutoFinish extends GameRules.MoveCallback {
        @Override
        public void onMove(Cards cards, GameData gameData, ScoreTable scoreTable) {
            PileState pile = cards.getStack(DECK_INDEX);
            Card card;
            int top = pile.originY;
            // flip remaining cards
            while(top != 255){
                card = cards.getCard(top);
                cards.flipCard(DECK_INDEX, top, true, false, false);
                top = card.row;
            }
            // deal an ace, two, three and four onto the foundations
            int value = 1;
            for(int i = FIRST_KING_COLUMN; i <= LAST_KING_COLUMN; i++, value++){
                // Re-reads the deck top on each pass, because the previous pass may have taken a
                // card out of the chain.
                top = pile.originY;
                while(top != 255){
                    card = cards.getCard(top);
                    if (rankOf(card.cardValue) == value) {
                        // The 255 target means the foundation counts as empty, so the card becomes
                        // its base; if no card of that rank is left in the deck, that foundation
                        // stays empty.
                        cards.moveCard(DECK_INDEX, top, i, 255, true, false);
                        // Only the first match moves, so each foundation receives at most one
                        // card.
                        break;
                    }
                    top = card.row;
                }
            }
        }
    }
}
