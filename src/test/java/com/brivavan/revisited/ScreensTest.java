/*
 * Robolectric tests that start the launcher through StartTest, open a screen from its options menu
 * by MenuCommand ordinal or game menu id, and build the started activity from the captured intent.
 * Each test drives that screen's views, feeds its result back with receiveResult, and checks the
 * table's static state in TableView. The main looper is advanced by hand so that posted work and
 * dialog listeners run. Dialogs are answered through the latest alert dialog.
 */
package com.brivavan.revisited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;

import com.brivavan.revisited.PatienceRevisited.MenuCommand;
import com.brivavan.revisited.menus.EditMenuActivity;
import com.brivavan.revisited.menus.MenuHelper;
import com.brivavan.revisited.preferences.ChooseCardBackActivity;
import com.brivavan.revisited.preferences.GameOptionsActivity;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.preferences.PreferencesActivity;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.statistics.StatisticsEntry;
import com.brivavan.revisited.statistics.ViewStatisticsActivity;
import com.brivavan.revisited.util.StringResolver;
import com.brivavan.revisited.web.ViewWebActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Each screen opened from the launcher's options menu, changed there, and seen back on the table. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void freshProcess() {
        // TableView's state is static, so each test begins from a new StartTest process rather
        // than the previous test's game.
        StartTest.newProcess();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due by then; 0 runs
        // only the tasks due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Clicks a button of the latest alert dialog and runs its listener. */
    private static void answer(int button) {
        // The button's listener runs on click; idle(0) then runs any work it posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
    }

    @Test
    public void cardBackAndSoundSetInPreferencesReachTheTable() {
        PatienceRevisited activity = StartTest.start().get();
        // The menu click reaches startActivityForResult in runCommand; Robolectric records the
        // intent instead of launching it, so the test builds the screen itself.
        shadowOf(activity).clickMenuItem(MenuCommand.EDIT_PREFERENCES.ordinal());
        ShadowActivity.IntentForResult prefsIntent = shadowOf(activity).getNextStartedActivityForResult();
        PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, prefsIntent.intent).setup().get();
        PreferenceScreen screen = prefs.getPreferenceScreen();
        ((CheckBoxPreference) screen.findPreference(prefs.getString(R.string.prefs_sound_key))).setChecked(false);
        prefs.onPreferenceTreeClick(screen, screen.findPreference(prefs.getString(R.string.prefs_card_back_key)));

        ShadowActivity.IntentForResult pickIntent = shadowOf(prefs).getNextStartedActivityForResult();
        ChooseCardBackActivity picker = Robolectric.buildActivity(ChooseCardBackActivity.class, pickIntent.intent).setup().get();
        ((Gallery) picker.findViewById(R.id.picker_activity_gallery)).performItemClick(null, 3, 3);
        shadowOf(prefs).receiveResult(pickIntent.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // RESULT_CANCELED with null data still applies the settings, because the launcher's
        // preferences branch ignores both.
        shadowOf(activity).receiveResult(prefsIntent.intent, Activity.RESULT_CANCELED, null);

        // sameAs compares the two bitmaps pixel for pixel.
        assertTrue(TableView.game.getRenderHelper().emptyPileBitmap
                .sameAs(BitmapFactory.decodeResource(activity.getResources(), R.drawable.back3)));
        // soundEnabled is a private field of the table view, read by reflection.
        assertFalse(ReflectionHelpers.<Boolean>getField(activity.findViewById(R.id.table_view), "soundEnabled"));
    }

    private static GameOptionsActivity openGameOptions(PatienceRevisited activity) {
        shadowOf(activity).clickMenuItem(MenuCommand.EDIT_GAME_OPTIONS.ordinal());
        // EDIT_GAME_OPTIONS has no case in the launcher's switch, so the table view starts this
        // screen with a plain startActivity, read here with getNextStartedActivity.
        return Robolectric.buildActivity(GameOptionsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static void chooseChanceToWin(GameOptionsActivity options, String value) {
        ((ListPreference) options.getPreferenceScreen()
                .findPreference(options.getString(R.string.pref_key_klondike_chance_to_win))).setValue(value);
    }

    @Test
    public void gameOptionThatNeedsANewDealAsksThenDealsOne() {
        PatienceRevisited activity = StartTest.start().get();
        long seed = TableView.gameManager.getSeed();
        // Changing chance-to-win raises a confirm dialog; yes applies the value and deals again,
        // shown below by a new seed and all 52 cards on the piles.
        chooseChanceToWin(openGameOptions(activity), "Always");
        answer(DialogInterface.BUTTON_POSITIVE);
        idle(500);
        StartTest.settle(activity);

        assertEquals(GameSettings.AutoMoveMode.ALWAYS, TableView.optionsRegistry.getKlondikeChanceToWin());
        assertNotEquals(seed, TableView.gameManager.getSeed());
        assertEquals(52, StartTest.cardsOnPiles());
    }

    @Test
    public void cancelledGameOptionKeepsTheOldValueAndReopensTheScreen() {
        PatienceRevisited activity = StartTest.start().get();
        long seed = TableView.gameManager.getSeed();
        GameOptionsActivity options = openGameOptions(activity);
        chooseChanceToWin(options, "Always");
        // No keeps NORMAL and the old seed, finishes this options screen and starts a fresh one.
        answer(DialogInterface.BUTTON_NEGATIVE);
        idle(500);

        assertEquals(GameSettings.AutoMoveMode.NORMAL, TableView.optionsRegistry.getKlondikeChanceToWin());
        assertEquals(seed, TableView.gameManager.getSeed());
        assertTrue(options.isFinishing());
        assertEquals(GameOptionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameWithoutOptionsShowsNoOtherGamesOptions() {
        PatienceRevisited activity = StartTest.start().get();
        GameRules[] games = TableView.gameManager.getGames();
        // Finds the first game whose subtitle is null; the loop relies on at least one such game
        // existing.
        int game = 0;
        while (games[game].getSubtitle(new StringResolver(activity)) != null)
            game++;
        shadowOf(activity).clickMenuItem(GameController.ACTION_OFFSET + game);
        idle(500);

        assertEquals(game, TableView.gameManager.getGameState().currentGame);
        // A game without options gets an options screen with no preference screen at all.
        assertNull(openGameOptions(activity).getPreferenceScreen());
    }

    private static int[] menuIds(Menu menu, int count) {
        // Collects the ids of the first count items in menu order.
        int[] ids = new int[count];
        for (int i = 0; i < count; i++)
            ids[i] = menu.getItem(i).getItemId();
        return ids;
    }

    @Test
    public void editedMenuIsShownAndKeptAcrossRestart() {
        ActivityController<PatienceRevisited> controller = StartTest.start();
        PatienceRevisited activity = controller.get();
        shadowOf(activity).clickMenuItem(MenuCommand.EDIT_MENUS.ordinal());
        ActivityController<EditMenuActivity> editor =
                Robolectric.buildActivity(EditMenuActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        ListView list = editor.get().getListView();
        // Hide "Hint", then drag "Undo" by its handle down to the fourth row.
        list.getChildAt(1).findViewById(R.id.item_checkbox).performClick();
        View handle = list.getChildAt(0).findViewById(R.id.drag_handle);
        // The drag starts at the handle's horizontal centre, 5 pixels below the top of row 0,
        // moves straight to 5 pixels below row 3's top, and lifts 100 ms after it started.
        int x = handle.getLeft() + handle.getWidth() / 2;
        int from = list.getChildAt(0).getTop() + 5, to = list.getChildAt(3).getTop() + 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));
        // The action button saves the edited menu before the editor is destroyed.
        editor.get().findViewById(R.id.action_button).performClick();
        editor.pause().stop().destroy();
        StartTest.settle(activity);
        assertFalse("the launcher rebuilt its options menu", MenuHelper.hasChanges());

        // From Undo, Hint, Restart, New hand: moving Undo to the fourth row gives Hint, Restart,
        // New hand, Undo, and hiding Hint leaves these three.
        int[] expected = {MenuCommand.RESTART_HAND_WITH_CONFIRMATION.ordinal(),
                MenuCommand.START_NEW_HAND_WITH_CONFIRMATION.ordinal(), MenuCommand.UNDO_LAST_MOVE.ordinal()};
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(menuIds(menu, 3)));
        assertNull(menu.findItem(MenuCommand.GIVE_HINT.ordinal()));

        controller.pause().stop().destroy();
        // The same check after the activity is destroyed and started again shows the edited order
        // was kept.
        PatienceRevisited restarted = StartTest.start().get();
        RoboMenu menu2 = new RoboMenu(restarted);
        restarted.onCreateOptionsMenu(menu2);
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(menuIds(menu2, 3)));
        assertNull(menu2.findItem(MenuCommand.GIVE_HINT.ordinal()));
    }

    private static ShadowActivity.IntentForResult openStatistics(PatienceRevisited activity) {
        shadowOf(activity).clickMenuItem(MenuCommand.SHOW_STATS.ordinal());
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void statisticsAreClearedFromTheirScreen() {
        PatienceRevisited activity = StartTest.start().get();
        // One played game makes the total nonzero, so a reset can be seen; Menu.FIRST on the
        // statistics screen asks to clear, and yes confirms.
        TableView.gameManager.getScores().recordPlayed();
        ShadowActivity.IntentForResult started = openStatistics(activity);
        ViewStatisticsActivity stats = Robolectric.buildActivity(ViewStatisticsActivity.class, started.intent).setup().get();
        shadowOf(stats).clickMenuItem(Menu.FIRST);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Only RESULT_FIRST_USER makes the launcher reset all scores.
        shadowOf(activity).receiveResult(started.intent, shadowOf(stats).getResultCode(), shadowOf(stats).getResultIntent());

        // Game 0, variation 0.
        assertEquals(0, TableView.gameManager.getScores().get(0, 0).getTotal());
    }

    @Test
    public void listedVariationIsPlayedFromStatistics() {
        PatienceRevisited activity = StartTest.start().get();
        ShadowActivity.IntentForResult started = openStatistics(activity);
        ViewStatisticsActivity stats = Robolectric.buildActivity(ViewStatisticsActivity.class, started.intent).setup().get();
        ListView list = stats.getListView();
        int row = 0;
        // Finds the row for variation 1; setSelection and idle make it visible, and the child
        // index is the row minus the first visible position.
        while (((StatisticsEntry) list.getItemAtPosition(row)).getVariationIndex() != 1)
            row++;
        list.setSelection(row);
        idle(100);
        list.getChildAt(row - list.getFirstVisiblePosition()).performClick();
        // Item 0 of the entry's dialog, then yes, ends the screen with a result that names the
        // game and variation to play.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle(0);
        answer(DialogInterface.BUTTON_POSITIVE);
        shadowOf(activity).receiveResult(started.intent, shadowOf(stats).getResultCode(), shadowOf(stats).getResultIntent());
        idle(500);
        StartTest.settle(activity);

        // Game 0 has a variantRef, so variation 1 sets chance-to-win from the array's second
        // entry, read back as ALWAYS.
        assertEquals(0, TableView.gameManager.getGameState().currentGame);
        assertEquals(GameSettings.AutoMoveMode.ALWAYS, TableView.optionsRegistry.getKlondikeChanceToWin());
        assertEquals(1, TableView.gameManager.getGameState().currentVariation);
    }

    /** Opens the web screen the launcher started and returns the page its WebView loaded. */
    private static String loadedPage(Activity from) throws Exception {
        ViewWebActivity web = Robolectric.buildActivity(ViewWebActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // Strips the asset prefix and opens the file, so a missing page throws and fails the test.
        from.getAssets().open(url.substring("file:///android_asset/".length())).close();
        return url;
    }

    @Test
    public void rulesAndHelpPagesOpenFromTheMenu() throws Exception {
        PatienceRevisited activity = StartTest.start().get();
        shadowOf(activity).clickMenuItem(MenuCommand.SHOW_RULES.ordinal());
        // Game 0's rules page is the Klondike page.
        assertEquals(ViewWebActivity.RULES_BASE_URL + "rules_klondike.html", loadedPage(activity));
        shadowOf(activity).clickMenuItem(MenuCommand.SHOW_HELP.ordinal());
        assertEquals(ViewWebActivity.HELP_BASE_URL + ViewWebActivity.INDEX_PAGE, loadedPage(activity));
    }

    @Test
    public void everyGameHasItsRulesPage() throws Exception {
        PatienceRevisited activity = StartTest.start().get();
        for (GameRules game : TableView.gameManager.getGames()) {
            // Each game's rules screen is started directly, and loadedPage fails if its page is
            // not among the assets.
            ViewWebActivity.startRules(activity, game);
            loadedPage(activity);
        }
    }
}
