/*
 * Configures a game on eleven piles built with the SolitaireRules2 factories and fills GameRules
 * with that class's shared checkers, movers and state hooks. Cards reach foundations 6 to 9 from
 * dealt piles 2 to 5 or from waste pile 1, checked by tableauMoveRule. The deal move lands on the
 * waste through peekDealRule and runMoveAction. The reset move is checked by emptyStockRule,
 * picked by sourceSelector and carried out by moveRunDownAction, which also advances the level.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameOptionsRegistry;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;

public class ReserveFoundationRules extends SolitaireRules2 {
    private static final int PILE_DEPTH = 4;
    /**
     * Array position is the pile number the move ranges use: 0 deck, 1 waste, 2 to 5 dealt piles
     * of four cards, 6 to 9 foundations, 10 a stock pile. Only pile 6 gets 1 as its initialCard,
     * while 7 to 9 get 0.
     */
    protected static Cards.StackSpec[] piles = new Cards.StackSpec[]{
            newDeckPile(7, 0),
            newWastePile(7, 1),
            newDealPile(0, 0, 4),
            newDealPile(0, 1, 4),
            newDealPile(0, 2, 4),
            newDealPile(0, 3, 4),
            newFoundationPile(2, 0, 1),
            newFoundationPile(2, 1, 0),
            newFoundationPile(2, 2, 0),
            newFoundationPile(2, 3, 0),
            newStockPile(7, 3)
    };
    /**
     * Passed into the Snapshot below, so the peek-redeal limit reaches the rules through
     * PileLimitPreference.
     */
    private static PileLimitPreference settingsProvider = new PileLimitPreference();
    /**
     * When PEEK_CARDS_DEALT reports THREE, the deal picks the card up to two links below the deck
     * top rather than the top itself.
     */
    private static PeekCardSelector peekDealRule = new PeekCardSelector(
            GameOptionsRegistry.OptionKey.PEEK_CARDS_DEALT);
    /**
     * Both foundation moves are AUTO and share tableauMoveRule, while deal and reset are HELPFUL.
     * Only reset fills all three of the selector, checker and mover slots.
     */
    protected static Cards.Rule[] moves = new Cards.Rule[]{
            new Cards.Rule(
                    "reserve to foundation",
                    new Cards.Range(2, 5),
                    new Cards.Range(2, 5),
                    new Cards.Range(6, 9),
                    Cards.HelpKind.AUTO,
                    null,
                    tableauMoveRule,
                    null
            ),
            new Cards.Rule(
                    "waste to foundation",
                    new Cards.Range(1, 1),
                    new Cards.Range(1, 1),
                    new Cards.Range(6, 9),
                    Cards.HelpKind.AUTO,
                    null,
                    tableauMoveRule,
                    null
            ),
            new Cards.Rule(
                    "deal",
                    new Cards.Range(0, 0),
                    new Cards.Range(0, 0),
                    new Cards.Range(1, 1),
                    Cards.HelpKind.HELPFUL,
                    peekDealRule,
                    null,
                    runMoveAction
            ),
            new Cards.Rule(
                    "reset",
                    new Cards.Range(0, 0),
                    new Cards.Range(1, 1),
                    new Cards.Range(0, 0),
                    Cards.HelpKind.HELPFUL,
                    sourceSelector,
                    emptyStockRule,
                    moveRunDownAction
            )
    };
    /**
     * Taken from the array, so GameRules gets the real rule count.
     */
    protected static final int moveCount = moves.length;
    /**
     * The 11 equals piles.length. completionCheck, initRoundAction and the save and load hooks all
     * work on the static startRank in SolitaireRules2, so they act as one set here.
     */
    public static GameRules ruleSet = new GameRules(
            R.string.reserve_foundation,
            Cards.makeCard(0, 0, 1),
            Cards.makeCard(0, 48, 13),
            1, 11,
            completionCheck,
            initRoundAction,
            sameRankMatcher,
            null, null, saveStateWriter, loadStateReader,
            piles, moveCount, moves, 0, 0, true,
            R.string.slide4,
            GameRules.Difficulty.HARD,
            GameRules.Difficulty.MEDIUM,
            false,
            R.string.history_solitaire25,
            new Cards.Snapshot(7, 2, 0, 2, settingsProvider),
            GameRules.NO_INTS,
            GameRules.NO_VARIANT
    );

    /**
     * Reads the limit from TableView.optionsRegistry on every call with no caching, so a changed
     * setting is seen on the next read.
     */
    private static class PileLimitPreference extends GameRules.PreferenceSource {
        @Override
        public GameSettings.PileLimit getPreference() {
            return TableView.optionsRegistry.getPeekRedeals();
        }
    }
}
