/*
 * Defines a solitaire layout of 21 piles (a deck, eight temp piles typed as stock, four
 * foundations and eight tableau columns) and the rules the shared engine applies to it. Small
 * Checker subclasses decide whether a card may go on a destination pile. RunFinder decides how
 * many linked cards move together, HintFinder highlights cards, and FoundationsFullCheck decides a
 * win. The static initializer builds one instance of each, wires them into a table of named move
 * rules over pile ranges, and packs everything into the public gameConfig. Every helper reads only
 * the Cards object passed in, so the instances keep no state between calls.
 */
package com.brivavan.revisited.rules.games;

import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_CANT;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_SOME;

import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.Cards.Checker;
import com.brivavan.revisited.rules.engine.Cards.HelpKind;
import com.brivavan.revisited.rules.engine.Cards.Mover;
import com.brivavan.revisited.rules.engine.Cards.Progress;
import com.brivavan.revisited.rules.engine.Cards.Range;
import com.brivavan.revisited.rules.engine.Cards.Rule;
import com.brivavan.revisited.rules.engine.Cards.Selector;
import com.brivavan.revisited.rules.engine.Cards.StackSpec;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.GameController.Slot;
import game.state.GameState;

public class KlondikeRules4 {
    /**
     * Pile indices must line up with the order of entries in pileSpecs: index 0 is the deck, 1 to
     * 8 are the temp piles, 9 to 12 the foundations and 13 to 20 the tableau.
     */
    public static final int DECK_PILE = 0;
    public static final int STOCK_PILE = 1;
    /**
     * TEMP_PILE_END and TEMP_PILE_LAST hold the same value, 8, the last temp pile; the move rules
     * use TEMP_PILE_END as the upper bound of the temp range.
     */
    public static final int TEMP_PILE_END = 8;
    public static final int TEMP_PILE_LAST = 8;
    public static final int FOUNDATION_START = 9;
    public static final int FOUNDATION_COUNT = 4;
    /**
     * Inclusive bound, FOUNDATION_START plus FOUNDATION_COUNT minus one (9 + 4 - 1 = 12), so every
     * loop over foundations compares with <=.
     */
    public static final int FOUNDATION_END = 12;
    public static final int TABLEAU_START = 13;
    public static final int TEMP_CELL_COUNT = 8;
    /**
     * Inclusive like FOUNDATION_END, giving 13 + 8 - 1 = 20, so PILE_COUNT is one past it.
     */
    public static final int TABLEAU_END = 20;
    public static final int PILE_COUNT = 21;

    private static StackSpec[] pileSpecs;
    private static ToPileRule toPileRule;
    private static RunFinder runFinder;
    private static PlaceOnTopRule placeOnTopRule;
    private static EmptyTableauRule emptyTableauRule;
    private static EmptyFoundationRule emptyFoundationRule;
    private static KingOnEmptyRule kingOnEmptyRule;
    private static HintFinder hintFinder;
    private static FoundationsFullCheck foundationsFullCheck;
    private static CanMoveRule canMoveRule;
    private static Rule[] moveRules;
    /**
     * Assigned once in the static block from moveRules.length, which is why a final field with no
     * initializer compiles.
     */
    private static final int moveRuleCount;
    /**
     * Built at the end of the static block, so it is non-null as soon as the class has been
     * initialized.
     */
    public static GameRules gameConfig;

    /**
     * Counts temp piles 1 to 8 (hard-coded, matching STOCK_PILE..TEMP_PILE_END) whose originY is
     * 255, the value this code treats as an empty pile. The count bounds how far RunFinder extends
     * a run.
     */
    private static int countEmptyPiles(Cards piles) {
        int emptyCount = 0;
        for (int i = 1; i <= 8; i++) {
            if (piles.getStack(i).originY == 255) {
                emptyCount++;
            }
        }
        return emptyCount;
    }

    /**
     * Accepts a card onto a foundation. An empty pile takes only a rank 1 card, and a non-empty
     * one only a card for which isSuitedAscending(top, card) holds. Every other case returns
     * PROGRESS_CANT.
     */
    private static class ToPileRule extends Checker {
        @Override
        public Progress check(int source, int dest, int card, GameState.GameData game, Cards piles) {
            int topCard = piles.getStack(dest).originY;
            if (topCard == 255) {
                if (Cards.rankOf(piles.getCard(card).cardValue) == 1) {
                    return PROGRESS_SOME;
                }
            } else if (piles.isSuitedAscending(topCard, card)) {
                return PROGRESS_SOME;
            }
            return PROGRESS_CANT;
        }
    }

    /**
     * Chooses the run to move from a tableau column: orTop gets the card at originY, and result
     * gets the card where the walk along row links stops. With k empty temp piles the walk
     * advances at most k times, so a run holds at most k + 1 cards. For example, with two empty
     * temp piles and three linked cards in suited ascending order, steps 1 and 2 advance and step
     * 3 breaks, ending on the third card. With no empty temp piles result equals orTop. On an
     * empty column both are 255, and the method returns true in every case.
     */
    private static class RunFinder extends Selector {
        @Override
        public boolean select(int pile, Slot orTop, Slot result, Cards piles) {
            GameState.PileState pileState = piles.getStack(pile);
            int moveLimit = countEmptyPiles(piles);
            int currentCard = pileState.originY;
            orTop.value = currentCard;
            int steps = 0;
            while (currentCard != 255) {
                steps++;
                if (steps > moveLimit) {
                    break;
                }
                GameState.Card card = piles.getCard(currentCard);
                // The walk also stops at the end of the chain (row 255) or at the first pair that
                // is not suited ascending, so the run never spans a break in sequence.
                if (card.row == 255 || !piles.isSuitedAscending(currentCard, card.row)) {
                    break;
                }
                currentCard = card.row;
            }
            result.value = currentCard;
            return true;
        }
    }

    /**
     * Accepts a card only when isSuitedAscending(card, destination top) holds, with the arguments
     * in the opposite order to ToPileRule. On an empty destination 255 is passed as the second
     * argument, so the result then rests on how isSuitedAscending treats that value.
     */
    private static class PlaceOnTopRule extends Checker {
        @Override
        public Progress check(int source, int dest, int card, GameState.GameData game, Cards piles) {
            if (piles.isSuitedAscending(card, piles.getStack(dest).originY)) {
                return PROGRESS_SOME;
            }
            return PROGRESS_CANT;
        }
    }

    /**
     * Accepts any card as long as the destination has no card at originY; the card itself is not
     * inspected.
     */
    private static class EmptyTableauRule extends Checker {
        @Override
        public Progress check(int source, int dest, int card, GameState.GameData game, Cards piles) {
            if (piles.getStack(dest).originY == 255) {
                return PROGRESS_SOME;
            }
            return PROGRESS_CANT;
        }
    }

    /**
     * Same test as EmptyTableauRule. The rule table uses it for moves into temp piles, so a temp
     * pile accepts a card only while empty.
     */
    private static class EmptyFoundationRule extends Checker {
        @Override
        public Progress check(int source, int dest, int card, GameState.GameData game, Cards piles) {
            if (piles.getStack(dest).originY == 255) {
                return PROGRESS_SOME;
            }
            return PROGRESS_CANT;
        }
    }

    /**
     * Returns PROGRESS_SOME when no card is given (255) or when the card's rank is anything but
     * 13; only a rank 13 card gets PROGRESS_CANT. The rule table pairs it with HintFinder for
     * foundation-to-foundation hints.
     */
    private static class KingOnEmptyRule extends Checker {
        @Override
        public Progress check(int source, int dest, int card, GameState.GameData game, Cards piles) {
            if (card == 255) {
                return PROGRESS_SOME;
            }
            if (Cards.rankOf(piles.getCard(card).cardValue) != 13) {
                return PROGRESS_SOME;
            }
            return PROGRESS_CANT;
        }
    }

    /**
     * Highlights cards outside the foundations through animateStack. Both branches first call
     * animateStack on the source pile with index 0 and slot 0. They then walk each non-foundation
     * pile from originX along column links, a different chain from the originY/row links the rules
     * use. cardIndex counts the position in that chain.
     */
    private static class HintFinder extends Mover {
        @Override
        public void doMove(int sourcePile, int targetPile, int highlightedDestCard,
                           boolean isLiftingOperation, GameState.GameData workingGame, Cards piles) {
            // With no destination card, every matching card is highlighted, each in its own
            // numbered slot.
            if (highlightedDestCard == 255) {
                piles.animateStack(sourcePile, 0, 0);
                // Slots start at 1 because slot 0 already went to the source pile, so three
                // matches get slots 1, 2 and 3.
                int destPile = 1;
                // Mark every card of rank 1 or 14 outside the foundations.
                for (int pile = DECK_PILE + 1; pile <= PILE_COUNT - 1; pile++) {
                    // Skip foundation piles.
                    if (pile >= FOUNDATION_START && pile <= FOUNDATION_END) {
                        continue;
                    }

                    int currentCardValue = piles.getStack(pile).originX;
                    int cardIndex = 0;
                    while (currentCardValue != 255) {
                        GameState.Card currentCard = piles.getCard(currentCardValue);
                        if (Cards.rankOf(currentCard.cardValue) == 1 || Cards.rankOf(currentCard.cardValue) == 14) {
                            piles.animateStack(pile, cardIndex, destPile++);
                        }
                        currentCardValue = currentCard.column;
                        cardIndex++;
                    }
                }
            } else {
                // Mark the first card outside the foundations that matches the given card.
                piles.animateStack(sourcePile, 0, 0);
                for (int pile = DECK_PILE + 1; pile <= PILE_COUNT - 1; pile++) {
                    // Skip foundation piles.
                    if (pile >= FOUNDATION_START && pile <= FOUNDATION_END) {
                        continue;
                    }

                    int currentCardValue = piles.getStack(pile).originX;
                    int cardIndex = 0;
                    while (currentCardValue != 255) {
                        GameState.Card currentCard = piles.getCard(currentCardValue);
                        // The given card is compared with each card in turn, and only the first
                        // one for which isSuitedAscending(highlightedDestCard, card) holds is
                        // marked, in slot 1; the return ends both loops.
                        if (piles.isSuitedAscending(highlightedDestCard, currentCardValue)) {
                            piles.animateStack(pile, cardIndex, 1);
                            return;
                        }
                        currentCardValue = currentCard.column;
                        cardIndex++;
                    }
                }
            }
        }
    }

    /**
     * A win needs all four foundations non-empty with a rank 13 card at originY. The first pile
     * that is empty or shows another rank ends the check with false, and isPlayInProgress is not
     * consulted.
     */
    private static class FoundationsFullCheck extends GameRules.WinCheck {
        @Override
        public boolean isWon(boolean isPlayInProgress, Cards piles) {
            for (int pile = FOUNDATION_START; pile <= FOUNDATION_END; pile++) {
                int firstCardID = piles.getStack(pile).originY;
                if (firstCardID == 255) {
                    return false;
                }
                if (Cards.rankOf(piles.getCard(firstCardID).cardValue) != 13) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Lets the engine ask whether one card may sit on another, using the same suited ascending
     * test as the checkers.
     */
    private static class CanMoveRule extends GameRules.MoveValidator {
        @Override
        public boolean isValid(int cardValue, int targetCardValue, Cards piles) {
            return piles.isSuitedAscending(cardValue, targetCardValue);
        }
    }

    static {
        // One spec per pile in index order, so entry n describes pile n; inserting or removing one
        // shifts every later pile, and the constants above must follow. Entries differ by pile
        // type, position, spread mode and the number just before the deal direction. That number
        // is 1 for temp piles 1 to 4, 6 for each tableau column, and 0 for the deck, the
        // foundations and temp piles 5 to 8.
        pileSpecs = new StackSpec[]{
                new StackSpec(GameState.PileType.DECK, DECK_PILE, 0, DECK_PILE, 0, Cards.STACK_KIND_80, GameState.SpreadMode.NONE, false, false, 0, Cards.DealDirection.DOWN, 0),

                new StackSpec(GameState.PileType.STOCK, 0, 1, 0, 1, Cards.STACK_KIND_112, GameState.SpreadMode.TOP, false, false, 1, Cards.DealDirection.UP, 0),

                new StackSpec(GameState.PileType.STOCK, 1, 1, 1, 1, Cards.STACK_KIND_112, GameState.SpreadMode.TOP, false, false, 1, Cards.DealDirection.UP, 0),
                new StackSpec(GameState.PileType.STOCK, 2, 1, 2, 1, Cards.STACK_KIND_112, GameState.SpreadMode.TOP, false, false, 1, Cards.DealDirection.UP, 0),
                new StackSpec(GameState.PileType.STOCK, 3, 1, 3, 1, Cards.STACK_KIND_112, GameState.SpreadMode.TOP, false, false, 1, Cards.DealDirection.UP, 0),
                new StackSpec(GameState.PileType.STOCK, 4, 1, 4, 1, Cards.STACK_KIND_112, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.UP, 0),
                new StackSpec(GameState.PileType.STOCK, 5, 1, 5, 1, Cards.STACK_KIND_112, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.UP, 0),
                new StackSpec(GameState.PileType.STOCK, 6, 1, 6, 1, Cards.STACK_KIND_112, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.UP, 0),
                new StackSpec(GameState.PileType.STOCK, 7, 1, 7, 1, Cards.STACK_KIND_112, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.UP, 0),

                new StackSpec(GameState.PileType.FOUNDATION, 2, 0, 2, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.DOWN, 0),
                new StackSpec(GameState.PileType.FOUNDATION, 3, 0, 3, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.DOWN, 0),
                new StackSpec(GameState.PileType.FOUNDATION, 4, 0, 4, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.DOWN, 0),
                new StackSpec(GameState.PileType.FOUNDATION, 5, 0, 5, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.DOWN, 0),

                new StackSpec(GameState.PileType.TABLEAU, 0, 2, 0, 2, Cards.STACK_KIND_96, GameState.SpreadMode.PACK, false, true, 6, Cards.DealDirection.UP, 0),
                new StackSpec(GameState.PileType.TABLEAU, 1, 2, 1, 2, Cards.STACK_KIND_96, GameState.SpreadMode.PACK, false, true, 6, Cards.DealDirection.UP, 0),
                new StackSpec(GameState.PileType.TABLEAU, 2, 2, 2, 2, Cards.STACK_KIND_96, GameState.SpreadMode.PACK, false, true, 6, Cards.DealDirection.UP, 0),
                new StackSpec(GameState.PileType.TABLEAU, 3, 2, 3, 2, Cards.STACK_KIND_96, GameState.SpreadMode.PACK, false, true, 6, Cards.DealDirection.UP, 0),
                new StackSpec(GameState.PileType.TABLEAU, 4, 2, 4, 2, Cards.STACK_KIND_96, GameState.SpreadMode.PACK, false, true, 6, Cards.DealDirection.UP, 0),
                new StackSpec(GameState.PileType.TABLEAU, 5, 2, 5, 2, Cards.STACK_KIND_96, GameState.SpreadMode.PACK, false, true, 6, Cards.DealDirection.UP, 0),
                new StackSpec(GameState.PileType.TABLEAU, 6, 2, 6, 2, Cards.STACK_KIND_96, GameState.SpreadMode.PACK, false, true, 6, Cards.DealDirection.UP, 0),
                new StackSpec(GameState.PileType.TABLEAU, 7, 2, 7, 2, Cards.STACK_KIND_96, GameState.SpreadMode.PACK, false, true, 6, Cards.DealDirection.UP, 0)
        };

        // Each checker, selector and mover is created once and shared by every rule that names it;
        // none has fields, so sharing adds no state.
        toPileRule = new ToPileRule();
        runFinder = new RunFinder();
        placeOnTopRule = new PlaceOnTopRule();
        emptyTableauRule = new EmptyTableauRule();
        emptyFoundationRule = new EmptyFoundationRule();
        kingOnEmptyRule = new KingOnEmptyRule();
        hintFinder = new HintFinder();
        foundationsFullCheck = new FoundationsFullCheck();
        canMoveRule = new CanMoveRule();

        // Each rule gives a name, a source range, a second range equal to it, a destination range,
        // a help kind, an optional selector, a checker and an optional mover. Tableau-source rules
        // pass runFinder, while rules from temp piles and foundations pass null there. Moves to
        // foundations use toPileRule, which handles empty and occupied piles in one rule. Tableau
        // destinations instead get separate entries for onto a card and onto an empty column,
        // because placeOnTopRule only compares with the top card.
        moveRules = new Rule[]{
                new Rule("table to pile", new Range(TABLEAU_START, TABLEAU_END), new Range(TABLEAU_START, TABLEAU_END), new Range(FOUNDATION_START, FOUNDATION_END), HelpKind.AUTO, null, toPileRule, null),
                new Rule("temp to pile", new Range(STOCK_PILE, TEMP_PILE_END), new Range(STOCK_PILE, TEMP_PILE_END), new Range(FOUNDATION_START, FOUNDATION_END), HelpKind.AUTO, null, toPileRule, null),
                new Rule("table to table", new Range(TABLEAU_START, TABLEAU_END), new Range(TABLEAU_START, TABLEAU_END), new Range(TABLEAU_START, TABLEAU_END), HelpKind.HELPFUL, runFinder, placeOnTopRule, null),
                new Rule("table to empty table", new Range(TABLEAU_START, TABLEAU_END), new Range(TABLEAU_START, TABLEAU_END), new Range(TABLEAU_START, TABLEAU_END), HelpKind.HELPFUL, runFinder, emptyTableauRule, null),
                new Rule("temp to table", new Range(STOCK_PILE, TEMP_PILE_END), new Range(STOCK_PILE, TEMP_PILE_END), new Range(TABLEAU_START, TABLEAU_END), HelpKind.HELPFUL, null, placeOnTopRule, null),
                new Rule("temp to empty table", new Range(STOCK_PILE, TEMP_PILE_END), new Range(STOCK_PILE, TEMP_PILE_END), new Range(TABLEAU_START, TABLEAU_END), HelpKind.HELPFUL, null, emptyTableauRule, null),
                new Rule("table to temp", new Range(TABLEAU_START, TABLEAU_END), new Range(TABLEAU_START, TABLEAU_END), new Range(STOCK_PILE, TEMP_PILE_END), HelpKind.HELPFUL, null, emptyFoundationRule, null),
                new Rule("pile to table", new Range(FOUNDATION_START, FOUNDATION_END), new Range(FOUNDATION_START, FOUNDATION_END), new Range(TABLEAU_START, TABLEAU_END), HelpKind.NO_HELP, null, placeOnTopRule, null),
                new Rule("pile to empty table", new Range(FOUNDATION_START, FOUNDATION_END), new Range(FOUNDATION_START, FOUNDATION_END), new Range(TABLEAU_START, TABLEAU_END), HelpKind.NO_HELP, null, emptyTableauRule, null),
                new Rule("pile hint", new Range(FOUNDATION_START, FOUNDATION_END), new Range(FOUNDATION_START, FOUNDATION_END), new Range(FOUNDATION_START, FOUNDATION_END), HelpKind.HINT, null, kingOnEmptyRule, hintFinder)
        };

        moveRuleCount = moveRules.length;

        // Constructed last because it receives pileSpecs, moveRules, foundationsFullCheck and
        // canMoveRule; placing it above their assignments would hand null to GameRules. PILE_COUNT
        // and moveRuleCount give the lengths of the two arrays.
        gameConfig = new GameRules(
                2131689634, Cards.makeCard(0, 0, 1), Cards.makeCard(0, 48, 13),
                1, PILE_COUNT, foundationsFullCheck, null, canMoveRule, null, null, null, null,
                pileSpecs, moveRuleCount, moveRules, 2, 1, true, 2131689541, GameRules.Difficulty.EASY,
                GameRules.Difficulty.MEDIUM, false, -1, Cards.Snapshot.EMPTY, GameRules.NO_INTS, GameRules.NO_VARIANT);
    }
}
