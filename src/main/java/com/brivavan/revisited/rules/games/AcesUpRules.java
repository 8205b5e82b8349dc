/*
 * Builds the move table and GameRules object for the game whose title resource is acesup. Six
 * named moves each pair pile-index ranges with shared checker and mover instances. The moves use
 * pile 0 as the deal source, piles 1 to 8 and 9 to 32 as the two main bands, and pile 33 as the
 * only target of both ace moves. The table, its count, a completion object and a start-of-round
 * object all go into one static GameRules.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState;

public class AcesUpRules extends GameLayout {
    /**
     * Rule objects are static singletons shared between entries of moves: aceMover checks both
     * moves into pile 33, and pileMover with tablePileMover serve both moves into the 9 to 32
     * band.
     */
    private static AceFoundationRule aceMover = new AceFoundationRule();
    private static SequenceMoveCheck pileMover = new SequenceMoveCheck();
    private static MoveRule tablePileMover = new MoveRule();
    private static PileToAcesRule emptyTableMover = new PileToAcesRule();
    private static DealRule dealAction = new DealRule();
    private static CompletionRule sortAction = new CompletionRule();
    private static InitialDealRule collectAction = new InitialDealRule();
    /**
     * Each Rule has a label, three pile ranges, a help kind, then selector, checker and mover
     * slots, in the order ReserveFoundationRules fills them. The third range is the pile set where
     * cards land.
     */
    private static Cards.Rule[] moves = new Cards.Rule[]{
            new Cards.Rule(
                    "pile to aces",
                    new Cards.Range(9, 32),
                    new Cards.Range(9, 32),
                    new Cards.Range(33, 33),
                    Cards.HelpKind.AUTO,
                    null,
                    aceMover,
                    null
            ),
            new Cards.Rule(
                    "table to aces",
                    new Cards.Range(1, 8),
                    new Cards.Range(1, 8),
                    new Cards.Range(33, 33),
                    Cards.HelpKind.AUTO,
                    null,
                    aceMover,
                    null
            ),
            new Cards.Rule(
                    "pile to pile",
                    new Cards.Range(9, 32),
                    new Cards.Range(9, 32),
                    new Cards.Range(9, 32),
                    Cards.HelpKind.HELPFUL,
                    null,
                    pileMover,
                    tablePileMover
            ),
            new Cards.Rule(
                    "table to pile",
                    new Cards.Range(1, 8),
                    new Cards.Range(1, 8),
                    new Cards.Range(9, 32),
                    Cards.HelpKind.HELPFUL,
                    null,
                    pileMover,
                    tablePileMover
            ),
            new Cards.Rule(
                    "table to empty table",
                    new Cards.Range(1, 8),
                    new Cards.Range(1, 8),
                    new Cards.Range(1, 8),
                    Cards.HelpKind.HELPFUL,
                    null,
                    emptyTableMover,
                    null
            ),
            new Cards.Rule(
                    "deal",
                    new Cards.Range(0, 0),
                    new Cards.Range(0, 0),
                    new Cards.Range(1, 8),
                    Cards.HelpKind.HELPFUL,
                    null,
                    null,
                    dealAction
            )
    };
    /**
     * Taken from the array, so the count handed to GameRules always equals the number of rules and
     * adding a rule needs no other edit.
     */
    private static final int moveCount = moves.length;
    /**
     * Argument order matches ReserveFoundationRules. sortAction takes the slot where that class
     * passes its win check, and collectAction takes its start-of-round callback slot. The 34 sits
     * where that class passes its pile count of 11, and the moves here address piles 0 to 33.
     */
    public static GameRules ruleSet = new GameRules(
            R.string.acesup,
            Cards.makeCard(0, 0, 1),
            Cards.makeCard(0, 48, 13),
            2, 34, sortAction, collectAction, null, null,
            null, null, null, LAYOUTS, moveCount, moves, 0, 0, true,
            R.string.history_acesup,
            GameRules.Difficulty.MEDIUM,
            GameRules.Difficulty.MEDIUM,
            false,
            -1,
            Cards.Snapshot.EMPTY,
            new int[]{R.string.how_acesup},
            GameRules.NO_VARIANT
    );

    /**
     * Backs only the table to empty table move. It passes its first three arguments unchanged,
     * plus cards and a false flag, to checkMove, and ignores gameData.
     */
    private static class PileToAcesRule extends Cards.Checker {
        @Override
        public Cards.Progress check(int destination, int card, int startCard, GameState.GameData gameData, Cards cards) {
            return checkMove(destination, card, startCard, cards, false);
        }
    }
}
