/*
 * Configures a thirteen-pile game whose move table uses literal pile indices and plugs in shared
 * CommonGameRules objects plus three local helpers. PileMoveChecker grades whether a card may join
 * a table stack. SourceCardResolver picks the card for the deal from index 0, reaching deeper when
 * the Vegas cards-dealt setting is THREE. EmptyStockChecker gates reset on state.hasHints(). The
 * static rule objects are shared across rules, and gameConfig packs the table, its length and a
 * Snapshot holding DrawModeProvider into one GameRules.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.GameController;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState;

public class PileMoveRules extends CommonGameRules {
    private static CommonGameRules.TableauDropCheck pileRule = new CommonGameRules.TableauDropCheck();
    private static CommonGameRules.SingleCardTargetRule tableRule = new CommonGameRules.SingleCardTargetRule();
    private static PileMoveChecker tableToTableRule = new PileMoveChecker();
    private static SourceCardResolver dealResolver = new SourceCardResolver();
    private static CommonGameRules.ConditionalRunMove dealHandler = new CommonGameRules.ConditionalRunMove();
    private static CommonGameRules.KingsCompleteCheck drawModeHandler = new CommonGameRules.KingsCompleteCheck();
    private static DrawModeProvider drawModeProvider = new DrawModeProvider();
    private static CommonGameRules.FoundationAcceptRule resetResolver = new CommonGameRules.FoundationAcceptRule();
    private static EmptyStockChecker resetChecker = new EmptyStockChecker();
    private static CommonGameRules.RunMove resetHandler = new CommonGameRules.RunMove();
    /**
     * Indices here are literal: 0 is the deal source, 1 the discard, 2..5 the piles and 6..12 the
     * table, so a layout change means editing every range by hand. pileRule gates both moves onto
     * 2..5, while tableToTableRule gates every move onto 6..12, including the NO_HELP
     * pile-to-table move.
     */
    private static Cards.Rule[] ruleTable = new Cards.Rule[] {
            new Cards.Rule("table to pile", new Cards.Range(6, 12), new Cards.Range(6, 12), new Cards.Range(2, 5), Cards.HelpKind.AUTO, null, pileRule, null),
            new Cards.Rule("discard to pile", new Cards.Range(1, 1), new Cards.Range(1, 1), new Cards.Range(2, 5), Cards.HelpKind.AUTO, null, pileRule, null),
            new Cards.Rule("table to table", new Cards.Range(6, 12), new Cards.Range(6, 12), new Cards.Range(6, 12), Cards.HelpKind.HELPFUL, tableRule, tableToTableRule, null),
            new Cards.Rule("discard to table", new Cards.Range(1, 1), new Cards.Range(1, 1), new Cards.Range(6, 12), Cards.HelpKind.HELPFUL, null, tableToTableRule, null),
            new Cards.Rule("deal", new Cards.Range(0, 0), new Cards.Range(0, 0), new Cards.Range(1, 1), Cards.HelpKind.HELPFUL, dealResolver, null, dealHandler),
            new Cards.Rule("reset", new Cards.Range(0, 0), new Cards.Range(1, 1), new Cards.Range(0, 0), Cards.HelpKind.HELPFUL, resetResolver, resetChecker, resetHandler),
            new Cards.Rule("pile to table", new Cards.Range(2, 5), new Cards.Range(2, 5), new Cards.Range(6, 12), Cards.HelpKind.NO_HELP, null, tableToTableRule, null)
    };
    /**
     * Derived from the array length so gameConfig always gets a count matching ruleTable.
     */
    private static final int ruleCount = ruleTable.length;
    /**
     * The 13 matches indices 0..12 in ruleTable, and CommonGameRules.layouts sits where
     * FoundationTableauRules passes its own pileSpecs.
     */
    public static GameRules gameConfig = new GameRules(2131689670, Cards.makeCard(0, 0, 1), Cards.makeCard(0, 48, 13), 1, 13, drawModeHandler, null, null, null, null, null, null, CommonGameRules.layouts, ruleCount, ruleTable, 1, 1, true, 2131689575, GameRules.Difficulty.MEDIUM, GameRules.Difficulty.EASY, false, 2131689846, new Cards.Snapshot(4, 0, 2, 0, drawModeProvider), GameRules.NO_INTS, GameRules.NO_VARIANT);

    /**
     * Returns KING unconditionally, so PileMoveChecker's empty branch accepts only a dst card of
     * rank 13.
     */
    protected static GameSettings.KingMoveRule kingSetting() {
        return GameSettings.KingMoveRule.KING;
    }

    protected static class PileMoveChecker extends Cards.Checker {

        /**
         * Looks up the stack for src and the card for dst, and refuses at once if that card is
         * face down. Legal placements are then graded on n: 2..5 (the pile range of ruleTable)
         * yields NO_HINT, 1 (the discard range) yields SOME, and other values yield SOME or a
         * weaker grade depending on the dst card's row link.
         */
        @Override
        public Cards.Progress check(int n, int src, int dst, GameState.GameData data, Cards state) {
            GameState.PileState src1 = state.getStack(src);
            if (!state.getCard(dst).faceUp) return Cards.PROGRESS_CANT;
            int next = src1.originY;
            Cards.Progress result;
            // 0xff marks an empty pile or no card below
            if (next == 0xff) {
                GameSettings.KingMoveRule setting = PileMoveRules.kingSetting();
                if (setting == GameSettings.KingMoveRule.ANY
                    || (setting == GameSettings.KingMoveRule.KING && (Cards.rankOf(state.getCard(dst).cardValue) == 13)))
                {
                    // Example: n 1 with a rank-13 dst card gives SOME; n 8 with a rank-13 dst card
                    // whose row is 0xff gives NO_HINT.
                    if (2 <= n && n <= 5)
                        result = Cards.PROGRESS_NO_HINT;
                    else if ((n == 1) || (state.getCard(dst).row != 0xff))
                        result = Cards.PROGRESS_SOME;
                    else
                        result = Cards.PROGRESS_NO_HINT;
                } else
                    result = Cards.PROGRESS_CANT;
            } else if (state.isAlternatingAscending(dst, next)) {
                // For n outside 1..5, NONE is returned when dst also forms an alternating
                // ascending pair with the card its row links to, otherwise SOME; n 1 always gets
                // SOME here.
                if (2 <= n && n <= 5)
                    result = Cards.PROGRESS_NO_HINT;
                else if (n != 1 && state.isAlternatingAscending(dst, state.getCard(dst).row))
                    result = Cards.PROGRESS_NONE;
                else
                    result = Cards.PROGRESS_SOME;
            } else
                result = Cards.PROGRESS_CANT;
            return result;
        }
    }

    private static class SourceCardResolver extends Cards.Selector {

        /**
         * Starts at the originY of srcPile's stack and writes the chosen index into both slots,
         * always returning true.
         */
        @Override
        public boolean select(int srcPile, GameController.Slot dst0, GameController.Slot dst1, Cards state) {
            int src = state.getStack(srcPile).originY;
            // in draw-three mode, step down up to two more cards
            if (TableView.optionsRegistry.getVegasCardsDealt() == GameSettings.RedealCount.THREE) {
                // Follows row links at most two steps, stopping early at 0xff. Example: links a to
                // b to c to d give c, while a to b then 0xff gives b.
                for (int i = 0; i < 2; i++) {
                    int next = state.getCard(src).row;
                    if (next == 0xff) break;
                    src = next;
                }
            }
            dst0.value = src;
            dst1.value = src;
            return true;
        }
    }

    private static class DrawModeProvider extends GameRules.PreferenceSource {
        /**
         * Supplies the Vegas redeal limit, read on each call, to the Snapshot built in gameConfig.
         */
        @Override
        public GameSettings.PileLimit getPreference() {
            return TableView.optionsRegistry.getVegasRedeals();
        }
    }

    private static class EmptyStockChecker extends Cards.Checker {

        /**
         * Ignores all its arguments: the reset rule gets SOME only while state.hasHints() is true,
         * and CANT otherwise.
         */
        @Override
        public Cards.Progress check(int n, int src, int dst, GameState.GameData data, Cards state) {
            return state.hasHints()? Cards.PROGRESS_SOME: Cards.PROGRESS_CANT;
        }
    }
}
