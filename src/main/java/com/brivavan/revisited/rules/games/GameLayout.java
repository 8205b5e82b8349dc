/*
 * Defines the pile layout and move rules for a solitaire in which twenty-four piles, in three rows
 * of eight, are each built up from a row base rank in steps of three within one suit. LAYOUTS
 * lists the piles in stack-index order. DealRule moves deck cards onto piles 1 to 8.
 * SequenceMoveCheck decides whether a card may go onto a row pile, and MoveRule carries the move
 * out. InitialDealRule places each row's base card at setup, and CompletionRule reports a win once
 * every row pile runs from its base rank to its top rank.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.Board;
import game.state.GameState;

/**
 * Abstract holder of layout data and nested rule classes; every member declared here is static.
 */
public abstract class GameLayout
{
    /**
     * ON is passed to flipCard in CompletionRule to turn a face-down top card face up, and OFF is
     * what MoveRule passes for the opposite turn.
     */
    protected static        final boolean ON                              =    true;
    protected static        final boolean OFF                             =    false;

    /**
     * Values for the last int argument of the LAYOUTS entries.
     */
    public    static    final int NO_FLAG                             =    0;
    public    static    final int ONE_FLAG                             =    0b01;

    /**
     * WASTE_START and STOCK_START share the value 8.
     */
    public    static    final int WASTE_START                         =    8;

    public    static    final int STOCK_START                         =    WASTE_START;

    /**
     * These evaluate to 9 and 24.
     */
    public    static    final int FIRST_TABLEAU                 =    STOCK_START+1;
    public    static    final int LAST_TABLEAU                 =    STOCK_START+16;

    /**
     * These evaluate to 32, 33 and 34.
     */
    public    static    final int FOUNDATION_START             =    STOCK_START+24;
    public    static    final int FOUNDATION_MID                 =    FOUNDATION_START+1;
    public    static    final int FOUNDATION_END                 =    FOUNDATION_START+2;

    /**
     * Indexed by stack number: entry 0 is the deck, 1 to 8 the dealt piles, and 9 to 32 three
     * groups of eight row piles whose second argument (0, 1 or 2) equals the row (index-9)/8
     * computed by the rules below. Entry 33 is the waste and 34 the stock. Within each row group
     * only the first pile, 9, 17 or 25, which InitialDealRule fills with the base card, gets
     * NO_FLAG.
     */
    protected static Cards.StackSpec LAYOUTS[]
    =
    {
        new Cards.StackSpec( GameState.PileType.DECK,
                8, 4, 0, 4,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_COUNT, OFF, OFF, NO_FLAG,
                Cards.DealDirection.DOWN, 0),

        new Cards.StackSpec( GameState.PileType.TABLEAU,
                0, 3, 1, 3,
                Cards.STACK_KIND_96, GameState.SpreadMode.ALL, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.TABLEAU,
                1, 3, 2, 3,
                Cards.STACK_KIND_96, GameState.SpreadMode.ALL, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.TABLEAU,
                2, 3, 3, 3,
                Cards.STACK_KIND_96, GameState.SpreadMode.ALL, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.TABLEAU,
                3, 3, 4, 3,
                Cards.STACK_KIND_96, GameState.SpreadMode.ALL, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.TABLEAU,
                4, 3, 5, 3,
                Cards.STACK_KIND_96, GameState.SpreadMode.ALL, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.TABLEAU,
                5, 3, 6, 3,
                Cards.STACK_KIND_96, GameState.SpreadMode.ALL, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.TABLEAU,
                6, 3, 7, 3,
                Cards.STACK_KIND_96, GameState.SpreadMode.ALL, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.TABLEAU,
                7, 3, 8, 3,
                Cards.STACK_KIND_96, GameState.SpreadMode.ALL, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),

        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                0, 0, 1, 0,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, NO_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                1, 0, 2, 0,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                2, 0, 3, 0,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                3, 0, 4, 0,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                4, 0, 5, 0,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                5, 0, 6, 0,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                6, 0, 7, 0,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                7, 0, 8, 0,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),

        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                0, 1, 1, 1,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, NO_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                1, 1, 2, 1,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                2, 1, 3, 1,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                3, 1, 4, 1,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                4, 1, 5, 1,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                5, 1, 6, 1,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                6, 1, 7, 1,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                7, 1, 8, 1,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),

        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                0, 2, 1, 2,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, NO_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                1, 2, 2, 2,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                2, 2, 3, 2,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                3, 2, 4, 2,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                4, 2, 5, 2,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                5, 2, 6, 2,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                6, 2, 7, 2,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),
        new Cards.StackSpec( GameState.PileType.FOUNDATION,
                7, 2, 8, 2,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_OFFSET, OFF, OFF, ONE_FLAG,
                Cards.DealDirection.UP, 0),

        new Cards.StackSpec( GameState.PileType.WASTE,
                8, 0, 0, 0,
                Cards.STACK_KIND_80, GameState.SpreadMode.ALL, OFF, OFF, NO_FLAG,
                Cards.DealDirection.UP, 0),

        new Cards.StackSpec( GameState.PileType.STOCK,
                8, 0, 0, 0,
                Cards.STACK_KIND_80, GameState.SpreadMode.NONE, OFF, OFF, NO_FLAG,
                Cards.DealDirection.DOWN, 0),
    };

    /**
     * Returns PROGRESS_SOME only when stack toType is empty and, for a partial move, the deck at
     * stack 0 is empty too; otherwise it returns PROGRESS_CANT. Throughout this class an originY
     * of 255 marks a stack with no cards.
     */
    public static Cards.Progress checkMove(
            int aFrom, int toType, int oneConstraint,
            Cards cards,
            boolean fullMove)
    {
        // A partial move is refused while the deck still holds cards.
        if(!fullMove)
        {
            if(cards.getStack(0).originY != 255)
                return Cards.PROGRESS_CANT;
        }

        // toType is used directly as a stack index, so the target must be empty for either kind of
        // move.
        if(cards.getStack(toType).originY != 255)
            return Cards.PROGRESS_CANT;

        return Cards.PROGRESS_SOME;
    }

        /**
         * Moves cards from stack aStackInd onto stack oStackInd, starting at card oCard.
         */
        protected static class
        MoveRule extends Cards.Mover
        {
        @Override
        public void
        doMove(int aStackInd,int oStackInd, int oCard,
                                          boolean forReal, GameState.GameData rules, Cards cards)
        {
            // The destination's top card must be read and turned with OFF before the move, because
            // afterwards originY points at the arriving card instead.
            int topCard=cards.getStack(oStackInd).originY;
            if(topCard!=255)
                cards.flipCard(oStackInd,topCard,OFF,forReal,true);
            cards.moveCardsToStack(aStackInd, oCard, oStackInd,forReal,true);
        }
        }

        /**
         * Decides whether card oneCard may land on row pile oStackIndex. Row r (0 to 2) has base
         * rank 4-r, and a pile grows from that base in steps of three within one suit. So row 0
         * runs 4, 7, 10, 13; row 1 runs 3, 6, 9, 12; row 2 runs 2, 5, 8, 11.
         */
        protected static class
        SequenceMoveCheck extends Cards.Checker
        {
        @Override
        public Cards.Progress
        check(int aStackIndex, int oStackIndex,int oneCard,
              GameState.GameData rules, Cards cards)
        {
            GameState.Card c1,c2;

            GameState.PileState aFrom=cards.getStack(aStackIndex);

            GameState.PileState oTo=cards.getStack(oStackIndex);

            // 255 means there is no card to move.
            if(oneCard == 255)
                return Cards.PROGRESS_CANT;
            else
                c1=cards.getCard(oneCard);

            // Face-down cards cannot be moved.
            if(!c1.faceUp)
                return Cards.PROGRESS_CANT;

            // Assumes a destination from 9 to 32: piles 9 to 16 give row 0, 17 to 24 row 1, and 25
            // to 32 row 2.
            int row=(oStackIndex-9)/8;//0-2

            // rank the piles of this row start with
            int base=4-row;

            //from stack is one of the piles from 9 to 32
            if(aStackIndex>=9 && aStackIndex<=32)
            {
                //both from and to piles are in the same row
                if((aStackIndex-9)/8==row)
                {
                    // If the source pile sits in the destination's row and its first card
                    // (originX) is already the base rank, moving from it is refused.
                    if(Cards.rankOf(cards.getCard(aFrom.originX).cardValue) == base)
                        return Cards.PROGRESS_CANT;
                }
            }

            // An empty destination accepts only the row's base rank; for example, pile 17 (row 1)
            // takes only a 3.
            if(oTo.originY == 255)
            {
                if(Cards.rankOf(c1.cardValue) == base)
                    return Cards.PROGRESS_SOME;
            }
            else
            {
                // A non-empty destination must already start with the base rank, otherwise nothing
                // more can be added to it.
                if(Cards.rankOf(cards.getCard(oTo.originX).cardValue) != base)
                    return Cards.PROGRESS_CANT;

                // Example: with the 7 of a suit on top of a row 0 pile, only the 10 of that suit
                // qualifies.
                c2=cards.getCard(oTo.originY);

                // same suit, three ranks above the current top card
                if(Cards.suitOf(c1.cardValue) == Cards.suitOf(c2.cardValue)
                        && Cards.rankOf(c1.cardValue) == Cards.rankOf(c2.cardValue)+3)
                    return Cards.PROGRESS_SOME;
            }

            // Also reached when an empty destination is offered a card that is not the base rank.
            return Cards.PROGRESS_CANT;
        }
        }

        /**
         * Accepts any card of rank 1 and refuses every other card, whatever the stacks involved.
         */
        protected static class
        AceFoundationRule extends Cards.Checker
        {
        @Override
        public Cards.Progress
        check(int aStackIndex,int oStackIndex,
                               int fDesc, GameState.GameData rules,Cards cards)
        {
            if(Cards.rankOf(cards.getCard(fDesc).cardValue) == 1)
                return Cards.PROGRESS_SOME;
            else
                return Cards.PROGRESS_CANT;
        }
        }

        /**
         * Deals at most one deck card onto each of piles 1 to 8, in order; with three cards left,
         * only piles 1, 2 and 3 receive one.
         */
        protected static class
        DealRule extends Cards.Mover
        {
        @Override
        public void
        doMove(int aStackIndex,int oStackIndex, int oneCard,
               boolean forReal, GameState.GameData rules, Cards cards)
        {
            // one card from the deck onto each of the piles 1 to 8 while cards remain
            for(int s=1;
                s<=8 && (cards.getStack(0).originY!=255);  s++)
            {
                // The deck's top and pile s's top are read again on each pass, so each card goes
                // onto the current top and the loop stops as soon as the deck empties.
                cards.moveTopCard(0,
                        cards.getStack(0).originY,
                       s,
                       cards.getStack(s).originY,
                       true, forReal, true);
            }
        }
        }

        /**
         * At setup, puts the base card of each row onto that row's first pile: a 4 on pile 9, a 3
         * on pile 17 and a 2 on pile 25. It then stamps every row pile with a seed.
         */
        protected static class
        InitialDealRule extends GameRules.MoveCallback
        {
        @Override
        public void
        onMove(Cards cards, GameState.GameData rules, Board.ScoreTable scoreTable)
        {
            // The loop below runs three times: tableau steps 9, 17, 25 while row goes 4, 3, 2, and
            // the next step reaches 33 and ends it.
            GameState.PileState p=cards.getStack(0);

            // give the first pile of each row the card with that row's base rank
            for(int tableau=9, row=4;
                tableau<=32;
                tableau+=8, row--)
            {
                Boolean broken=false;

                // Declared outside the inner loop so that its update step can follow c.row from
                // the deck's top card down the chain.
                GameState.Card c;

                for(int tail=p.originY; tail!=255; tail=c.row)
                {
                    c=cards.getCard(tail);

                    if(Cards.rankOf(c.cardValue) == row)
                    {
                        // Takes the matching card out of the deck at its position and lays it on
                        // the row pile; 255 is passed as the target's top, marking that pile as
                        // empty at this point.
                        cards.moveTopCard(0,tail,tableau,255,true,true,false);

                        broken=true;

                        break;
                    }
                }

                // When the deck has no card of the wanted rank, the first row pile whose top card
                // has that rank gives up its top card, and that pile then receives the deck's top
                // card in its place.
                if(!broken)
                {
                    for(int tn2=9; tn2<=32; tn2++)
                    {
                        GameState.PileState pile=cards.getStack(tn2);

                        if(Cards.rankOf(cards.getCard(pile.originY).cardValue) == row)
                        {
                            cards.moveCard(tn2,pile.originY,
                                            tableau, cards.getStack(tableau).originY, true,false);

                            cards.moveTopCard(0,cards.getStack(0).originY,
                                              tn2,
                                    cards.getStack(tn2).originY, true ,true ,false);

                            break;
                        }
                    }
                }
            }

            // each pile stores a seed built from its row's base rank
            for(int f = 9; f<=32; f++)
            {
                // Example: f=20 gives 4-(11/8)=3, so piles 17 to 24 get rank 3, piles 9 to 16 get
                // 4 and piles 25 to 32 get 2.
                cards.getStack(f).seed = Cards.makeCard(0, 80, 4-(f-9)/8);
            }
        }

        }

        /**
         * Returns true only when all 24 row piles start with their row's base rank and end with
         * its last rank. Only the first and top card of each pile are examined; the cards between
         * are not checked.
         */
        protected static class CompletionRule
                extends GameRules.WinCheck
        {
            @Override
            public boolean
            isWon(boolean aAnimate, Cards cards)
            {
                // Side effect first: any face-down top card on a row pile is turned face up, with
                // aAnimate passed on to flipCard, whether or not the game turns out to be won.
                for(int tn = 9; tn<= 32; tn++)
                {
                    int tTop=cards.getStack(tn).originY;

                    if(tTop!=255 && !cards.getCard(tTop).faceUp)
                        cards.flipCard(tn,tTop,ON,aAnimate,true);
                }

                for(int fn=9; fn<= 32; fn++)
                {
                    int fRow=(fn-9)/8;//row number

                    int aCard=4-fRow;

                    // Row 0 must run from 4 to 13, row 1 from 3 to 12 and row 2 from 2 to 11,
                    // which is four cards each in steps of three.
                    int oCard=13-fRow;

                    GameState.PileState oP=cards.getStack(fn);

                    // Any empty row pile means the game is not yet won.
                    if(oP.originY == 255)
                        return false;

                    int cardInd=Cards.rankOf(cards.getCard(oP.originX).cardValue);

                    int topCard=Cards.rankOf(cards.getCard(oP.originY).cardValue);

                    // The first pile that fails either end check stops the scan with false.
                    if(cardInd!=aCard ||topCard!=oCard)
                        return false;
                }

                return true;
            }
        }

}
