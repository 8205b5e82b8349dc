/*
 * Static tables describe the game: PILES holds 21 specs, index 0 the deck, 1–12 the ring from
 * makeFoundation and 13–20 the piles from makeTableau. Every rule moves cards out of 13–20, onto
 * 1–12 or among themselves, and the game is won once all eight have originY 255. FoundationBuilder
 * runs as the deal action and seeds 1–12 with one chosen card each. Static fields initialise in
 * textual order, so rules, the checkers and ruleCount must stay above game or it would receive
 * nulls.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.Board;
import game.state.GameState;

/**
 * Layout and rules of a game with one deck, twelve foundations laid out in a ring
 * and eight tableau piles in two rows.
 */
public class GameLayouts {

    public static final int DECK=0;
    public static final int WASTE=1;
    public static final int TABLEAU_START=12;
    public static final int TABLEAU_END=12;
    /**
     * Indices 13–20 are the eight specs built by makeTableau; the win check and every rule's
     * source range use this span.
     */
    public static final int FOUNDATION_START=13;
    public static final int FOUNDATION_COUNT=8;
    public static final int FOUNDATION_END=20;

    /** Number of piles in the layout. */
    public static final int FREE_END=21;

    /**
     * Entry order defines the indices; the twelve foundation positions trace a closed loop around
     * about (13,4), and the tableau sits in two rows of four at y 0 and y 6.
     */
    private static Cards.StackSpec[] PILES = new Cards.StackSpec[]{
            makeDeck(16,0),
            makeFoundation(15,7),
            makeFoundation(13,8),
            makeFoundation(11,7),
            makeFoundation(9,6),
            makeFoundation(8,4),
            makeFoundation(9,2),
            makeFoundation(11,1),
            makeFoundation(13,0),
            makeFoundation(15,1),
            makeFoundation(17,2),
            makeFoundation(18,4),
            makeFoundation(17,6),
            makeTableau(0,0),
            makeTableau(2,0),
            makeTableau(4,0),
            makeTableau(6,0),
            makeTableau(0,6),
            makeTableau(2,6),
            makeTableau(4,6),
            makeTableau(6,6)
    };

    protected static Cards.StackSpec makeFoundation(int x, int y) {
        return new Cards.StackSpec(GameState.PileType.FOUNDATION,x,y,x-8,y,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_COUNT,false,false,0,Cards.DealDirection.UP,0,2);
    }

    protected static Cards.StackSpec makeDeck(int x,int y)
    {
        return new Cards.StackSpec(GameState.PileType.DECK,x,y,x,y,
                Cards.STACK_KIND_80, GameState.SpreadMode.NONE,false,false,0,Cards.DealDirection.DOWN,0,2);
    }
    private static Cards.StackSpec makeTableau(int x,int y)
    {
        return new Cards.StackSpec(GameState.PileType.TABLEAU,x,y,x+12,y,
                Cards.STACK_KIND_96, GameState.SpreadMode.ALL,false,false,5,Cards.DealDirection.UP,0,2);
    }

    /** Moves one card per foundation out of the shuffled deck; the rank rises with each foundation and the suit cycles. */
    private static class FoundationBuilder extends GameRules.DealAction {

        /**
         * Foundation 1 takes rank 2 with suit code 32, foundation 2 rank 3 with 48, foundation 3
         * rank 4 with 16, foundation 4 rank 5 with 0, and the cycle repeats up to rank 13 with 0
         * on foundation 12.
         */
        @Override
        public void deal(Cards cs, GameState.GameData gameData, Board.ScoreTable score) {
            cs.shuffleStack(DECK,false);
            GameState.PileState deck=cs.getStack(DECK);
            int foundation=1;
            int card=2,suit=32;
            while(foundation<=12) {
                // Each search restarts at deck.originX and follows card.column links; if nothing
                // matches, the walk reaches 255, that foundation gets no card and the next one is
                // still tried.
                int index=deck.originX;
                int nextCard;
                // 255 marks the end of the pile's card chain
                while (index!=255) {
                    GameState.Card thisCard=cs.getCard(index);
                    nextCard=thisCard.column;
                    int cardValue,valueSuit;
                    cardValue=Cards.rankOf(thisCard.cardValue);
                    valueSuit=Cards.suitOf(thisCard.cardValue);
                    if(cardValue==card && valueSuit==suit) {
                        cs.moveTopCard(DECK,index,foundation,255,true,false,false);
                        break;
                    }
                    index=nextCard;
                }
                card+=1;
                switch (suit){
                    case 32:suit=48;break;
                    case 48:suit=16;break;
                    case 16:suit=0;break;
                    case 0:suit=32;break;
                }
                foundation+=1;
            }
        }
    }

    /** Win when every pile from FOUNDATION_START to FOUNDATION_END is empty. */
    private static class AllFoundationsFull extends GameRules.WinCheck {
        @Override
        public boolean isWon(boolean acesWrap, Cards cs) {
            // Stops at the first of piles 13–20 whose originY is not 255, the same value EmptyMove
            // reads as an empty pile.
            for (int i = FOUNDATION_START; i <= FOUNDATION_END; i++) {
                if (cs.getStack(i).originY != 255) return false;
            }
            return true;
        }
    }
    private static class TableauMove extends Cards.Checker{
        @Override
        public Cards.Progress check( int sourceSlot,  int targetSlot, int movedCard, GameState.GameData gameData, Cards cs){
            GameState.PileState target=cs.getStack(targetSlot);
            if(cs.isSuitedWrapSequence(target.originY,movedCard))
            {
                // nextDown wraps within 1–12: target 1 gives 5, 8 gives 12, 9 gives 1 and 12 gives
                // 4; when the card at target.originY already has that rank, the result is
                // PROGRESS_NONE instead of PROGRESS_SOME.
                int nextDown=(targetSlot+4)>12?targetSlot-8:targetSlot+4;
                if(Cards.rankOf(cs.getCard(target.originY).cardValue)==nextDown)
                {
                    return Cards.PROGRESS_NONE;
                }
                return Cards.PROGRESS_SOME;
            }
            else return Cards.PROGRESS_CANT;
        }

    }
   private static class HelpfulMove extends Cards.Checker {
        @Override
        public Cards.Progress check(int source, int target, int movedTop, GameState.GameData gameData, Cards cs) {
            GameState.PileState s=cs.getStack(target);
            // The option is read on every check, so a change applies from the next move checked.
            if (TableView.optionsRegistry.getGrandfathersClockTableausWrap()==GameSettings.Answer.YES) {
                if (cs.isWrapSequence(movedTop, s.originY)) return Cards.PROGRESS_SOME;
            } else {
                if (cs.isAscendingRank(movedTop, s.originY)) return Cards.PROGRESS_SOME;
            }
            return Cards.PROGRESS_CANT;
        }
    }
   private static class EmptyMove extends Cards.Checker {
        @Override
        public Cards.Progress check(int source, int target, int movedTop, GameState.GameData gameData, Cards cs) {
            GameState.PileState t=cs.getStack(target);
            GameState.PileState s=cs.getStack(source);
            // originY 255 marks an empty target; the move is still allowed when the moved card
            // sits at source.originX, where FoundationBuilder starts its chain walk, but it is
            // reported as PROGRESS_NO_HINT.
            if (t.originY==255)
            {
                if(s.originX==movedTop) return Cards.PROGRESS_NO_HINT;
                else return Cards.PROGRESS_SOME;
            }
            return Cards.PROGRESS_CANT;
        }
    }
    private static Cards.Rule[] rules;
    private static FoundationBuilder foundationRule = new FoundationBuilder();
    private static AllFoundationsFull winCheck = new AllFoundationsFull();
    private static TableauMove tableauRule=new TableauMove();
    private static HelpfulMove helpfulCheck=new HelpfulMove();
    private static EmptyMove emptyCheck=new EmptyMove();

    static
    {
        // Deck pile 0 appears in no rule; the first rule moves onto the ring 1–12 and is marked
        // AUTO, the other two stay within 13–20.
        rules = new Cards.Rule[]{
                new Cards.Rule("tableau to foundation", new Cards.Range(FOUNDATION_START, FOUNDATION_END), new Cards.Range(FOUNDATION_START, FOUNDATION_END), new Cards.Range(1, 12), Cards.HelpKind.AUTO, null, tableauRule, null),
                new Cards.Rule("tableau to tableau", new Cards.Range(FOUNDATION_START, FOUNDATION_END), new Cards.Range(FOUNDATION_START, FOUNDATION_END), new Cards.Range(FOUNDATION_START, FOUNDATION_END), Cards.HelpKind.HELPFUL, null, helpfulCheck, null),
                new Cards.Rule("tableau to empty", new Cards.Range(FOUNDATION_START, FOUNDATION_END), new Cards.Range(FOUNDATION_START, FOUNDATION_END),new Cards.Range(FOUNDATION_START, FOUNDATION_END), Cards.HelpKind.HELPFUL, null, emptyCheck, null)
        };
    }
    /**
     * Declared after the static block, so it sees the filled array and equals 3.
     */
    private static final int ruleCount=rules.length;
    /**
     * FREE_END (21) becomes pileTotal, foundationRule runs as the deal action, ruleCount fills the
     * pileSize slot, and the moveCallback, moveValidator, undo and state hooks are null.
     */
    public static GameRules game = new GameRules(2131689642,
            Cards.makeCard(0,0,1),
            Cards.makeCard(0,48,13),
            1,
            FREE_END,
            winCheck,
            null,
            null,
            foundationRule,
            null,
            null,
            null,
            PILES,
            ruleCount,
            rules,
            1,
            1,
            GameRules.CAN_HINT,
            2131689549,
            GameRules.Difficulty.EASY,
            GameRules.Difficulty.EASY,
            false,
            2131689748,
            Cards.Snapshot.EMPTY,
            GameRules.NO_INTS,
            GameRules.NO_VARIANT);
}
