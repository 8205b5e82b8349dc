/*
 * Holds one solitaire variant's rules as static objects, ending in the `gameConfig` `GameRules`
 * built from them. A static `sourcePile` links the handlers. `PileSelectAction` sets it from
 * `dealCard`, then `DealAction` passes it to `autoFinish` and `RedealRule` passes it to
 * `dealStockRound`. `SaveStateWriter` and `SaveStateReader` save and restore it, so a reloaded
 * game deals from the same pile. Because every field is static, all uses of this class share one
 * `sourcePile`.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.Board;
import game.state.GameState;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ClassicGame2 extends FoundationGameBase {
    private static final boolean ENABLED = true;
    /**
     * Starts at -1 until a deal sets it. It is the only state written to or read from a save.
     */
    private static int sourcePile = -1;
    private static EmptyTableauCheck pileSelector = new EmptyTableauCheck();
    private static DealAction dealHandler = new DealAction();
    private static AdjacentCardRule autoMoveHandler = new AdjacentCardRule();
    private static PileSelectAction pickupHandler = new PileSelectAction();
    private static SaveStateWriter saveHandler = new SaveStateWriter();
    private static SaveStateReader loadHandler = new SaveStateReader();
    private static PreferencesProvider preferenceProvider = new PreferencesProvider();
    private static FoundationTargetRule foundationRule = new FoundationTargetRule();
    private static FoundationMoveRule tableauRule = new FoundationMoveRule();
    private static OpenCardRule dealRule = new OpenCardRule();
    private static RedealRule dealCompletion = new RedealRule();
    /**
     * Tableau moves use piles 9–20 as sources, and foundation moves target piles 1–8. The deal
     * rule works only on pile 0 and runs `RedealRule` when it completes.
     */
    private static Cards.Rule[] moveTypes = new Cards.Rule[]{
            new Cards.Rule("tableau to foundation", new Cards.Range(9, 20), new Cards.Range(9, 20), new Cards.Range(1, 8), Cards.HelpKind.AUTO, null, foundationRule, null),
            new Cards.Rule("tableau to tableau", new Cards.Range(9, 20), new Cards.Range(9, 20), new Cards.Range(9, 20), Cards.HelpKind.HELPFUL, null, tableauRule, null),
            new Cards.Rule("deal", new Cards.Range(0, 0), new Cards.Range(0, 0), new Cards.Range(0, 0), Cards.HelpKind.HELPFUL, null, dealRule, dealCompletion)
    };
    /**
     * Taken from the array length so the count passed to `GameRules` always matches the table.
     */
    private static final int moveTypeCount = moveTypes.length;
    public static GameRules gameConfig = new GameRules

            (2131689626, Cards.makeCard(0, 0, 1), Cards.makeCard(0, 48, 13), 2, 22, pileSelector, dealHandler, autoMoveHandler, pickupHandler, null, saveHandler, loadHandler, piles, moveTypeCount, moveTypes, 1, 0, true, 2131689532, GameRules.Difficulty.MEDIUM, GameRules.Difficulty.MEDIUM, false, 2131689704, new Cards.Snapshot(6, 7, 6, 7, preferenceProvider), GameRules.NO_INTS, GameRules.NO_VARIANT);

    private static class DealAction extends GameRules.MoveCallback {
        private DealAction() {
        }

        @Override
        public void onMove(Cards cards, GameState.GameData gameData, Board.ScoreTable session) {
            // Uses whatever pile the most recent deal recorded; before any deal or load that is
            // still -1.
            autoFinish(cards, ClassicGame2.sourcePile, ENABLED);
        }
    }

    private static class PileSelectAction extends GameRules.DealAction {
        private PileSelectAction() {
        }

        @Override
        public void deal(Cards cards, GameState.GameData gameData, Board.ScoreTable session) {
            // Stores the pile chosen by `dealCard` so the later auto-finish and redeal callbacks
            // act on it.
            ClassicGame2.sourcePile = FoundationGameBase.dealCard(cards, gameData);
        }
    }

    private static class SaveStateWriter extends GameRules.StateWriter {
        private SaveStateWriter() {
        }

        @Override
        public void write(ObjectOutputStream out) throws IOException {
            // Stored as a short, so the pile index must fit that range; `SaveStateReader.read`
            // reads it back with the matching `readShortValue`.
            writeShortValue(out, ClassicGame2.sourcePile);
        }
    }

    private static class SaveStateReader extends GameRules.StateReader {
        private SaveStateReader() {
        }

        @Override
        public void read(ObjectInputStream in) throws IOException {
            sourcePile = readShortValue(in);
        }
    }

    private static class PreferencesProvider extends GameRules.PreferenceSource {
        private PreferencesProvider() {
        }

        @Override
        public GameSettings.PileLimit getPreference() {
            // Reads the redeal limit from the global options registry on each call, so a changed
            // preference applies without rebuilding `gameConfig`.
            return TableView.optionsRegistry.getCapricieuseRedeals();
        }
    }

    private static class FoundationTargetRule extends Cards.Checker {
        private FoundationTargetRule() {
        }

        @Override
        public Cards.Progress check(int fromPile, int toPile, int cardIndex, GameState.GameData state, Cards cards) {
            // Ignores the game state and delegates to the base class's `checkPileMove` with a
            // `false` flag.
            return checkPileMove(fromPile, toPile, cardIndex, cards, false);
        }
    }

    private static class RedealRule extends Cards.Mover {
        private RedealRule() {
        }

        @Override
        public void doMove(int fromPile, int toPile, int cardIndex, boolean playSounds, GameState.GameData state, Cards cards) {
            // The from, to and card arguments are ignored; each redeal runs a stock round from the
            // recorded `sourcePile`.
            dealStockRound(playSounds, cards, ClassicGame2.sourcePile, ENABLED);
        }
    }
}
