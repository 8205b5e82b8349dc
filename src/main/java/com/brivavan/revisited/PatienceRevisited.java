/*
 * Hosts the card table and routes every options-menu command, numbered dialog and returned screen
 * result to the table view or the game controller. Each menu id goes first to the table view's
 * dispatchMenuAction, and only ids it declines are read here as MenuCommand ordinals, which open
 * screens, dialogs or file pickers. Dialogs built in onCreateDialog are cached by the platform, so
 * onPrepareDialog rewrites dialog 5 each time it opens. Results from preferences, statistics and
 * PersistenceManager's pickers return through onActivityResult, which reapplies settings or
 * replays commands through runCommand. Game state is kept in TableView's static gameManager,
 * settings and optionsRegistry, which this activity shares with the table.
 */
package com.brivavan.revisited;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.brivavan.revisited.exceptions.CrashReporter;
import com.brivavan.revisited.exceptions.ReportException;
import com.brivavan.revisited.menus.MenuHelper;
import com.brivavan.revisited.preferences.PreferencesActivity;
import com.brivavan.revisited.render.substack.SubstackItem;
import com.brivavan.revisited.render.substack.SubstackPickerView;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.statistics.ViewStatisticsActivity;
import com.brivavan.revisited.util.StringResolver;
import com.brivavan.revisited.web.ViewWebActivity;

import game.state.PersistenceManager;
import game.state.Score;

/**
 * The main Activity. It sets the table layout, attaches the TableView (which creates the game
 * controller, the rules engine and the settings), and serves the options menu, the dialogs that
 * the table and the crash reporter ask for, and the results of the screens it starts.
 */
public class PatienceRevisited extends Activity {

    /** Debug menus, keys and logging. DebugPrinter copies it into a constant. */
    public static final boolean debugBuild = false;

    /**
     * Menu item ids below 100 are these ordinals (ids from 100 on select a game). The saved menus
     * store the ordinals, so new commands go at the end.
     */
    public enum MenuCommand {
        /**
         * runCommand indexes values() directly by item id, so every id that dispatchMenuAction
         * declines must be below the number of constants here, or the lookup throws
         * ArrayIndexOutOfBoundsException.
         */
        UNDO_LAST_MOVE, GIVE_HINT, RESTART_HAND_WITH_CONFIRMATION, START_NEW_HAND_WITH_CONFIRMATION, EXIT,
        SHOW_RULES, AUTO_PLAY, CHOOSE_GAME, EDIT_PREFERENCES, EDIT_GAME_OPTIONS, ADD_FAVOURITE,
        REMOVE_FAVOURITE, EDIT_MENUS, SHOW_HELP, SHOW_TIPS, SHOW_STATS, SHOW_GAME_NUMBER_DIALOG,
        CONFIRM_SAVE_GAME_TO_SDCARD, CONFIRM_LOAD_GAME_FROM_SDCARD, EMAIL_US, SHOW_WHATS_NEW_SCREEN,
        SHOW_ABOUT_DIALOG, SHOW_WELCOME_SCREEN, SAVE_PREFS_TO_SDCARD, LOAD_PREFS_FROM_SDCARD,
        DEBUG_PREVIOUS_GAME, DEBUG_NEXT_GAME, DEBUG_SHOW_GAME_WON, DEBUG_CAUSE_CRASH,
        SET_ALWAYS_AUTO_PLAY, SET_LEFT_HANDED, DEAL_CARD, RESTART_HAND, RESEED_AND_RESTART_HAND,
        REBUILD_STACKS, SAVE_GAME_TO_SDCARD, LOAD_GAME_FROM_SDCARD, TOGGLE_EXAMINE_CARD
    }

    /** Request codes 3 to 6 are PersistenceManager's pickers. */
    private static final int REQUEST_PREFERENCES = 1;
    /**
     * Both request codes are handled in onActivityResult before its RESULT_OK check, so their
     * branches run whatever result code comes back.
     */
    private static final int REQUEST_STATISTICS = 2;

    /**
     * Set in onCreate and used by every later callback; onDestroy releases its resources.
     */
    private TableView tableView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        tableView = (TableView) findViewById(R.id.table_view);
        tableView.setSubstackPickerView((SubstackPickerView) findViewById(R.id.substack_picker));
        // Before the first layout: attachActivity creates what handleSurfaceChange lays out.
        tableView.attachActivity(this);
        // Welcome first: checkVersionUpdate reads the welcome flag.
        tableView.pendingAutoPlayDialog = TableView.settings.isFirstRun();
        tableView.pendingRestartDialog = TableView.settings.checkVersionUpdate(this);
        // The crash check runs after the table and its settings exist; the report dialog it can
        // ask for is id 7 in onCreateDialog.
        CrashReporter.getInstance().checkForCrash(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Overlays on the table are dismissed whenever the activity leaves the foreground.
        tableView.dismissOverlays();
    }

    @Override
    protected void onDestroy() {
        // The table's resources are released before super.onDestroy, while the view still belongs
        // to this activity.
        tableView.releaseResources();
        super.onDestroy();
    }

    public int getVersionCode() {
        try {
            // Returns 0 when the package manager cannot find this package name.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getVersionName() {
        try {
            // Returns an empty string when the package cannot be found; the about dialog formats
            // this value into its text.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public void updateSubstackPicker(SubstackPickerView picker, SubstackItem item) {
        // Nothing is stored here: the item is handed straight to the given picker.
        picker.setItem(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuHelper.addMenuItems(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before each showing: the menu is rebuilt only when MenuHelper reports changes, for
        // example after the edit-menus screen saves, and is otherwise reused as built.
        if (MenuHelper.hasChanges()) {
            menu.clear();
            MenuHelper.addMenuItems(menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // When runCommand returns false, the item falls through to the platform's default
        // handling.
        return runCommand(item.getItemId()) || super.onOptionsItemSelected(item);
    }

    /** The game controller runs the game ids and the commands on the hand; the rest is here. */
    private boolean runCommand(int id) {
        // True from runCommand means handled; the default case returns false so
        // onOptionsItemSelected passes the item on.
        if (tableView.dispatchMenuAction(id))
            return true;
        GameController gm = TableView.gameManager;
        switch (MenuCommand.values()[id]) {
            case SHOW_RULES:
                ViewWebActivity.startRules(this, gm.getCurrentGame());
                break;
            case SHOW_HELP:
                ViewWebActivity.startHelp(this);
                break;
            case CHOOSE_GAME:
                chooseGame();
                break;
            case EDIT_PREFERENCES:
                // Started for a result so that onActivityResult can reapply the settings when the
                // screen closes.
                startActivityForResult(new Intent(this, PreferencesActivity.class), REQUEST_PREFERENCES);
                break;
            case SHOW_STATS:
                // The statistics screen answers with RESULT_FIRST_USER to clear scores or
                // RESULT_FIRST_USER + 1 to play a game; onActivityResult reads both.
                ViewStatisticsActivity.launchForResult(this, REQUEST_STATISTICS);
                break;
            case SHOW_TIPS:
                // Hints come from the current game's rules, resolved through a StringResolver over
                // this activity, and are shown as list items with no click listener.
                new AlertDialog.Builder(this).setTitle(R.string.show_tips)
                        .setItems(gm.getCurrentGame().getHints(new StringResolver(this)), null)
                        .setPositiveButton(android.R.string.ok, null).show();
                break;
            case SHOW_GAME_NUMBER_DIALOG:
                askGameNumber();
                break;
            case CONFIRM_SAVE_GAME_TO_SDCARD:
                // Yes replays SAVE_GAME_TO_SDCARD or LOAD_GAME_FROM_SDCARD by ordinal; this switch
                // has no case for either, so they take effect only if dispatchMenuAction handles
                // them.
                confirm(R.string.save_game_to_sdcard, MenuCommand.SAVE_GAME_TO_SDCARD);
                break;
            case CONFIRM_LOAD_GAME_FROM_SDCARD:
                confirm(R.string.load_game_from_sdcard, MenuCommand.LOAD_GAME_FROM_SDCARD);
                break;
            case SAVE_PREFS_TO_SDCARD:
                // The prefs pickers answer under PersistenceManager's request codes, handled at
                // the end of onActivityResult.
                PersistenceManager.openPrefsSavePicker(this);
                break;
            case LOAD_PREFS_FROM_SDCARD:
                PersistenceManager.openPrefsLoadPicker(this);
                break;
            case EMAIL_US:
                // A SENDTO intent with a bare mailto: URI, with no address, is offered through a
                // chooser titled by email_us.
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:")), getString(R.string.email_us)));
                break;
            case SHOW_WHATS_NEW_SCREEN:
                // Ids 10 and 8 are built in onCreateDialog; showDialog creates each dialog once
                // and then reuses it.
                showDialog(10);
                break;
            case SHOW_WELCOME_SCREEN:
                showDialog(8);
                break;
            case SHOW_ABOUT_DIALOG:
                new AlertDialog.Builder(this).setTitle(R.string.about_game)
                        .setMessage(getString(R.string.about_text, getVersionName()))
                        .setPositiveButton(android.R.string.ok, null).show();
                break;
            case DEBUG_PREVIOUS_GAME:
                // The debug entries replay a key-up of P or N on the table view and return
                // whatever onKeyUp returns.
                return tableView.onKeyUp(KeyEvent.KEYCODE_P, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_P));
            case DEBUG_NEXT_GAME:
                return tableView.onKeyUp(KeyEvent.KEYCODE_N, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_N));
            case DEBUG_SHOW_GAME_WON:
                tableView.showGameWon();
                break;
            case DEBUG_CAUSE_CRASH:
                // The exception is not caught here and leaves the menu callback.
                throw new ReportException("Crash caused from the debug menu");
            default:
                // Ids neither the table view nor this switch handles report false.
                return false;
        }
        return true;
    }

    private void chooseGame() {
        // Titles are listed in the same order as getGames, so a clicked position equals the game's
        // index and ACTION_OFFSET + which is that game's menu id.
        final GameRules[] games = TableView.gameManager.getGames();
        String[] titles = new String[games.length];
        StringResolver resolver = new StringResolver(this);
        for (int i = 0; i < games.length; i++) {
            titles[i] = games[i].getTitle(resolver);
            // Favourites are checked by the game's menu id; a favourite's title is wrapped in the
            // favourite_game format.
            if (MenuHelper.isFavourite(GameController.ACTION_OFFSET + i))
                titles[i] = getString(R.string.favourite_game, titles[i]);
        }
        new AlertDialog.Builder(this).setTitle(R.string.choose_game)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        runCommand(GameController.ACTION_OFFSET + which);
                    }
                }).show();
    }

    private void askGameNumber() {
        // The number keypad still allows empty text or a value beyond the long range; parseLong
        // then throws, a toast is shown and the game is left unchanged, while "12345" becomes seed
        // 12345.
        final EditText number = new EditText(this);
        number.setInputType(InputType.TYPE_CLASS_NUMBER);
        new AlertDialog.Builder(this).setTitle(R.string.go_to_game_number).setView(number)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        GameController gm = TableView.gameManager;
                        try {
                            gm.setNextSeed(Long.parseLong(number.getText().toString()));
                        } catch (NumberFormatException e) {
                            Toast.makeText(PatienceRevisited.this, R.string.not_a_game_number, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Selecting the current game again makes startNewHand deal that same game
                        // with the seed just set.
                        gm.setNextGame(gm.getGameState().currentGame);
                        gm.startNewHand();
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    private void confirm(int titleRes, final MenuCommand then) {
        new AlertDialog.Builder(this).setTitle(titleRes).setMessage(R.string.are_you_sure)
                .setPositiveButton(R.string.General_btn_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Yes runs the given command through runCommand by its ordinal; no just
                        // closes.
                        runCommand(then.ordinal());
                    }
                }).setNegativeButton(R.string.General_btn_no, null).show();
    }

    /** The ids that TableView and CrashReporter pass to showDialog. */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Captured when the dialog is built, so a cached dialog's listeners keep the controller
        // that existed then.
        final GameController gm = TableView.gameManager;
        switch (id) {
            case 5:
                // This message is replaced by onPrepareDialog before each showing.
                return builder.setMessage(R.string.confirm_new_hand)
                        .setPositiveButton(R.string.General_btn_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes selects the current game again and deals it a new hand.
                                gm.setNextGame(gm.getGameState().currentGame);
                                gm.startNewHand();
                            }
                        }).setNegativeButton(R.string.General_btn_no, null).create();
            case 6:
                return builder.setMessage(R.string.confirm_restart_hand)
                        .setPositiveButton(R.string.General_btn_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Yes lays the current hand out on the table again.
                                gm.layoutTable();
                            }
                        }).setNegativeButton(R.string.General_btn_no, null).create();
            case 7:
                return CrashReporter.createReportDialog(this);
            case 8:
                return builder.setMessage(R.string.welcome_to_patience_revisited)
                        .setPositiveButton(android.R.string.ok, null).create();
            case 9:
                return builder.setMessage(R.string.report_not_sent)
                        .setPositiveButton(android.R.string.ok, null).create();
            case 10:
                return builder.setTitle(R.string.whats_new).setMessage(R.string.whats_new_text)
                        .setPositiveButton(android.R.string.ok, null).create();
            default:
                // Unknown ids get no dialog.
                return null;
        }
    }

    /** Dialog 5 is cached: its statistics, as the table's status line shows them, are set each time it opens. */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // With 3 won of 10 played, the message is status_line_format filled with "3", "10" and the
        // win percentage, then a newline and the confirm_new_hand text.
        if (id == 5) {
            Score score = TableView.gameManager.getScores().current();
            ((AlertDialog) dialog).setMessage(getString(R.string.status_line_format, Integer.toString(score.getWon()),
                    Integer.toString(score.getTotal()), score.getWinPercentage()) + "\n" + getString(R.string.confirm_new_hand));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PREFERENCES:
                // This branch ignores resultCode and data: the table is paused, resumed and
                // refreshed so it redraws with the new preferences, and sound is read again from
                // the settings.
                tableView.pauseGame();
                tableView.resumeGame();
                tableView.refreshGame();
                tableView.setSoundEnabled(TableView.settings.isSoundEnabled());
                // Left-handedness is reapplied only while a game is in progress, auto play always;
                // neither command has a case in runCommand, so both rely on dispatchMenuAction.
                if (TableView.gameManager.getGameState().inProgress)
                    runCommand(MenuCommand.SET_LEFT_HANDED.ordinal());
                runCommand(MenuCommand.SET_ALWAYS_AUTO_PLAY.ordinal());
                return;
            case REQUEST_STATISTICS:
                // Only these two result codes do anything; any other statistics result is ignored.
                if (resultCode == RESULT_FIRST_USER)
                    TableView.gameManager.getScores().resetAll();
                else if (resultCode == RESULT_FIRST_USER + 1) {
                    // Both extras default to 0 when missing.
                    int game = data.getIntExtra(ViewStatisticsActivity.EXTRA_GAME_ID, 0);
                    // Only Klondike has variations: its chance to win, stored as its option value.
                    if (TableView.gameManager.getGames()[game].variantRef != null)
                        TableView.optionsRegistry.setValueForKey(getString(R.string.pref_key_klondike_chance_to_win),
                                getResources().getStringArray(R.array.pref_klondike_chance_to_win)
                                        [data.getIntExtra(ViewStatisticsActivity.EXTRA_VARIATION_ID, 0)]);
                    // Plays the game through its menu id, as choosing it from the game list does.
                    runCommand(GameController.ACTION_OFFSET + game);
                }
                return;
        }
        // The remaining requests are PersistenceManager's pickers; a cancelled pick or a result
        // without data is ignored.
        if (resultCode != RESULT_OK || data == null)
            return;
        switch (requestCode) {
            case PersistenceManager.SAVE_STATE_REQUEST:
                PersistenceManager.saveStateToIntent(this, data);
                break;
            case PersistenceManager.OPEN_STATE_REQUEST:
                // The table is refreshed only after a successful load; otherwise a toast tells the
                // user the file is not a saved game.
                if (PersistenceManager.loadStateFromIntent(this, data))
                    tableView.refreshGame();
                else
                    Toast.makeText(this, R.string.not_a_saved_game, Toast.LENGTH_SHORT).show();
                break;
            case PersistenceManager.SAVE_PREFS_REQUEST:
                PersistenceManager.savePrefsToUri(this, data);
                break;
            case PersistenceManager.OPEN_PREFS_REQUEST:
                PersistenceManager.loadPrefsFromIntent(this, data);
                break;
        }
    }
}
