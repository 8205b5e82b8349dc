/*
 * Configures Patience for the card engine: a static table of twenty pile specs, a list of move
 * rules and a win check, all passed into one GameRules instance. Each rule names source and target
 * pile ranges, a hint level, and optional selector, checker and mover callbacks. The nested
 * classes supply those callbacks and read each pile's top card through
 * uCards.getStack(pile).originY, where NO_CARD means the pile is empty. Foundations take a rank-1
 * card when empty and then build with isSuitedAscending from their top card. Tableau piles use the
 * same helper with the arguments swapped, and empty piles accept any card.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.GameController.Slot;
import com.brivavan.revisited.R;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.Cards.Checker;
import com.brivavan.revisited.rules.engine.Cards.DealDirection;
import com.brivavan.revisited.rules.engine.Cards.HelpKind;
import com.brivavan.revisited.rules.engine.Cards.Mover;
import com.brivavan.revisited.rules.engine.Cards.Progress;
import com.brivavan.revisited.rules.engine.Cards.Range;
import com.brivavan.revisited.rules.engine.Cards.Rule;
import com.brivavan.revisited.rules.engine.Cards.Selector;
import com.brivavan.revisited.rules.engine.Cards.StackSpec;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.rules.engine.GameRules.Difficulty;
import com.brivavan.revisited.rules.engine.GameRules.WinCheck;
import game.state.GameState.GameData;
import game.state.GameState.PileType;
import game.state.GameState.SpreadMode;

/**
 * <b>Patience</b> engine config.
 * 
 * Pile 0: Deck, Pile 1: Waste, Piles 2-9: Foundations, Piles 10-19: Tableau
 * 
 * The game is won when every foundation has a King on top
 */
public class PatienceRules
{
    
    /**
     * These serve as positions in piles and as Range bounds in moveRules (0 is the deck, 1 the
     * waste, 2 the first foundation). They also fill the second StackSpec argument of the first
     * three foundation and tableau specs.
     */
    public static final int PILE_ZERO      = 0;
    public static final int PILE_ONE       = 1;
    public static final int PILE_TWO       = 2;
    
    /**
     * Used only as the second StackSpec argument of the waste spec. The waste itself is at
     * position 1 of piles, so the rule ranges use PILE_ONE and not this value.
     */
    public static final int WASTE_PILE_INDEX                = 8;
    /**
     * Used only as the second StackSpec argument of the deck spec. The deck is at position 0 of
     * piles, and the rules address it as PILE_ZERO.
     */
    public static final int DECK_PILE_INDEX                 = 9;
    
    /**
     * TABLEAU_START and TABLEAU_FIRST_PILE both equal the position of the first tableau spec in
     * piles. The rule ranges below use TABLEAU_START.
     */
    public static final int TABLEAU_START                   = 10;
    public static final int TABLEAU_FIRST_PILE              = 10;
    /**
     * This is an inclusive upper bound, so Range(TABLEAU_START, TABLEAU_LAST) covers the ten
     * tableau piles 10 through 19.
     */
    public static final int TABLEAU_LAST                    = 19;
    
    /**
     * Must equal piles.length (2 + 8 + 10 = 20), because GameRules receives both the count and the
     * array.
     */
    public static final int PILE_COUNT                      = 20;
    
    // marks an empty pile or a missing card
    private static final int NO_CARD                        = 255;
    
    /**
     * Pile layout indexed by pile number. A spec's position in this array is the number that Range
     * bounds, getStack and every checker use to refer to that pile.
     */
    private static StackSpec[] piles;
    static
    {
        // Order matters: deck, waste, eight foundations, then ten tableau piles. The tableau specs
        // differ from the others in their third and fifth arguments, stack kind, SpreadMode.ALL
        // and the value 4. The waste is the only other pile dealt with DealDirection.UP.
        piles =  new StackSpec[] {
            new StackSpec(PileType.DECK,          DECK_PILE_INDEX, 0, 0, 0, Cards.STACK_KIND_80, SpreadMode.TOP_COUNT, false, false, 0, DealDirection.DOWN, 0),               // 0: deck
            new StackSpec(PileType.WASTE,        WASTE_PILE_INDEX, 0, 1, 0, Cards.STACK_KIND_80, SpreadMode.TOP_COUNT, false, false, 0, DealDirection.UP, 0),                 // 1: waste
            
            new StackSpec(PileType.FOUNDATION,     PILE_ZERO, 0, 2, 0, Cards.ACE_KIND_80, SpreadMode.TOP, false, false, 0, DealDirection.DOWN, 0),      // 2 - 9: foundations
            new StackSpec(PileType.FOUNDATION,      PILE_ONE, 0, 3, 0, Cards.ACE_KIND_80, SpreadMode.TOP, false, false, 0, DealDirection.DOWN, 0),
            new StackSpec(PileType.FOUNDATION,      PILE_TWO, 0, 4, 0, Cards.ACE_KIND_80, SpreadMode.TOP, false, false, 0, DealDirection.DOWN, 0),
            new StackSpec(PileType.FOUNDATION,             3, 0, 5, 0, Cards.ACE_KIND_80, SpreadMode.TOP, false, false, 0, DealDirection.DOWN, 0),
            new StackSpec(PileType.FOUNDATION,             4, 0, 6, 0, Cards.ACE_KIND_80, SpreadMode.TOP, false, false, 0, DealDirection.DOWN, 0),
            new StackSpec(PileType.FOUNDATION,             5, 0, 7, 0, Cards.ACE_KIND_80, SpreadMode.TOP, false, false, 0, DealDirection.DOWN, 0),
            new StackSpec(PileType.FOUNDATION,             6, 0, 8, 0, Cards.ACE_KIND_80, SpreadMode.TOP, false, false, 0, DealDirection.DOWN, 0),
            new StackSpec(PileType.FOUNDATION,             7, 0, 9, 0, Cards.ACE_KIND_80, SpreadMode.TOP, false, false, 0, DealDirection.DOWN, 0),
            
            new StackSpec(PileType.TABLEAU,            PILE_ZERO, 1, 0, 1, Cards.STACK_KIND_96, SpreadMode.ALL, false, false, 4, DealDirection.UP, 0),  // 10 - 19: tableau
            new StackSpec(PileType.TABLEAU,             PILE_ONE, 1, 1, 1, Cards.STACK_KIND_96, SpreadMode.ALL, false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,             PILE_TWO, 1, 2, 1, Cards.STACK_KIND_96, SpreadMode.ALL, false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,                    3, 1, 3, 1, Cards.STACK_KIND_96, SpreadMode.ALL, false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,                    4, 1, 4, 1, Cards.STACK_KIND_96, SpreadMode.ALL, false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,                    5, 1, 5, 1, Cards.STACK_KIND_96, SpreadMode.ALL, false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,                    6, 1, 6, 1, Cards.STACK_KIND_96, SpreadMode.ALL, false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,                    7, 1, 7, 1, Cards.STACK_KIND_96, SpreadMode.ALL, false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,                    8, 1, 8, 1, Cards.STACK_KIND_96, SpreadMode.ALL, false, false, 4, DealDirection.UP, 0),
            new StackSpec(PileType.TABLEAU,                    9, 1, 9, 1, Cards.STACK_KIND_96, SpreadMode.ALL, false, false, 4, DealDirection.UP, 0)
       };
    }
    
    /**
     * None of the callback classes has fields, so one instance can serve every rule that names it.
     * For example, pileCheck backs both of the moves onto foundations.
     */
    private static Checker pileCheck        = new PileTargetCheck();
    private static Checker tableauCheck     = new TableauTargetCheck();
    private static Selector orderCheck      = new OrderedPairCheck();
    private static Checker emptyCheck       = new EmptyPileCheck();
    private static Mover moveExecutor       = new MoveExecutor();
    /**
     * Handed to GameRules through gameConfig and not attached to any rule.
     */
    private static WinCheck winCondition    = new WinCondition();
    
/**
 * Rules are grouped by hint level: the two AUTO moves onto foundations come first, then the
 * HELPFUL moves, then the NO_HELP moves, with the deal last. Each rule's first two ranges are
 * identical, and foundations are addressed as PILE_TWO through 9. The two "if not ordered" entries
 * repeat plain tableau moves but add orderCheck, so at HELPFUL level a source whose top card
 * already sits in order is excluded. Only the deal has a mover and it has no checker; every other
 * rule leaves the mover null.
 */
private static Rule[]                   moveRules                =
                                        {
                                            //  Name, ranges, help kind, selector, checker, mover

                                        new Rule(
                                            "table to pile",
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            new Range(PILE_TWO, 9),
                                            HelpKind.AUTO,
                                            null,
                                            pileCheck,
                                            null
                                            ),
                                        
                                        new Rule(
                                            "discard to pile",
                                            new Range(PILE_ONE, PILE_ONE),
                                            new Range(PILE_ONE, PILE_ONE),
                                            new Range(PILE_TWO, 9),
                                            HelpKind.AUTO,
                                            null,
                                            pileCheck,
                                            null
                                            ),
                                        new Rule(
                                            "discard to table",
                                            new Range(PILE_ONE, PILE_ONE),
                                            new Range(PILE_ONE, PILE_ONE),
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            HelpKind.HELPFUL,
                                            null,
                                            tableauCheck,
                                            null
                                            ),

                                        new Rule(
                                            "table to table (if not ordered)",
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            HelpKind.HELPFUL,
                                            orderCheck,
                                            tableauCheck,
                                            null
                                            ),

                                        new Rule(
                                            "table to empty table (if not ordered)",
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            HelpKind.HELPFUL,
                                            orderCheck,
                                            emptyCheck,
                                            null
                                            ),
                                        new Rule(
                                            "discard to empty table",
                                            new Range(PILE_ONE, PILE_ONE),
                                            new Range(PILE_ONE, PILE_ONE),
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            HelpKind.HELPFUL,
                                            null,
                                            emptyCheck,
                                            null
                                            ),
                                        new Rule(
                                            "pile to table",
                                            new Range(PILE_TWO, 9),
                                            new Range(PILE_TWO, 9),
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            HelpKind.NO_HELP,
                                            null,
                                            tableauCheck,
                                            null
                                            ),
                                        new Rule(
                                            "pile to empty table",
                                            new Range(PILE_TWO, 9),
                                            new Range(PILE_TWO, 9),
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            HelpKind.NO_HELP,
                                            null,
                                            emptyCheck,
                                            null
                                            ),
                                        new Rule(
                                            "table to table",
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            HelpKind.NO_HELP,
                                            null,
                                            tableauCheck,
                                            null
                                            ),
                                        new Rule(
                                            "table to empty table",
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            HelpKind.NO_HELP,
                                            null,
                                            emptyCheck,
                                            null
                                            ),
                                        new Rule(
                                            "table to empty discard",
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            new Range(PILE_ONE, PILE_ONE),
                                            HelpKind.NO_HELP,
                                            null,
                                            emptyCheck,
                                            null
                                            ),
                                        new Rule(
                                            "table to empty deck",
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            new Range(TABLEAU_START, TABLEAU_LAST),
                                            new Range(PILE_ZERO, PILE_ZERO),
                                            HelpKind.NO_HELP,
                                            null,
                                            emptyCheck,
                                            null
                                            ),
                                        new Rule(
                                            "deal",
                                            new Range(PILE_ZERO, PILE_ZERO),
                                            new Range(PILE_ZERO, PILE_ZERO),
                                            new Range(PILE_ONE, PILE_ONE),
                                            HelpKind.HELPFUL,
                                            null,
                                            null,
                                            moveExecutor
                                            )
                                        };
    
    /**
     * Derived from the array, so adding or removing a rule keeps the count passed to GameRules in
     * step with moveRules.
     */
    private static final int                moveRuleCount                = moveRules.length;

    
    /**
     * Bundles the game: its name string, two card values built by Cards.makeCard, the pile count
     * and specs, the rule count and rules, and winCondition. Many optional hooks are null. If
     * piles or moveRules change, PILE_COUNT must still match, and moveRuleCount follows the array
     * on its own.
     */
    public static GameRules gameConfig = new GameRules(R.string.r_PATI, Cards.makeCard(0, 0, 1), Cards.makeCard(0, 48, 13), 2, PILE_COUNT, winCondition, null, null, null, null, 
        null, null, piles, moveRuleCount, moveRules, 1, 1,
        true, 2131689543,
        Difficulty.HARD, Difficulty.MEDIUM, false, -1, Cards.Snapshot.EMPTY, GameRules.NO_INTS, GameRules.NO_VARIANT);

    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static class PileTargetCheck extends Checker
    {
        /**
         * Checks a move onto a foundation, where ti is the moving card and tp the target pile. An
         * empty foundation accepts only a card of rank 1; otherwise isSuitedAscending must accept
         * the target's top card first and the moving card second. Every other case falls through
         * to PROGRESS_CANT, so a Queen offered to an empty foundation is refused.
         */
        @Override
        public Progress check(int mp, int tp, int ti, GameData data, Cards uCards)
        {
            // A stack's originY holds the index of its top card, or NO_CARD when the pile is
            // empty.
            int targetTopCard = uCards.getStack(tp).originY;

            if (targetTopCard == NO_CARD)
            {
                // Only the rank is tested, so a rank-1 card of any suit can start any empty
                // foundation.
                if (Cards.rankOf(uCards.getCard(ti).cardValue) == 1)
                    return Cards.PROGRESS_SOME;
            }
            else
            {
                // The target comes first and the mover second here, the reverse of the order in
                // TableauTargetCheck.
                if (uCards.isSuitedAscending(targetTopCard, ti))
                    return Cards.PROGRESS_SOME;
            }
            return Cards.PROGRESS_CANT;
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static class TableauTargetCheck extends Checker
    {
        /**
         * Checks a move onto a tableau pile by passing the moving card first and the target's top
         * card second to isSuitedAscending. This is the same order OrderedPairCheck uses for a top
         * card and the card beneath it. Rules that target empty tableau piles pair with
         * EmptyPileCheck instead.
         */
        @Override
        public Progress check(int mp, int tp, int ti, GameData data, Cards uCards)
        {
            // Same top-card lookup as in PileTargetCheck. Here the result is passed straight into
            // the ordering test with no empty-pile branch.
            int targetTopCard = uCards.getStack(tp).originY;

            if (uCards.isSuitedAscending(ti, targetTopCard))
                return Cards.PROGRESS_SOME;

            return Cards.PROGRESS_CANT;
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static class OrderedPairCheck extends Selector
    {
        /**
         * Picks the top card of the source pile for both slots. Returns false when that card
         * already sits in order on the card beneath it, which keeps the "if not ordered" rules
         * from proposing to break a built run.
         */
        @Override
        public boolean select(int pile, Slot mp, Slot tp, Cards uCards)
        //////////////////////////////////////////////////////////////////////////////////////////
        {
            int topCard = uCards.getStack(pile).originY;
            // Both the move slot and the target slot receive the same card index, and the caller
            // reads them back from these Slot objects.
            mp.value = topCard;
            tp.value = topCard;
            // A card's row field links to the card beneath it. NO_CARD there means the top card
            // stands alone, and the method then returns true.
            int below = uCards.getCard(topCard).row;
            if (below == NO_CARD)
                return true;
            // Example: a card placed by a tableauCheck move passed isSuitedAscending against the
            // card it landed on. The same call succeeds here, so the pile is not selected.
            if (uCards.isSuitedAscending(topCard, below))
                return false;
            return true;
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static class EmptyPileCheck extends Checker
    {
        /**
         * Accepts any moving card when the target pile is empty and refuses one that has cards.
         * mp, ti and data are not read, so this check serves tableau, waste and deck targets
         * alike.
         */
        @Override
        public Progress check(int mp, int tp, int ti, GameData data, Cards uCards)
        {
            int targetTopCard = uCards.getStack(tp).originY;
            if (targetTopCard == NO_CARD)
                return Cards.PROGRESS_SOME;

            return Cards.PROGRESS_CANT;
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static class MoveExecutor extends Mover
    {
        /**
         * Performs the deal from the deck (pile 0) to the waste (pile 1), the only rule with a
         * mover. The source's top card is placed onto the target's current top card. A face-up
         * card goes through moveCard and a face-down one through moveTopCard with an extra true
         * argument. The simulated flag is passed through on both paths.
         */
        @Override
        public void doMove(int mp, int tp, int mi, boolean simulated, GameData data, Cards uCards)
        //////////////////////////////////////////////////////////////////////////////////////////
        {
            int movePileTopCard = uCards.getStack(mp).originY;
            // The face-up flag of the deck's top card decides which of the two move calls runs.
            if (uCards.getCard(movePileTopCard).faceUp)
                uCards.moveCard(mp, movePileTopCard, tp, uCards.getStack(tp).originY, simulated, true);
            else
                uCards.moveTopCard(mp, movePileTopCard, tp, uCards.getStack(tp).originY, true, simulated, true);
        }
    }
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    private static class WinCondition extends WinCheck
    {
        /**
         * @return true if every foundation has a King on top
         */
        @Override
        public boolean isWon(boolean possible, Cards uCards)
        {
            // won if all eight foundations are topped by Kings
            for (int pile = PILE_TWO; pile <= 9; pile++)
            {
                // Each of piles 2 through 9 must be non-empty and topped by rank 13. The first
                // failure returns false without checking the remaining piles. Example: seven
                // foundations ending in a King and one ending in a Queen (rank 12) gives false.
                int topCard = uCards.getStack(pile).originY;
                if (topCard == NO_CARD)
                    return false;
                if (Cards.rankOf(uCards.getCard(topCard).cardValue) != 13)
                    return false;
            }
            // Reached only after all eight foundations have passed both tests.
            return true;
        }
    }

  


}
