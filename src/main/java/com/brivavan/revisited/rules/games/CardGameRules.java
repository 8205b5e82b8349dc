/*
 * Defines the rules of a gaps-style patience on a 53-slot board: a deck pile at slot 0 and four
 * rows of thirteen tableau slots, where slot = 1 + row*13 + column, so (slot - 1) % 13 == 0 picks
 * the first column. Checker classes decide whether a move is allowed, and Mover classes carry it
 * out. Both are wired into moveTypes, which, with the layout, win check and after-move callback,
 * goes into the one GameRules instance in gameDefinition. The rule classes hold no fields and
 * touch the board only through the Cards argument of each call; an originY of 255 marks a slot
 * with no card.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.Board;
import game.state.GameState;

/*
 * Gaps layout: slot 0 is the deck pile, slots 1..52 are four rows of thirteen.
 * Aces are taken out to the deck pile; each row is built from two upward in one suit.
 */

public class CardGameRules {
    public static final int START = 0;
    public static final int ONE = 1;
    public static final int CARD_COUNT = 52;
    public static final int LAST_CARD = 52;
    /**
     * One deck pile plus 52 tableau slots gives 53, passed to GameRules alongside ONE.
     */
    public static final int TOTAL_SLOTS = 1 + CARD_COUNT;
    
    /**
     * Array index is the slot number: entry 0 is the deck pile, and the tableau entries follow row
     * by row, so column 4 of row 2 lands at 1 + 2*13 + 4 = 31.
     */
    private static Cards.StackSpec layout[] = {
        new Cards.StackSpec(GameState.PileType.DECK, 12, 4, 0, 4, Cards.STACK_KIND_80,
                GameState.SpreadMode.TOP, false, false, 0,
                Cards.DealDirection.DOWN, 0),
            
        createTableauSlot(0, 0), createTableauSlot(1, 0),
        createTableauSlot(2, 0), createTableauSlot(3, 0),
        createTableauSlot(4, 0), createTableauSlot(5, 0),
        createTableauSlot(6, 0), createTableauSlot(7, 0),
        createTableauSlot(8, 0), createTableauSlot(9, 0),
        createTableauSlot(10, 0), createTableauSlot(11, 0),
        createTableauSlot(12, 0), 
        
        createTableauSlot(0, 1), createTableauSlot(1, 1),
        createTableauSlot(2, 1), createTableauSlot(3, 1),
        createTableauSlot(4, 1), createTableauSlot(5, 1),
        createTableauSlot(6, 1), createTableauSlot(7, 1),
        createTableauSlot(8, 1), createTableauSlot(9, 1),
        createTableauSlot(10, 1), createTableauSlot(11, 1),
        createTableauSlot(12, 1), 
        
        createTableauSlot(0, 2), createTableauSlot(1, 2),
        createTableauSlot(2, 2), createTableauSlot(3, 2),
        createTableauSlot(4, 2), createTableauSlot(5, 2),
        createTableauSlot(6, 2), createTableauSlot(7, 2),
        createTableauSlot(8, 2), createTableauSlot(9, 2),
        createTableauSlot(10, 2), createTableauSlot(11, 2),
        createTableauSlot(12, 2),
        
        createTableauSlot(0, 3), createTableauSlot(1, 3),
        createTableauSlot(2, 3), createTableauSlot(3, 3),
        createTableauSlot(4, 3), createTableauSlot(5, 3),
        createTableauSlot(6, 3), createTableauSlot(7, 3),
        createTableauSlot(8, 3), createTableauSlot(9, 3),
        createTableauSlot(10, 3), createTableauSlot(11, 3),
        createTableauSlot(12, 3) };
    
    /**
     * Allows a card into an empty slot. In the first column only a 2 fits; elsewhere the card must
     * follow the one to its left. Moving a 2 between first-column slots returns PROGRESS_NONE
     * instead of PROGRESS_SOME.
     */
    static private class StartPileRule extends Cards.Checker
    {
        @Override
        public Cards.Progress check(
                int src_loc, int dst_loc, int dst_card,
                GameState.GameData data, Cards allCards) 
        {
            if (allCards.getStack(dst_loc).originY != 255)
                return Cards.PROGRESS_CANT;
         
            // True for slots 1, 14, 27 and 40, the first column of each row.
            if ((dst_loc - 1) % 13 == 0) {
                if (Cards.rankOf(allCards.getCard(dst_card).cardValue) == 2) {    // is 2
                    if ((src_loc - 1) % 13 == 0)      // already in the first column
                        return Cards.PROGRESS_NONE;
                    return Cards.PROGRESS_SOME;
                }
                return Cards.PROGRESS_CANT;
            }

            // The card left of the gap must be one lower in the same suit.
            int ace = allCards.getStack(dst_loc - 1).originY;
            // A 255 here means the left neighbour is itself a gap, so nothing may be placed after
            // it.
            if (ace != 255 && allCards.isSuitedAscending(ace, dst_card))
                return Cards.PROGRESS_SOME;
                
            return Cards.PROGRESS_CANT;
        }
    };
    
    /**
     * The deal is allowed only while hasHints() reports true; the slots passed in are not looked
     * at.
     */
    static private class DealRule extends Cards.Checker
    {
        @Override
        public Cards.Progress check(
                int src_loc, int dst_loc, int dst_card,
                GameState.GameData data, Cards allCards) 
        {
            if (allCards.hasHints()) 
                return Cards.PROGRESS_SOME;
            return Cards.PROGRESS_CANT;
        }
    };
    
    // Moves every ace on the table to the deck pile.
    static private void autoMoveReadyCards(boolean from_auto, boolean append, Cards allCards)
    {
        // Runs both at the end of a redeal and after every move through AutoFinish; each rank-1
        // top card found goes onto the current top of the deck pile.
        for (int ace = ONE; ace <= CARD_COUNT; ace++) {
            int c = allCards.getStack(ace).originY;
            if (Cards.rankOf(allCards.getCard(c).cardValue) == 1) {
                allCards.moveTopCard(ace, c, START, allCards.getStack(START).originY, false, from_auto, append);
            }
        }
    }
    
    /**
     * Redeal: keeps each row's leading run built from a 2 and sends the rest of the row to the
     * deck pile. It then shuffles, fills every gap, strips aces again and calls nextLevel.
     */
    static private class AutoMoveAction extends Cards.Mover
    {
        @Override
        public void doMove(
                int src_loc, int dst_loc, int dst_card,
                boolean from_auto, GameState.GameData data, Cards allCards) 
        {
            // ace steps through 1, 14, 27 and 40, the first slot of each row.
            for (int ace = ONE; ace <= CARD_COUNT; ace += 13) {
                int c = allCards.getStack(ace).originY;
                int pile = ace;
                // Example: if slots 1 to 3 hold 2, 3 and 5 of one suit, the 3 continues the run
                // and the 5 breaks it, so pile stops at 3 and slots 3 to 13 are cleared. If the
                // first slot is not a 2, pile stays at ace and the whole row is cleared.
                if (c != 255
                        && Cards.rankOf(allCards.getCard(c).cardValue) == 2) {    // is 2
                    for (pile = ace + 1; pile < ace + 13; pile++) {
                        int n = allCards.getStack(pile).originY;
                        if (n == 255 || !allCards.isSuitedAscending(c, n))
                            break;
                        c = n;
                    }
                }
                // Move every card after the ordered run to the deck pile.
                for (; pile < ace + 13; pile++) {
                    c = allCards.getStack(pile).originY;
                    if (c != 255) {
                        allCards.moveTopCard(pile, c, START, allCards.getStack(START).originY, false, from_auto, true);
                    }
                }
            }            
            
            // Shuffle the deck pile and deal a card into every gap.
            allCards.shuffleStack(START, true);
            for (int pile = ONE; pile <= CARD_COUNT; pile++) {
                if (allCards.getStack(pile).originY == 255) {
                    int src = allCards.getStack(START).originY;
                    // A face-up top card goes through moveCard. Otherwise moveTopCard is called
                    // with its flag true, unlike the calls in autoMoveReadyCards.
                    if (allCards.getCard(src).faceUp)
                        allCards.moveCard(START, src, pile, allCards.getStack(pile).originY, from_auto, true);
                    else
                        allCards.moveTopCard(START, src, pile, allCards.getStack(pile).originY, true, from_auto, true);
                }
            }
            // The shuffled deck pile can hold aces, so some may have been dealt into gaps; this
            // call takes them back out before nextLevel.
            autoMoveReadyCards(from_auto, true, allCards);
            allCards.nextLevel();
        }
    };
    
    /**
     * Judges a move between a gap and a card for the hint rule, accepting the two slots in either
     * order.
     */
    static private class TableauMoveRule extends Cards.Checker
    {
        @Override
        public Cards.Progress check(
                int src_loc, int dst_loc, int dst_card,
                GameState.GameData data, Cards allCards) 
        {
            // Afterwards src_loc is the gap and dst_loc holds dst_card.
            if (allCards.getStack(src_loc).originY == 255) {
                dst_card = allCards.getStack(dst_loc).originY;
                if (dst_card == 255) 
                    return Cards.PROGRESS_CANT;
            } else {
                // When src_loc holds a card, dst_loc must be the gap. The indexes are swapped, and
                // dst_card keeps the value passed in.
                if (allCards.getStack(dst_loc).originY != 255)
                    return Cards.PROGRESS_CANT;
                int n = dst_loc;
                dst_loc = src_loc;
                src_loc = n;
            }
            allCards.getStack(src_loc);
            // After the decrement src_loc names the slot left of the gap. For a gap at 14 it
            // becomes 13, and 13 % 13 == 0 selects the first-column branch.
            --src_loc;
            if (src_loc % 13 == 0) {
                if (Cards.rankOf(allCards.getCard(dst_card).cardValue) == 2) {    // is 2
                    // Same shift for the card's own slot: a 2 at slot 27 gives 26, divisible by
                    // 13, so a 2 already in the first column is refused.
                    --dst_loc;
                    if (dst_loc % 13 == 0)      // already in the first column
                        return Cards.PROGRESS_CANT;
                    return Cards.PROGRESS_SOME;
                }
            } else {
                // Example: for a gap at slot 5, src_loc is 4, and the card there must be one lower
                // in the moving card's suit.
                int n = allCards.getStack(src_loc).originY;
                if (n != 255 && allCards.isSuitedAscending(n, dst_card)) 
                    return Cards.PROGRESS_SOME;
            }
            return Cards.PROGRESS_CANT;
        }
    };
    
    /**
     * Marks the slots a hint refers to through animateStack. For an empty first-column slot it
     * gives the gap index 0 and each 2 outside the first column 1, 2 and so on. Otherwise the
     * destination gets 0 and the source 1.
     */
    static private class SelectAction extends Cards.Mover
    {
        @Override
        public void doMove(
                int src_loc, int dst_loc, int dst_card,
                boolean from_auto, GameState.GameData data, Cards allCards) 
        {
            if ((src_loc - 1) % 13 == 0 
                    && allCards.getStack(src_loc).originY == 255) {   // gap in the first column
                allCards.animateStack(src_loc, 0, 0);
            
                int n = 1;
                for (int pile = ONE; pile <= CARD_COUNT; pile++) {
                    if ((pile - 1) % 13 != 0) {
                        int c = allCards.getStack(pile).originY;
                        if (c != 255) {
                            if (Cards.rankOf(allCards.getCard(c).cardValue) == 2) {    // is 2
                                allCards.animateStack(pile, 0, n++);
                            }
                        }
                    }
                }
                return;                
            }
            
            allCards.animateStack(dst_loc, 0, 0);
            allCards.animateStack(src_loc, 0, 1);
        }
    }
    
    /**
     * Won only when every row starts with a 2 and each following slot up to ace + 11 continues it
     * in suit. That is twelve cards per row; the thirteenth slot of each row is never examined.
     */
    static private class WinCheck extends GameRules.WinCheck
    {
        @Override
        public boolean isWon(boolean from_auto, Cards allCards)
        {
            // Are all suits in order?
            for (int ace = ONE; ace <= CARD_COUNT; ace += 13) {
                int c = allCards.getStack(ace).originY;
                if (c == 255 || Cards.rankOf(allCards.getCard(c).cardValue) != 2)
                    return false;
                // With ace 1 this checks slots 2 to 12 against their left neighbours.
                for (int pile = ace + 1; pile < ace + 12; pile++) {
                    int n = allCards.getStack(pile).originY;
                    if (n == 255 || !allCards.isSuitedAscending(c, n))
                        return false;
                    c = n;
                }
            }
            return true;
        }
    };
    
    /**
     * After each move, sends any ace on the table to the deck pile, with from_auto true and append
     * false.
     */
    static private class AutoFinish extends GameRules.MoveCallback
    {
        @Override
        public void onMove(Cards allCards, GameState.GameData data, Board.ScoreTable score)
        {
            autoMoveReadyCards(true, false, allCards);
        }
    };
    
    /**
     * Supplies the redeal preference, read from the shared options registry at call time, to the
     * Snapshot in gameDefinition.
     */
    static private class SettingsProvider extends GameRules.PreferenceSource
    {
        @Override
        public GameSettings.PileLimit getPreference()
        {
            return TableView.optionsRegistry.getMontanaRedeals();
        }
    };

    
    /**
     * Static fields initialize in text order, so these instances must stay above moveTypes or its
     * rules would capture null.
     */
    private static StartPileRule emptyPileRule = new StartPileRule();
    private static DealRule dealRule = new DealRule();
    private static AutoMoveAction dealAction = new AutoMoveAction();
    private static TableauMoveRule tableauMoveRule = new TableauMoveRule();
    private static SelectAction selectAction = new SelectAction();
    private static WinCheck winCheck = new WinCheck();
    private static AutoFinish autoFinish = new AutoFinish();
    private static SettingsProvider settings = new SettingsProvider();
    
    /**
     * "table to table" covers tableau slots, is checked by StartPileRule and has no mover. "deal"
     * is confined to slot 0. "hint" pairs TableauMoveRule with SelectAction.
     */
    private static Cards.Rule moveTypes[] =
    {
        new Cards.Rule("table to table",
                new Cards.Range(ONE, LAST_CARD),
                new Cards.Range(ONE, LAST_CARD),
                new Cards.Range(ONE, LAST_CARD), 
                Cards.HelpKind.HELPFUL, null,
                emptyPileRule, null),
            
        new Cards.Rule("deal",
                new Cards.Range(START, START), 
                new Cards.Range(START, START), 
                new Cards.Range(START, START), 
                Cards.HelpKind.HELPFUL, null,
                dealRule, dealAction),

        new Cards.Rule("hint",
                new Cards.Range(ONE, LAST_CARD),
                new Cards.Range(ONE, LAST_CARD),
                new Cards.Range(ONE, LAST_CARD), 
                Cards.HelpKind.HINT, null,
                tableauMoveRule, selectAction),
    };
    private static final int moveTypeCount = moveTypes.length;
    
    /*
     * Tableau slot at the given column and row.
     */
    static private Cards.StackSpec createTableauSlot(int column, int suit) {
        // Called while layout is being initialized, which works because a static method needs no
        // initialized static fields.
        return new Cards.StackSpec (
            GameState.PileType.TABLEAU, column, suit, column, suit, Cards.STACK_KIND_96,
            GameState.SpreadMode.TOP, false, false, 1,
            Cards.DealDirection.UP, 0);        
    }
           
    /**
     * Declared last so that layout, moveTypes and moveTypeCount are already set when this
     * initializer reads them.
     */
    public static GameRules gameDefinition =
    new GameRules
    (
            R.string.suit_ladder,
            Cards.makeCard(0, 0, 1),
            Cards.makeCard(0, 48, 13),
            ONE, TOTAL_SLOTS,
            winCheck, autoFinish,
            null, null, null, null, null, 
            layout,
            moveTypeCount, moveTypes,
            0, 0,
            true, R.string.SuitLadderDescription,
            GameRules.Difficulty.EASY, GameRules.Difficulty.EASY, false,
            2131689774, new Cards.Snapshot(10, 4, 2, 4, settings),
            new int[] { 2131689607 },
            GameRules.NO_VARIANT    
    );    
}
