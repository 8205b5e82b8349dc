/*
 * Selects which of 57 registered solitaire rule sets is played and deals hands for it. It also
 * turns menu item ids into actions on the shared GameState data. A hand starts in a fixed order:
 * setNextGame stores an index, startNewHand copies it into currentGame, takes a seed (queued by
 * setNextSeed or picked by pickSeed), marks the hand in progress and calls layoutTable to deal.
 * Most commands are posted through a Handler with a 100 ms delay, so they run after
 * handleMenuAction has returned. The TableView statics supply the rules engine, view, settings and
 * drawing helper.
 */
package com.brivavan.revisited;

import game.state.FlagSet;
import game.state.GameState;
import game.state.PersistenceManager;
import game.state.Board;
import game.state.UndoHistory;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.brivavan.revisited.menus.EditMenuActivity;
import com.brivavan.revisited.menus.MenuHelper;
import com.brivavan.revisited.preferences.GameOptionsActivity;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.rules.games.AcesUpGame;
import com.brivavan.revisited.rules.games.AcesUpRules;
import com.brivavan.revisited.rules.games.AlgerianRules;
import com.brivavan.revisited.rules.games.CardGameRules;
import com.brivavan.revisited.rules.games.CasketGame;
import com.brivavan.revisited.rules.games.ClassicGame;
import com.brivavan.revisited.rules.games.ClassicGame2;
import com.brivavan.revisited.rules.games.FoundationTableauRules;
import com.brivavan.revisited.rules.games.FreeCellGame;
import com.brivavan.revisited.rules.games.FreeCellGame2;
import com.brivavan.revisited.rules.games.FreeCellRules;
import com.brivavan.revisited.rules.games.FreeCellRules2;
import com.brivavan.revisited.rules.games.FreecellRules;
import com.brivavan.revisited.rules.games.FrogRules;
import com.brivavan.revisited.rules.games.GameConfig;
import com.brivavan.revisited.rules.games.GameLayouts;
import com.brivavan.revisited.rules.games.HintedGame;
import com.brivavan.revisited.rules.games.KingFillGame;
import com.brivavan.revisited.rules.games.KlondikeGame;
import com.brivavan.revisited.rules.games.KlondikeRules;
import com.brivavan.revisited.rules.games.KlondikeRules2;
import com.brivavan.revisited.rules.games.KlondikeRules3;
import com.brivavan.revisited.rules.games.KlondikeRules4;
import com.brivavan.revisited.rules.games.KlondikeRules5;
import com.brivavan.revisited.rules.games.LaBelleLucieRules;
import com.brivavan.revisited.rules.games.NapoleonGame;
import com.brivavan.revisited.rules.games.PairDiscardGameRules;
import com.brivavan.revisited.rules.games.PairSumGame;
import com.brivavan.revisited.rules.games.PatienceGameRules;
import com.brivavan.revisited.rules.games.PatienceLayoutRules;
import com.brivavan.revisited.rules.games.PatienceRules;
import com.brivavan.revisited.rules.games.PileMoveRules;
import com.brivavan.revisited.rules.games.PileStackRules;
import com.brivavan.revisited.rules.games.PyramidGameRules;
import com.brivavan.revisited.rules.games.PyramidRules;
import com.brivavan.revisited.rules.games.PyramidRules2;
import com.brivavan.revisited.rules.games.ReserveFoundationRules;
import com.brivavan.revisited.rules.games.ReserveGame;
import com.brivavan.revisited.rules.games.ReserveGame2;
import com.brivavan.revisited.rules.games.ReserveGameRules;
import com.brivavan.revisited.rules.games.StockRules;
import com.brivavan.revisited.rules.games.SevenColumnRules;
import com.brivavan.revisited.rules.games.SolitaireGame;
import com.brivavan.revisited.rules.games.SolitaireRules;
import com.brivavan.revisited.rules.games.SolitaireRules3;
import com.brivavan.revisited.rules.games.BasicTableRules;
import com.brivavan.revisited.rules.games.StockWasteGame;
import com.brivavan.revisited.rules.games.StorehouseGame;
import com.brivavan.revisited.rules.games.TenColumnGame;
import com.brivavan.revisited.rules.games.TenColumnRules;
import com.brivavan.revisited.rules.games.TableauFoundationRules;
import com.brivavan.revisited.rules.games.CascadeRules;
import com.brivavan.revisited.rules.games.TwelvePileGame;
import com.brivavan.revisited.rules.games.WasteGameRules;
import com.brivavan.revisited.util.StringResolver;

import java.util.Random;

/**
 * Owns the per-hand state, the table of registered games and the score and undo objects, and
 * routes menu commands. Throughout, gameState.inProgress tells whether a hand is in progress: every
 * action that needs a hand checks it and otherwise shows the no-game message.
 */
public class GameController {
    /**
     * Menu ids at or above this value pick a game rather than a command; the game index is the id
     * minus this offset, so id 105 opens game 5.
     */
    public static final int ACTION_OFFSET = 100;
    /**
     * Number of registered games. startNewHand compares currentGame against it before counting the
     * previous hand as played.
     */
    public static final int GAME_COUNT = 57;
    /**
     * Null until setGameState or startNewGame assigns it. Almost every method reads it, so that
     * must happen before any of them runs.
     */
    private GameState.GameData gameState;

    /**
     * Sized by a literal that matches GAME_COUNT; registerAllGames fills indices 0 to 56.
     */
    private GameRules[] games = new GameRules[57];
    /**
     * Set by setScores or created by startNewGame. startNewHand records a played hand on it.
     */
    private Board.ScoreTable scoreKeeper;
    /**
     * True only between setNextSeed and the next startNewHand. While it is set, startNewHand keeps
     * the queued seed and skips pickSeed.
     */
    private boolean seedPending = false;
    /**
     * Replaced by a new empty history each time startNewGame runs. UNDO_LAST_MOVE reads it.
     */
    private UndoHistory undoHistory = null;

    /**
     * Game settings flags
     */
    private FlagSet settings = new FlagSet();

    /**
     * A mutable int holder whose only state is the public value field given to the constructor.
     */
    public static class Slot {

        public Slot(int spare) {
            value = spare;
        }

        public int value;
    }

    /**
     * Set by onStartApplication when no hand is in progress after restore. Cleared as soon as
     * startNewHand runs, and read through isAwaitingStart.
     */
    private boolean awaitingStart = false;

    /**
     * Registration runs here, so the games table is full before any hand is dealt. gameState stays
     * null until it is set separately.
     */
    public GameController() {
        registerAllGames();
    }

    /**
     * Recomputes the stack positions for the current rules and resets the drawing layout. Without
     * a hand in progress it only shows the no-game message.
     */
    private void applyLeftHanded(boolean leftHanded) {

        GameState.GameData storage = gameState;
        if (storage.inProgress) {
            GameRules rules = games[gameState.currentGame];
            TableView.rulesEngine.setStackPositions(rules, leftHanded);
            TableView.drawPrep.resetLayout();
        } else {
            TableView.currentView.showUserMessage(TableView.UserMessage.TELL_USER_CANT_DO_THAT_AS_NO_GAME_IN_PROGRESS);
        }
    }

    /**
     * Stores the definition at the given slot and writes the slot number back into the
     * definition's selectedPile field. A null definition is stored but gets no index written back.
     */
    private void registerGame(int pileIndex, GameRules defn) {
        games[pileIndex] = defn;
        if (defn != null) {
            defn.selectedPile = pileIndex;
        }
    }

    /**
     * The order of these calls fixes each game's index, which currentGame, nextGame and menu ids
     * (100 + index) all refer to. Reordering or inserting changes which game an index opens. A
     * 58th call overruns the 57-slot array.
     */
    private void registerAllGames() {
        // Starts at 0 and is pre-incremented on each later call, so the 57 calls fill indices 0 to
        // 56 in order.
        int pileIndex = 0;

        // Index 0 is the game pickSeed treats specially: it reads the Klondike odds and deal-count
        // options only when currentGame is 0.
        registerGame(pileIndex, KlondikeGame.spec);
        registerGame(++pileIndex, GameConfig.settings);

        registerGame(++pileIndex, CardGameRules.gameDefinition);
        registerGame(++pileIndex, FreeCellRules2.game);

        registerGame(++pileIndex, TenColumnRules.patienceGame);
        registerGame(++pileIndex, FreecellRules.game);

        registerGame(++pileIndex, PairDiscardGameRules.gameDefinition);

        registerGame(++pileIndex, WasteGameRules.game);

        registerGame(++pileIndex, KingFillGame.CONFIG);
        registerGame(++pileIndex, new PatienceLayoutRules().gameConfig);

        registerGame(++pileIndex, SevenColumnRules.sevenColumnGame);
        registerGame(++pileIndex, KlondikeRules4.gameConfig);

        registerGame(++pileIndex, FoundationTableauRules.gameConfig);
        registerGame(++pileIndex, PileMoveRules.gameConfig);

        registerGame(++pileIndex, SolitaireRules3.classicVariant);
        registerGame(++pileIndex, FreeCellRules.game);

        registerGame(++pileIndex, TenColumnRules.easyGame);
        registerGame(++pileIndex, PatienceRules.gameConfig);

        registerGame(++pileIndex, AcesUpRules.ruleSet);
        registerGame(++pileIndex, FreeCellGame2.game);

        registerGame(++pileIndex, StockRules.rules);
        registerGame(++pileIndex, KlondikeRules.gameConfig);

        registerGame(++pileIndex, PileStackRules.game);
        registerGame(++pileIndex, new ClassicGame().settings);

        registerGame(++pileIndex, PyramidGameRules.GAME_DEFINITION);
        registerGame(++pileIndex, PairSumGame.CONFIG);
        registerGame(++pileIndex, new BasicTableRules().gameRules);

        registerGame(++pileIndex, TenColumnRules.hardGame);
        registerGame(++pileIndex, SolitaireRules3.interleavedVariant);
        registerGame(++pileIndex, PatienceGameRules.config);

        registerGame(++pileIndex, TwelvePileGame.game);
        registerGame(++pileIndex,CascadeRules.gameRules);

        registerGame(++pileIndex, FrogRules.gameConfig);
        registerGame(++pileIndex, TenColumnGame.definition);
        registerGame(++pileIndex, TableauFoundationRules.gameConfig);
        registerGame(++pileIndex, ReserveGame.gameConfig);

        registerGame(++pileIndex, ReserveFoundationRules.ruleSet);
        registerGame(++pileIndex, LaBelleLucieRules.game);

        registerGame(++pileIndex, PyramidRules.game);
        registerGame(++pileIndex, StorehouseGame.gameRules);

        registerGame(++pileIndex, KlondikeRules3.game);
        registerGame(++pileIndex, KlondikeRules2.settings);

        registerGame(++pileIndex, ReserveGameRules.gameConfig);
        registerGame(++pileIndex, SolitaireRules.game);

        registerGame(++pileIndex, FreeCellGame.spec);
        registerGame(++pileIndex,AlgerianRules.game);

        registerGame(++pileIndex, PyramidRules2.pyramidGame);
        registerGame(++pileIndex, AcesUpGame.game);

        registerGame(++pileIndex, CasketGame.definition);
        registerGame(++pileIndex, ClassicGame2.gameConfig);

        registerGame(++pileIndex, NapoleonGame.gameConfig);
        registerGame(++pileIndex, new SolitaireGame().settings);

        registerGame(++pileIndex, StockWasteGame.gameDefinition);
        registerGame(++pileIndex, KlondikeRules5.gameRules);

        registerGame(++pileIndex, GameLayouts.game);
        registerGame(++pileIndex, new HintedGame().gameConfig);
        registerGame(++pileIndex, new ReserveGame2().gameRules);
    }

    /**
     * nextGame is set to the current index so startNewHand keeps the same game. seedPending is
     * cleared so a fresh seed is always picked rather than reusing one queued by setNextSeed.
     */
    private void reseedAndRestart() {

        GameState.GameData storage = gameState;
        if (storage.inProgress) {
            // Reads the state through the shared controller on TableView, not through this
            // instance's own field.
            GameState.GameData state = TableView.gameManager.getGameState();
            setNextGame(state.currentGame);
            seedPending = false;
            startNewHand();
        }
    }

    /**
     * Tries to restore the saved game; if there is none, resets the state for a new game.
     */
    private boolean restoreSavedGame() {

        Log.d("PatienceRevisited", "patience.restoreFromSavedGame");
        // With touch input, the restore counts as failed only when validateState returns non-null.
        // Without touch input, the state is reset instead.
        boolean hasTouchInput = TableView.currentView.hasTouchInput();
        boolean restored = true;
        if (hasTouchInput) {
            if (TableView.rulesEngine.validateState() != null) {
                restored = false;
            }
        }

        // isStateLoaded is passed to startNewGame as canUndo, which decides whether the existing
        // score table is kept.
        boolean canUndo = PersistenceManager.isStateLoaded();
        if (!hasTouchInput) {
            startNewGame(canUndo);
        }

        return restored;
    }

    /**
     * Chooses the seed for a new hand. With some probability it takes a stored deal from the app's
     * assets; otherwise it uses the rules engine's random source.
     */
    private void pickSeed() {
        // Any game other than index 0 keeps NORMAL. NORMAL matches no case of the switch below, so
        // those games always get a random seed.
        GameSettings.AutoMoveMode mode = GameSettings.AutoMoveMode.NORMAL;
        int cutoff = 100;
        // The cutoff depends on the deal count: 39 for one card and 14 for three; other counts
        // keep 100.
        if (gameState.currentGame == 0) {
            mode = TableView.optionsRegistry.getKlondikeChanceToWin();
            GameSettings.RedealCount count = TableView.optionsRegistry.getKlondikeCardsDealt();
            if (count == GameSettings.RedealCount.ONE) {
                cutoff = 39;
            } else if (count == GameSettings.RedealCount.THREE) {
                cutoff = 14;
            }
        }

        // ALWAYS always uses a stored deal. SOMETIMES draws a number from 0 to 99 and compares it
        // with the threshold.
        boolean selected = false;
        switch (mode) {
            case ALWAYS:
                selected = true;
                break;

            case SOMETIMES: {
                // Half of what remains above the cutoff: a cutoff of 39 gives (100-39)*0.5 = 30,
                // about a 30% chance; 14 gives 43, about 43%; 100 gives 0, never.
                int threshold = (int) ((100 - cutoff) * .5f);
                int current = (int) (new Random().nextFloat() * 100);
                selected = current < threshold;
            }
        }

        // A stored deal is looked up by the game's resolved title, the current rule set and the
        // deal count.
        long seed = 0;
        if (selected) {
            StringResolver resolver = new StringResolver(TableView.currentView.getContext());
            GameRules game = TableView.gameManager.getCurrentGame();
            String title = game.getTitle(resolver);

            GameSettings.RedealCount count = TableView.optionsRegistry.getKlondikeCardsDealt();
            seed = PersistenceManager.loadGameSeedFromAssets(title, TableView.settings.getRuleSet(), count,  TableView.currentView.getContext());
            // A result of -1 means no stored deal was found, so the seed falls back to a random
            // one.
            if (seed == -1) seed = TableView.rulesEngine.randomLong();
        } else {
            seed = TableView.rulesEngine.randomLong();
        }

        setSeed(seed);
    }

    /**
     * Runs every available automatic move for the current game when autoMove is true. When false
     * it does nothing.
     */
    private void applyAutoPlay(boolean autoMove) {
        if (autoMove) {
            Cards engine = TableView.rulesEngine;
            GameRules rules = games[gameState.currentGame];
            engine.autoMoveAll(rules, gameState);
        }
    }

    private void setSeed(long seed) {
        gameState.seed = seed;
    }

    public void setNextGame(int game) {
        gameState.nextGame = game;
    }

    public void setScores(Board.ScoreTable scoreboard) {
        scoreKeeper = scoreboard;
    }

    public void setUndoHistory(UndoHistory undoables) {
        this.undoHistory = undoables;
    }

    /**
     * Restores or resets the state at launch. After that, a hand still in progress is dealt again
     * only if the restore was reported as failed.
     */
    public void onStartApplication() {

        Log.d("PatienceRevisited", "Patience.StartApplication");
        boolean recalled = restoreSavedGame();
        boolean inProgress = gameState.inProgress;
        if (inProgress) {
            if (!recalled) {
                layoutTable();
            }
        } else {
            // No hand is in progress, so the flag is raised for callers of isAwaitingStart until
            // startNewHand runs.
            awaitingStart = true;
        }
    }

    /**
     * Precondition: nextGame already holds a valid index from 0 to 56. It is copied into
     * currentGame and used to index the games table with no range check.
     */
    public void startNewHand() {

        awaitingStart = false;
        GameState.GameData storage = gameState;
        // The hand being replaced counts as played only if it was in progress, had autoPlay set
        // and had a valid game index.
        if ((storage.currentGame < GAME_COUNT) && storage.inProgress && storage.autoPlay) {
            scoreKeeper.recordPlayed();
            TableView.drawPrep.updateStatusText();
        }

        // nextGame carries the chosen game index into currentGame. Callers set it through
        // setNextGame first.
        setCurrentGame(gameState.nextGame);
        storage = gameState;
        // Asks the newly chosen rules for their variation value, read after currentGame has
        // changed.
        storage.currentVariation = games[storage.currentGame].getPlayers();

        // A seed queued by setNextSeed is used once and then cleared; otherwise a new one is
        // picked.
        if (seedPending) {
            seedPending = false;
        } else {
            pickSeed();
        }
        storage = gameState;
        // The hand must be marked in progress before layoutTable, which deals only when inProgress
        // is true.
        storage.inProgress = true;
        layoutTable();
    }

    /**
     * When confirmation is required it only opens the stats dialog and returns. No hand is started
     * here in that case.
     */
    public void confirmNewHand() {

        if (TableView.settings.shouldConfirmNewHand()) {
            TableView.currentView.showStatsDialog();
            return;
        }
        GameController controller = TableView.gameManager;
        // Passes the current index through nextGame so the new hand uses the same game.
        controller.setNextGame(controller.getGameState().currentGame);
        startNewHand();
    }

    public void onTableResized(int width, int height) {
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this controller, so
     * construction must happen on a thread that has one.
     */
    final Handler handler = new Handler();
    /**
     * Each Runnable wraps one menu action so handleMenuAction can post it with a delay instead of
     * running it during menu handling.
     */
    final Runnable confirmNewHandAction = new Runnable() {
        @Override
        public void run() {
            confirmNewHand();
        }
    };

    final Runnable restartWithPromptAction = new Runnable() {
        @Override
        public void run() {
            restartWithPrompt();
        }
    };

    /**
     * Deals the current game again without touching the seed.
     */
    final Runnable restartHandAction = new Runnable() {
        @Override
        public void run() {

            if (gameState.inProgress) {
                layoutTable();
            } else {
                TableView.currentView.showUserMessage(TableView.UserMessage.TELL_USER_CANT_DO_THAT_AS_NO_GAME_IN_PROGRESS);
            }
        }
    };

    /**
     * Keeps the same game but clears any queued seed, so startNewHand picks a new one.
     */
    final Runnable reseedRestartAction = new Runnable() {
        @Override
        public void run() {

            if (gameState.inProgress) {
                reseedAndRestart();
            } else {
                TableView.currentView.showUserMessage(TableView.UserMessage.TELL_USER_CANT_DO_THAT_AS_NO_GAME_IN_PROGRESS);
            }
        }
    };

    final Runnable startHandAction = new Runnable() {
        @Override
        public void run() {
            startNewHand();
        }
    };

    /**
     * Returns false only for a command that no case handles. Every path, including game selection,
     * ends by flushing pending drawing updates and deferring a refresh.
     */
    public boolean handleMenuAction(Activity activity, int itemId) {

        boolean retVal = true;
        boolean autoPlay = false;
        // Any id at or above the offset selects a game: for example 112 sets nextGame to 12 and
        // posts startNewHand 100 ms later.
        if (itemId >= ACTION_OFFSET) {

            setNextGame(itemId - ACTION_OFFSET);
            handler.postDelayed(startHandAction, 100);
        } else {

            // Ids below the offset are MenuCommand ordinals. An id outside the enum's ordinal
            // range makes the array access throw.
            PatienceRevisited.MenuCommand which = PatienceRevisited.MenuCommand.values()[itemId];
            boolean doAutoPlay = TableView.settings.isAlwaysAutoPlay();
            // Records whether a hand was in progress before the command. For game-selection ids it
            // stays false when passed to deferRefresh.
            autoPlay = gameState.inProgress;

            switch (which) {

                case UNDO_LAST_MOVE:
                    if (gameState.inProgress) {
                        // undo returns false when there is nothing left to undo, which brings up
                        // the no-undo message.
                        if (!undoHistory.undo()) {
                            TableView.currentView.showUserMessage(TableView.UserMessage.TELL_USER_NO_UNDO_LEFT);
                        }
                    } else {
                        TableView.currentView.showUserMessage(TableView.UserMessage.TELL_USER_CANT_DO_THAT_AS_NO_GAME_IN_PROGRESS);
                    }
                    break;

                case GIVE_HINT:
                    if (gameState.inProgress) {
                        GameRules rules = games[gameState.currentGame];
                        if (!TableView.rulesEngine.findHelpMove(rules, gameState)) {
                            TableView.currentView.showUserMessage(TableView.UserMessage.TELL_USER_NO_HINTS_AVAILABLE);
                        }
                    } else {
                        TableView.currentView.showUserMessage(TableView.UserMessage.TELL_USER_CANT_DO_THAT_AS_NO_GAME_IN_PROGRESS);
                    }
                    break;

                case AUTO_PLAY:
                    if (gameState.inProgress) {
                        GameRules rules = games[gameState.currentGame];
                        if (!TableView.rulesEngine.autoMoveAll(rules, gameState)) {
                            TableView.currentView.showUserMessage(TableView.UserMessage.TELL_USER_NO_AUTO_MOVES_AVAILABLE);
                        }
                    } else {
                        TableView.currentView.showUserMessage(TableView.UserMessage.TELL_USER_CANT_DO_THAT_AS_NO_GAME_IN_PROGRESS);
                    }
                    break;

                case SET_ALWAYS_AUTO_PLAY:
                    applyAutoPlay(doAutoPlay);
                    break;

                case SET_LEFT_HANDED:
                    applyLeftHanded(TableView.settings.isAutoSaveEnabled());
                    break;

                case START_NEW_HAND_WITH_CONFIRMATION:
                    handler.postDelayed(confirmNewHandAction, 100);
                    break;

                // Plays from stack 0, using that stack's originX as the position and the
                // always-auto-play setting.
                case DEAL_CARD:
                    GameState.PileState pile = TableView.rulesEngine.getStack(0);
                    TableView.rulesEngine.cardPlay(games[gameState.currentGame], gameState, doAutoPlay, 0, 0, pile.originX, true);
                    break;

                case RESTART_HAND:
                    handler.postDelayed(restartHandAction, 100);
                    break;

                case RESEED_AND_RESTART_HAND:
                    handler.postDelayed(reseedRestartAction, 100);
                    break;

                case EDIT_MENUS:
                    activity.startActivity(new Intent(activity, EditMenuActivity.class));
                    break;

                case ADD_FAVOURITE:
                    // A favourite is stored under the same menu id that reopens the game, offset
                    // plus index, and the options menu is requested again so it shows.
                    MenuHelper.addFavourite(ACTION_OFFSET + gameState.currentGame, games[gameState.currentGame].titleRes);
                    TableView.currentView.requestOptionsMenu();
                    break;

                case REMOVE_FAVOURITE:
                    MenuHelper.removeFavourite(ACTION_OFFSET + gameState.currentGame);
                    TableView.currentView.requestOptionsMenu();
                    break;

                case REBUILD_STACKS:
                    TableView.drawPrep.resetLayout();
                    break;

                case SAVE_GAME_TO_SDCARD:
                    PersistenceManager.openStateSavePicker(activity);
                    break;

                case LOAD_GAME_FROM_SDCARD:
                    PersistenceManager.openStateLoadPicker(activity);
                    break;

                case EDIT_GAME_OPTIONS:
                    activity.startActivity(new Intent(activity, GameOptionsActivity.class));
                    break;

                case EXIT:
                    activity.finish();
                    break;

                case RESTART_HAND_WITH_CONFIRMATION:
                    handler.postDelayed(restartWithPromptAction, 100);
                    break;

                case TOGGLE_EXAMINE_CARD :
                    if (!gameState.inProgress) {
                        TableView.currentView.showUserMessage(TableView.UserMessage.TELL_USER_CANT_DO_THAT_AS_NO_GAME_IN_PROGRESS);
                    }
                    break;

                default:
                    retVal = false;
                    break;
            }
        }
        // Runs after every branch, so drawing updates also follow commands that only posted a
        // delayed action.
        TableView.drawPrep.flushPendingUpdate();
        TableView.drawPrep.deferRefresh(autoPlay);
        return retVal;
    }

    public GameRules[] getGames() {
        return games;
    }

    public FlagSet getSettings() {
        return settings;
    }

    public GameState.GameData getGameState() {
        return gameState;
    }

    public long getSeed() {
        return gameState.seed;
    }

    public Board.ScoreTable getScores() {
        return scoreKeeper;
    }

    /**
     * Looks up the current index in the games table.
     */
    public GameRules getCurrentGame() {
        return games[getGameState().currentGame];
    }

    public UndoHistory getUndoHistory() {
        return undoHistory;
    }

    /**
     * Replaces the whole hand state with a fresh, reset GameData that has no hand in progress and
     * game index 0.
     */
    public void startNewGame(boolean canUndo) {

        gameState = new GameState.GameData();
        gameState.reset();

        // The score table is replaced only when canUndo is false. When it is true, the existing
        // table is reset with that flag instead.
        if (!canUndo) {
            scoreKeeper = new Board.ScoreTable();
        }

        scoreKeeper.reset(canUndo);
        undoHistory = new UndoHistory();
        undoHistory.clear();

        gameState.inProgress = false;
        gameState.currentGame = 0;
    }

    public boolean isAwaitingStart() {
        return awaitingStart;
    }

    /**
     * Deals the current game from the state's data, passing the auto-save and always-auto-play
     * settings to the rules engine's deal.
     */
    public void layoutTable() {

        if (gameState.inProgress) {
            boolean leftHanded = TableView.settings.isAutoSaveEnabled();
            boolean alwaysAutoFinish = TableView.settings.isAlwaysAutoPlay();
            TableView.rulesEngine.deal(games[gameState.currentGame], gameState, leftHanded, alwaysAutoFinish);
        } else {
            TableView.currentView.showUserMessage(TableView.UserMessage.TELL_USER_CANT_DO_THAT_AS_NO_GAME_IN_PROGRESS);
        }
    }

    /**
     * Asks before redealing when the quit prompt setting is on. Otherwise it redeals straight
     * away.
     */
    public void restartWithPrompt() {

        if (gameState.inProgress) {
            if (TableView.settings.shouldPromptQuit()) {
                TableView.currentView.showQuitDialog();
            } else {
                layoutTable();
            }
        } else {
            TableView.currentView.showUserMessage(TableView.UserMessage.TELL_USER_CANT_DO_THAT_AS_NO_GAME_IN_PROGRESS);
        }
    }

    public void setSettings(FlagSet settings2) {
        this.settings = settings2;
    }

    public void setGameState(GameState.GameData gameState2) {
        this.gameState = gameState2;
    }

    /**
     * Writes the index with no range check; getCurrentGame and startNewHand later index the games
     * table with it.
     */
    public void setCurrentGame(int pileId) {
        this.gameState.currentGame = pileId;
    }

    /**
     * Sets the seed and raises seedPending, so the next startNewHand keeps this seed instead of
     * calling pickSeed.
     */
    public void setNextSeed(long seed) {
        this.gameState.seed = seed;
        this.seedPending = true;
    }
}
