/*
 * Defines a patience game as static tables for the rules engine. It lays out twenty stacks: the
 * deck at 0, the waste at 1, eight foundations at 2 to 9 and ten tableau piles at 10 to 19. Each
 * move rule pairs stack ranges with an optional selector, checker and mover, and config bundles
 * the piles, moves, win check and stacking check into one GameRules value. The engine reads stack
 * tops through originY and stack bottoms through originX, and 255 stands for "no card" throughout.
 * Cards link downward through their row field.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.GameController;
import com.brivavan.revisited.R;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState;

/**
 * Holds only static tables and helper instances. The single public value other code needs is
 * config; the pile indices are also public so helpers can test where a move comes from.
 */
public class PatienceGameRules {

        // # def general

        public static final int

                DECK_PILE		= 0,
                WASTE_PILE		= 1,

                FOUNDATION_START	= 2,
                FOUNDATION_LAST	= 8,
                FOUNDATION_END	= 9,

                TABLEAU_START	= 10,
                TABLEAU_BASE	= 10,
                TABLEAU_END		= 19,

                PILE_LIMIT		= 20;

        // # def piles

        private static Cards.StackSpec

                piles[] =
                        {

                                new Cards.StackSpec (GameState.PileType.DECK,	 9, 0,  DECK_PILE, 0, Cards.STACK_KIND_80,      GameState.SpreadMode.TOP_COUNT,     false, false, 0, Cards.DealDirection.DOWN, 0),

                                new Cards.StackSpec (GameState.PileType.WASTE,	 8, 0, WASTE_PILE, 0, Cards.STACK_KIND_80,      GameState.SpreadMode.TOP_COUNT,     false, false, 0, Cards.DealDirection.DOWN, 0),

                                new Cards.StackSpec (GameState.PileType.FOUNDATION, 0, 0, FOUNDATION_START + 0, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP,  false, false, 0, Cards.DealDirection.DOWN, 0),
                                new Cards.StackSpec (GameState.PileType.FOUNDATION, 1, 0, FOUNDATION_START + 1, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP,  false, false, 0, Cards.DealDirection.DOWN, 0),
                                new Cards.StackSpec (GameState.PileType.FOUNDATION, 2, 0, FOUNDATION_START + 2, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP,  false, false, 0, Cards.DealDirection.DOWN, 0),
                                new Cards.StackSpec (GameState.PileType.FOUNDATION, 3, 0, FOUNDATION_START + 3, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP,  false, false, 0, Cards.DealDirection.DOWN, 0),
                                new Cards.StackSpec (GameState.PileType.FOUNDATION, 4, 0, FOUNDATION_START + 4, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP,  false, false, 0, Cards.DealDirection.DOWN, 0),
                                new Cards.StackSpec (GameState.PileType.FOUNDATION, 5, 0, FOUNDATION_START + 5, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP,  false, false, 0, Cards.DealDirection.DOWN, 0),
                                new Cards.StackSpec (GameState.PileType.FOUNDATION, 6, 0, FOUNDATION_START + 6, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP,  false, false, 0, Cards.DealDirection.DOWN, 0),
                                new Cards.StackSpec (GameState.PileType.FOUNDATION, 7, 0, FOUNDATION_START + 7, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP,  false, false, 0, Cards.DealDirection.DOWN, 0),

                                new Cards.StackSpec (GameState.PileType.TABLEAU, 0, 1, 0, 1, Cards.STACK_KIND_96, GameState.SpreadMode.PACK, false, false, 1, Cards.DealDirection.UP, 0),

                                new Cards.StackSpec (GameState.PileType.TABLEAU, 1, 1, 1, 1, Cards.STACK_KIND_96, GameState.SpreadMode.PACK, false, false, 3, Cards.DealDirection.UP, 0),
                                new Cards.StackSpec (GameState.PileType.TABLEAU, 2, 1, 2, 1, Cards.STACK_KIND_96, GameState.SpreadMode.PACK, false, false, 5, Cards.DealDirection.UP, 0),
                                new Cards.StackSpec (GameState.PileType.TABLEAU, 3, 1, 3, 1, Cards.STACK_KIND_96, GameState.SpreadMode.PACK, false, false, 7, Cards.DealDirection.UP, 0),
                                new Cards.StackSpec (GameState.PileType.TABLEAU, 4, 1, 4, 1, Cards.STACK_KIND_96, GameState.SpreadMode.PACK, false, false, 9, Cards.DealDirection.UP, 0),
                                new Cards.StackSpec (GameState.PileType.TABLEAU, 5, 1, 5, 1, Cards.STACK_KIND_96, GameState.SpreadMode.PACK, false, false, 10, Cards.DealDirection.UP, 0),
                                new Cards.StackSpec (GameState.PileType.TABLEAU, 6, 1, 6, 1, Cards.STACK_KIND_96, GameState.SpreadMode.PACK, false, false, 8, Cards.DealDirection.UP, 0),
                                new Cards.StackSpec (GameState.PileType.TABLEAU, 7, 1, 7, 1, Cards.STACK_KIND_96, GameState.SpreadMode.PACK, false, false, 6, Cards.DealDirection.UP, 0),
                                new Cards.StackSpec (GameState.PileType.TABLEAU, 8, 1, 8, 1, Cards.STACK_KIND_96, GameState.SpreadMode.PACK, false, false, 4, Cards.DealDirection.UP, 0),
                                new Cards.StackSpec (GameState.PileType.TABLEAU, 9, 1, 9, 1, Cards.STACK_KIND_96, GameState.SpreadMode.PACK, false, false, 2, Cards.DealDirection.UP, 0)

                        };

        // # def helpers

        private static FoundationMoveRule  foundationRule = new FoundationMoveRule();
        /**
         * Used as the selector of "table to table" only; it fills in the card and stack to move
         * before tableauMoveRule checks the target.
         */
        private static TopCardReader 	   topCardReader = new TopCardReader();
        /**
         * One instance serves three rules: table to table, discard to table and pile to table.
         */
        private static TableauMoveRule	   tableauMoveRule = new TableauMoveRule();
        /**
         * The only mover for the "deal" rule; it moves the deck's top card to the waste.
         */
        private static PileMoveAction      dealAction = new PileMoveAction();
        /**
         * Handed to config as the win check; it also turns up tableau cards as a side effect.
         */
        private static CompletionCheck     completionCheck = new CompletionCheck();
        /**
         * Handed to config as the engine's stacking test for two cards.
         */
        private static CanStackCheck       canStackCheck = new CanStackCheck();
        /**
         * This and the next two fields together make up the "reset" rule that moves the waste back
         * onto an empty deck.
         */
        private static ResetCondition      resetCondition = new ResetCondition();
        private static ResetMoveRule       resetRule = new ResetMoveRule();
        private static RunMoveAction       resetAction = new RunMoveAction();
        /**
         * Passed into the Snapshot inside config, which is how the rules reach the redeal setting.
         */
        private static PatienceGameRules.DefaultPreferences preferences = new PatienceGameRules.DefaultPreferences();

        // # def moves

        private static Cards.Rule[] moves =

                new Cards.Rule[] {

                        new Cards.Rule ("table to pile",		new Cards.Range (TABLEAU_START, TABLEAU_END), new Cards.Range (TABLEAU_START, TABLEAU_END), new Cards.Range (FOUNDATION_START, FOUNDATION_END),	Cards.HelpKind.AUTO,		null, foundationRule, null),
                        new Cards.Rule ("discard to pile",		new Cards.Range (WASTE_PILE, WASTE_PILE), 	  new Cards.Range (WASTE_PILE, WASTE_PILE),        new Cards.Range (FOUNDATION_START, FOUNDATION_END), Cards.HelpKind.AUTO,		null, foundationRule, null),

                        new Cards.Rule ("table to table",		new Cards.Range (TABLEAU_START, TABLEAU_END), new Cards.Range (TABLEAU_START, TABLEAU_END), new Cards.Range (TABLEAU_START, TABLEAU_END),	Cards.HelpKind.HELPFUL, topCardReader, tableauMoveRule, null),
                        new Cards.Rule ("discard to table",		new Cards.Range (WASTE_PILE, WASTE_PILE), 	  new Cards.Range (WASTE_PILE, WASTE_PILE),        new Cards.Range (TABLEAU_START, TABLEAU_END), Cards.HelpKind.HELPFUL, null, tableauMoveRule, null),

                        new Cards.Rule ("deal",				new Cards.Range (DECK_PILE, DECK_PILE),  new Cards.Range (DECK_PILE, DECK_PILE),    new Cards.Range (WASTE_PILE, WASTE_PILE),   Cards.HelpKind.HELPFUL,		null, null, dealAction),
                        new Cards.Rule ("reset",				new Cards.Range (DECK_PILE, DECK_PILE),  new Cards.Range (WASTE_PILE, WASTE_PILE),    new Cards.Range (DECK_PILE, DECK_PILE),     Cards.HelpKind.HELPFUL, resetCondition, resetRule, resetAction),

                        new Cards.Rule ("pile to table",		new Cards.Range (FOUNDATION_START, FOUNDATION_END), new Cards.Range (FOUNDATION_START, FOUNDATION_END), new Cards.Range (TABLEAU_START, TABLEAU_END),	Cards.HelpKind.NO_HELP,	null, tableauMoveRule, null)

                };

        // # def preference source

        private static class DefaultPreferences extends GameRules.PreferenceSource {

                /**
                 * The engine asks this source for the pile limit setting; nothing is cached here.
                 */
                @Override
                public GameSettings.PileLimit getPreference() {
                        // The pile limit is read from TableView.optionsRegistry each time it is asked for,
                        // so it follows whichever table view is current at call time.
                        return TableView.optionsRegistry.getThievesRedeals ();
                }

        }

        // # def move helper

        private static class FoundationMoveRule extends Cards.Checker {

                /**
                 * Allows a card onto a foundation and never asks for a hint beyond PROGRESS_SOME.
                 * The same instance serves both the tableau and the waste rules.
                 */
                @Override
                public Cards.Progress check (int source, int target, int card, GameState.GameData data, Cards cards) {
                        // originY is the target's top card, the one the new card would rest on.
                        int targetCard = cards.getStack (target).originY;
                        // 255 marks an empty stack
                        if (targetCard == 255) {
                                // An empty foundation accepts only a rank 1 card; any other rank
                                // falls through to PROGRESS_CANT.
                                if (Cards.rankOf (cards.getCard (card).cardValue) == 1)
                                        return Cards.PROGRESS_SOME;
                        }
                        else if (cards.isSuitedAscending (targetCard, card))
                                return Cards.PROGRESS_SOME;

                        // Reached for a non-rank-1 card on an empty foundation, or when
                        // isSuitedAscending fails with the foundation's top passed first and the
                        // moved card second.
                        return Cards.PROGRESS_CANT;
                }

        }

        // # def move helper

        private static class TopCardReader extends Cards.Selector {

                /**
                 * Picks the source's top card, then lets findBottomAscending choose the card where
                 * the moved run starts. It returns true in every case, so this selector never
                 * blocks the rule.
                 */
                @Override
                public boolean select (int source, GameController.Slot card, GameController.Slot stack, Cards cards) {
                        card.value = cards.getStack (source).originY;
                        // The result is stored in the stack slot, so what the checker and mover
                        // receive as the card to move comes from findBottomAscending, not from the
                        // top card.
                        stack.value = cards.findBottomAscending (card.value);
                        return true;
                }

        }

        // # def move helper

        protected static class TableauMoveRule extends Cards.Checker {

                /**
                 * Judges a move onto a tableau pile and grades how useful it is. PROGRESS_CANT
                 * forbids the move, PROGRESS_NO_HINT allows it without suggesting it,
                 * PROGRESS_NONE marks a move that gains nothing, and PROGRESS_SOME marks a real
                 * gain.
                 */
                @Override
                public Cards.Progress check (int source, int target, int card, GameState.GameData data, Cards cards) {
                        // The target's top card; 255 here means the pile is empty.
                        int targetCard = cards.getStack (target).originY;

                        // 255 marks an empty stack or no card below
                        if (targetCard == 255) {
                                // Only a rank 13 card may go onto an empty tableau pile; any other
                                // rank ends at PROGRESS_CANT.
                                if (Cards.rankOf (cards.getCard (card).cardValue) == 13) {
                                        // Taking a card back from any of foundations 2 to 9 stays
                                        // legal but is never hinted, which matches the NO_HELP
                                        // kind of "pile to table".
                                        if (FOUNDATION_START <= source && source <= FOUNDATION_END)
                                                return Cards.PROGRESS_NO_HINT;
                                        // A row of 255 means nothing lies beneath the card, so it
                                        // already heads its own pile, and moving it to another
                                        // empty pile gains nothing. The waste is left out of this
                                        // test.
                                        if (source != WASTE_PILE && cards.getCard (card).row == 255)
                                                return Cards.PROGRESS_NO_HINT;
                                        // For example, a rank 13 card sitting on other cards in a
                                        // tableau pile scores SOME here, because moving it
                                        // uncovers the card beneath.
                                        return Cards.PROGRESS_SOME;
                                }
                        }
                        else if (cards.isAlternatingAscending (card, targetCard)) {
                                // Same rule as for empty targets: legal from a foundation, but
                                // never hinted.
                                if (FOUNDATION_START <= source && source <= FOUNDATION_END)
                                        return Cards.PROGRESS_NO_HINT;
                                // If the moved card already rests on a card that the same
                                // alternating test accepts, moving it only swaps one valid resting
                                // place for another, so it scores NONE. The waste is excluded
                                // because its cards are not judged by what lies under them.
                                if (source != WASTE_PILE && cards.isAlternatingAscending (card, cards.getCard (card).row))
                                        return Cards.PROGRESS_NONE;
                                // Reached from the waste, or from a tableau pile when the card
                                // beneath it does not already fit.
                                return Cards.PROGRESS_SOME;
                        }

                        // Reached for a non-13 card on an empty pile, or a card that fails
                        // isAlternatingAscending with the moved card passed first and the target's
                        // top second.
                        return Cards.PROGRESS_CANT;
                }

        }

        // # def move helper

        private static class PileMoveAction extends Cards.Mover {

                /**
                 * Ignores fromCard and always moves the source's top card, so one deal moves
                 * exactly one card.
                 */
                @Override
                public void doMove (int fromStack, int toStack, int fromCard, boolean wayFlag, GameState.GameData data, Cards cards) {
                        // The deck's top card; the "deal" rule gives this mover no selector or
                        // checker.
                        int topCard = cards.getStack (fromStack).originY;

                        // A face-up card goes through moveCard, and a face-down one goes through
                        // moveTopCard with its first flag set to true. The reset mover calls
                        // moveTopCard with that flag set to false.
                        if (cards.getCard (topCard).faceUp)
                                cards.moveCard (fromStack, topCard, toStack, cards.getStack (toStack).originY, wayFlag, true);
                        else
                                cards.moveTopCard (fromStack, topCard, toStack, cards.getStack (toStack).originY, true, wayFlag, true);
                }

        }

        // # def helpers

        private static class CompletionCheck extends GameRules.WinCheck {

                /**
                 * Doubles as a cleanup step: it turns up every face-down top card on the tableau
                 * before testing for a win, so each call can change the table.
                 */
                @Override
                public boolean isWon (boolean wayFlag, Cards cards) {
                        // Turn up any face-down top card on the tableau (255 marks an empty stack)
                        for (int stack = TABLEAU_BASE; stack <= TABLEAU_END; stack++) {
                                // Stacks 10 to 19 are scanned, which covers all ten tableau piles.
                                int top = cards.getStack (stack).originY;

                                // An empty pile (255) is skipped, since there is no card to read.
                                if (top != 255 && !cards.getCard (top).faceUp)
                                        cards.flipCard (stack, top, true, wayFlag, true);
                        }

                        // Covers all eight foundations, stacks 2 to 9; FOUNDATION_END is the last
                        // foundation index and is included.
                        for (int foundation = FOUNDATION_START; foundation <= FOUNDATION_END; foundation++) {
                                int top = cards.getStack (foundation).originY;
                                // A single empty foundation, or one topped by anything below rank
                                // 13, returns false at once. For example, seven finished
                                // foundations plus an empty one is not a win.
                                if (top == 255 || Cards.rankOf (cards.getCard (top).cardValue) != 13)
                                        return false;
                        }

                        // Reached only when all eight foundation tops have rank 13.
                        return true;
                }

        }

        // # def helpers

        private static class CanStackCheck extends GameRules.MoveValidator {

                /**
                 * Uses the same alternating test, in the same argument order, as TableauMoveRule
                 * applies to the moved card and the target's top.
                 */
                @Override
                public boolean isValid (int above, int below, Cards cards) {
                        // The card lying on top is passed first and the card under it second.
                        return cards.isAlternatingAscending (above, below);
                }

        }

        // # def helpers

        private static class ResetCondition extends Cards.Selector {

                /**
                 * Lets "reset" proceed only once the deck is used up. The waste's bottom card then
                 * goes to the mover as fromCard, so the whole waste is moved.
                 */
                @Override
                public boolean select (int source, GameController.Slot wayFlag, GameController.Slot nextLevel, Cards cards) {

                        // Only when the deck is empty (255)
                        if (cards.getStack (DECK_PILE).originY != 255)
                                return false;

                        // Both slots receive the bottom card (originX) of the source stack.
                        wayFlag.value = nextLevel.value = cards.getStack (source).originX;

                        // Reached only with an empty deck; any card left in the deck makes the
                        // reset unavailable.
                        return true;

                }

        }

        // # def helpers

        private static class ResetMoveRule extends Cards.Checker {

                /**
                 * The second check on "reset", run after ResetCondition.
                 */
                @Override
                public Cards.Progress check (int fromStack, int toStack, int card, GameState.GameData data, Cards cards) {
                        // With hasHints false the reset is refused outright, even when the deck is
                        // empty.
                        if (!cards.hasHints ())
                                return Cards.PROGRESS_CANT;

                        // Any other case is graded as real progress, so the reset counts as a
                        // HELPFUL move.
                        return Cards.PROGRESS_SOME;
                }

        }

        // # def helpers

        private static class RunMoveAction extends Cards.Mover {

                /**
                 * Moves cards one at a time from the source's top down to fromCard and then
                 * advances the level. It is used only by "reset", where fromCard is the waste's
                 * bottom card.
                 */
                @Override
                public void doMove (int fromStack, int toStack, int fromCard, boolean wayFlag, GameState.GameData data, Cards cards) {
                        // topCard is kept separately because bottomCard moves down the stack while
                        // topCard is still needed to unlock afterwards.
                        int bottomCard, topCard = cards.getStack (fromStack).originY;

                        // The stack is locked around the loop and unlocked with the same card
                        // afterwards, so each lock call pairs with exactly one unlock.
                        cards.lockStack (topCard, true);
                        // The walk starts at the top, and row links lead from each card to the one
                        // beneath it.
                        bottomCard = topCard;
                        for (;;) {
                                // Read the link to the next card before moving this one, because
                                // the move relinks the card onto the target and its old row
                                // value would be lost.
                                int nextCard = cards.getCard (bottomCard).row;
                                // The deck's top is read again on every pass because each move
                                // changes it. For example, with a three-card waste, the loop makes
                                // three moves and stops after moving fromCard.
                                cards.moveTopCard (fromStack, bottomCard, toStack, cards.getStack (toStack).originY, false, wayFlag, true);
                                // The loop stops only after fromCard itself has moved, so fromCard
                                // must lie in the source stack below or at the top.
                                if (bottomCard == fromCard)
                                        break;
                                else
                                        bottomCard = nextCard;
                        }
                        // Released with the same card it was locked with, even though that card
                        // has since left the source stack.
                        cards.unlockStack (topCard, true);

                        // Called once per completed reset, after every card has moved.
                        cards.nextLevel ();
                }

        }

        // # def entry point

        private static final int moveCount = moves.length;

        /**
         * The single value the rest of the program uses to play this game. PILE_LIMIT must equal
         * the length of piles (20), and moveCount is taken from moves.length, so adding a rule to
         * moves needs no other change here.
         */
        public static GameRules config =

                new GameRules

                        (
                                R.string.game_patience,

                                Cards.makeCard( 0,  0, 1),
                                Cards.makeCard( 0, 48, 13),

                                2,
                                PILE_LIMIT,

                                completionCheck,

                                null,
                                canStackCheck,
                                null,
                                null,

                                null,
                                null,

                                piles, moveCount, moves,

                                3,
                                1,
                                true,

                                R.string.NEWS_GAME_PATIENCE,
                                GameRules.Difficulty.MEDIUM,
                                GameRules.Difficulty.MEDIUM,
                                false,

                                R.string.pref_title_in_patience,
                                new Cards.Snapshot (9, 4, 0, 4, preferences),
                                GameRules.NO_INTS,
                                GameRules.NO_VARIANT

                        );

}
