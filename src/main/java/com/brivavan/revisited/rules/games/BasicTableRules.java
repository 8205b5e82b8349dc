/*
 * Sets up a one-deck card table with a deck, a reserve pile and seven tableau columns, and defines
 * the rules for playing on it. The constructor turns the slot index fields into pile specs and two
 * move rules, then passes them to a GameRules object. Inner classes do the work for each rule: a
 * selector picks the moving card, checkers judge each move, a mover deals from the reserve, and a
 * win check scans each column. Each helper reads the cards through the Cards object it is given,
 * with 255 marking an empty pile or a missing card.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.GameController;
import com.brivavan.revisited.R;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState;

//----------------------------------------------------

/**
 * basic rules and layout for a standard game table with cards
 */
//----------------------------------------------------
public class BasicTableRules
{
    // Slots
    protected int deckIndex = 0;
    /**
     * Index in stackSpecs of the single reserve pile, which is built by stockSpec.
     */
    protected int reserveIndex = 1;
    protected int tableauRows = 1;
    /**
     * Worked out from the fields above: 1 + 1 - 1 = 1, so the reserve range covers only index 1.
     */
    protected int reserveEnd = reserveIndex + tableauRows - 1;
    /**
     * 1 + 1 = 2: the tableau piles follow the deck at 0 and the reserve at 1.
     */
    protected int tableauStart = reserveEnd + 1;
    protected int tableauCount = 7;
    /**
     * 2 + 7 - 1 = 8, the last tableau pile.
     */
    protected int tableauEnd = tableauStart + tableauCount - 1;
    /**
     * 2 + 7 = 9, which equals the number of pile specs built in the constructor. Java sets these
     * fields before the constructor body runs, so the constructor sees these values. A subclass
     * that changes them in its own constructor would do so after the rules below are built.
     */
    protected int maxMoves = tableauStart + tableauCount;
    /**
     * Used both as the stock's deal size and as the number of cards DealMover moves in one deal.
     */
    protected int dealCount = 3;

    protected int ruleCount;
    protected Cards.StackSpec []stackSpecs;
    protected TableauSelector tableauSelector;
    protected ColumnChecker columnChecker;
    protected ReserveChecker reserveChecker;
    protected DealMover dealMover;
    protected WinChecker winChecker;
    protected Cards.Rule []rules;
    public GameRules gameRules;

    public BasicTableRules()
    {
        // The order must match the index fields: deck at 0, reserve at 1, tableau at 2 to 8.
        stackSpecs = new Cards.StackSpec[]
                {
                        deckSpec(deckIndex, 0),
                        stockSpec(6, 0),
                        tableauSpec(0, 1, 7, 4),
                        tableauSpec(1, 1, 7, 4),
                        tableauSpec(2, 1, 7, 4),
                        tableauSpec(3, 1, 7, 7),
                        tableauSpec(4, 1, 7, 7),
                        tableauSpec(5, 1, 7, 7),
                        tableauSpec(6, 1, 7, 7)
                };
        tableauSelector = new TableauSelector();
        columnChecker = new ColumnChecker();
        reserveChecker = new ReserveChecker();
        dealMover = new DealMover();
        winChecker = new WinChecker();
        rules = new Cards.Rule[]
                {
                        // tableau to tableau
                        new Cards.Rule("table to table", new Cards.Range(tableauStart, tableauEnd),
                                new Cards.Range(tableauStart, tableauEnd),
                                new Cards.Range(tableauStart, tableauEnd),
                                Cards.HelpKind.HELPFUL, tableauSelector, columnChecker, null),
                        // Deal to tableau
                        new Cards.Rule("reserve to table", new Cards.Range(reserveIndex, reserveEnd),
                                new Cards.Range(reserveIndex, reserveEnd),
                                new Cards.Range(tableauStart, tableauStart + tableauRows - 1),
                                Cards.HelpKind.HELPFUL, null, reserveChecker, dealMover)
                };
        // Two rules, so this is 2.
        ruleCount = rules.length;
        gameRules = new GameRules(R.string.GameName_Basic_table_game, Cards.makeCard(0, 0, 1),
                Cards.makeCard(0, 48, 13), 1,
                maxMoves, winChecker, null, null, null, null, null,
                null, stackSpecs, ruleCount, rules, 2, 1, true, 2131689564,
                GameRules.Difficulty.MEDIUM, GameRules.Difficulty.MEDIUM, false, -1, Cards.Snapshot.EMPTY,
                GameRules.NO_INTS, GameRules.NO_VARIANT);
    }

    // Single pile in the stock
    protected Cards.StackSpec stockSpec(int row, int cardRow)
    {
        return new Cards.StackSpec(GameState.PileType.STOCK, row, cardRow, 6 - row, cardRow, Cards.STACK_KIND_96, GameState.SpreadMode.TOP, false, false,
                dealCount, Cards.DealDirection.DOWN, 0);
    }

    // Piece of floor reserved for the deck
    protected Cards.StackSpec deckSpec(int deckX, int deckY)
    {
        return new Cards.StackSpec(GameState.PileType.DECK, deckX, deckY, deckX, deckY, Cards.STACK_KIND_96, GameState.SpreadMode.NONE, false, false,
                0, Cards.DealDirection.DOWN, 0);
    }

    // Single pile in the tableau
    protected Cards.StackSpec tableauSpec(int row, int cardRow, int cardCount, int startCardIndex)
    {
        return new Cards.StackSpec(GameState.PileType.TABLEAU, row, cardRow, row, cardRow, Cards.STACK_KIND_80,
                GameState.SpreadMode.ALL, false, true, cardCount, Cards.DealDirection.LAST_UP, startCardIndex);
    }

    // Selects the first face up card of a tableau pile
    private class TableauSelector extends Cards.Selector
    {
        @Override
        public boolean select(int touchedYX, GameController.Slot fromYX, GameController.Slot movingCard, Cards cards)
        {
            GameState.PileState stack = cards.getStack(touchedYX);

            // Stores the pile's originY in the from slot for the engine.
            fromYX.value = stack.originY;

            // Starts at the pile's originX card and follows each card's column link. It stops at
            // the first face-up card, which becomes the moving card. No other exit exists, so the
            // pile must contain a face-up card.
            for (int card = stack.originX; ; )
            {
                GameState.Card realCard = cards.getCard(card);

                if (realCard.faceUp)
                {
                    movingCard.value = card;
                    return true;
                }
                card = realCard.column;
            }
        }
    }

    // If a column can be moved to another column
    private class ColumnChecker extends Cards.Checker
    {
        @Override
        public Cards.Progress check(int sourceYX, int targetYX, int movingCard, GameState.GameData data, Cards cards)
        {
            GameState.Card realMovingCard = cards.getCard(movingCard);

            if (!realMovingCard.faceUp)
            {
                return Cards.PROGRESS_CANT;
            }

            // Top card of the target pile, or 255 when the column is empty.
            int targetYXCard = cards.getStack(targetYX).originY;

            if (targetYXCard == 255)
            {
                // Any king will do
                if (Cards.rankOf(realMovingCard.cardValue) == 13)
                {
                    // A king whose row is 255 already sits at the bottom of its column. Moving it
                    // to another empty column changes nothing, so no hint is given.
                    if (realMovingCard.row == 255)
                    {
                        // Nothing beneath this king, so no hint to move it
                        return Cards.PROGRESS_NO_HINT;
                    }

                    return Cards.PROGRESS_SOME;
                }
            }
            else
            {
                // Have to be in suit order onto another column
                if (sourceYX != targetYX && cards.isSuitedAscending(movingCard, targetYXCard))
                {
                    // If the card below it is already in suit order, the move is still allowed but
                    // earns PROGRESS_NONE, so it is not hinted as progress.
                    if (cards.isSuitedAscending(movingCard, realMovingCard.row))
                    {
                        // Card already sits in suit order
                        return Cards.PROGRESS_NONE;
                    }

                    return Cards.PROGRESS_SOME;
                }
            }

            return Cards.PROGRESS_CANT;
        }
    }

    /**
     * Allows a deal only while the reserve pile still has a top card.
     */
    private class ReserveChecker extends Cards.Checker
    {
        @Override
        public Cards.Progress check(int sourceYX, int targetYX, int movingCard, GameState.GameData data, Cards cards)
        {
            // See if the reserve is empty or not
            if (cards.getStack(reserveIndex).originY == 255)
            {
                return Cards.PROGRESS_CANT;
            }

            return Cards.PROGRESS_SOME;
        }
    }

    // Deals the reserve cards one each onto the first tableau columns
    private class DealMover extends Cards.Mover
    {
        @Override
        public void doMove(int sourceYX, int targetYX, int movingCard, boolean history, GameState.GameData data, Cards cards)
        {
            int dealFromIndex = reserveIndex;
            int dealTableauIndex = tableauStart;

            // With tableauStart 2 and dealCount 3, one reserve card goes to each of piles 2, 3 and
            // 4. The rule's target range is only pile 2, but all three piles receive a card.
            for (int i = 0; i < dealCount; ++i, ++dealTableauIndex)
            {
                // Reads the reserve's top card again on each pass, because the previous move
                // changed it.
                movingCard = cards.getStack(dealFromIndex).originY;
                cards.moveTopCard(dealFromIndex, movingCard,
                        dealTableauIndex, cards.getStack(dealTableauIndex).originY, true, history, true);
            }
        }
    }

    // class to see if the game is won, i.e. each column runs in suit from a king at the bottom to an ace on top
    private class WinChecker extends GameRules.WinCheck
    {
        /**
         * Turns cards over as a side effect before it checks for a win. checkOnly is passed on to
         * each flip.
         */
        @Override
        public boolean isWon(boolean checkOnly, Cards cards)
        {
            // Turn up the top card of each tableau pile
            int tableauRef = tableauStart;

            // Counts i down from tableauCount while tableauRef moves from pile 2 up to pile 8, so
            // the loop body runs seven times.
            for (int i = tableauCount; --i >= 0; ++tableauRef)
            {
                int touched = cards.getStack(tableauRef).originY;

                if (touched != 255)
                {
                    GameState.Card realCard = cards.getCard(touched);

                    if (!realCard.faceUp)
                    {
                        cards.flipCard(tableauRef, touched, true, checkOnly, true);
                    }
                }
            }
            // Resets the pile index so the second pass scans the same seven piles.
            tableauRef = tableauStart;

            // Each tableau pile should have an ace on top of a king
            for (int i = tableauCount; --i >= 0; ++tableauRef)
            {
                GameState.PileState stack = cards.getStack(tableauRef);
                int topCard = stack.originY;

                // An empty column counts as finished and does not block the win.
                if (topCard != 255)
                {
                    // This particular layout must have an ace on top
                    if (Cards.rankOf(cards.getCard(topCard).cardValue) != 1)
                    {
                        return false;
                    }

                    // And a king at the bottom
                    int bottomCard = stack.originX;

                    if (Cards.rankOf(cards.getCard(bottomCard).cardValue) != 13)
                    {
                        return false;
                    }

                    // Check the match in suit
                    if (cards.findBottomSuited(topCard) != bottomCard)
                    {
                        // Both ends having the right rank is not enough. The suited run from the
                        // ace must reach down to this exact king.
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
//----------------------------------------------------END OF FILE
