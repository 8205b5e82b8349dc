/*
 * Runs the options-menu commands on a started activity, as the launcher would. Helpers build a
 * fresh options menu, select items by id, answer the latest alert, tap the stock through real
 * touch events and let the table settle. Positions are compared as text snapshots of every pile,
 * so a command that should change nothing must leave the snapshot equal. Commands use their
 * MenuCommand ordinal as item id; favourites use GameController.ACTION_OFFSET plus the game
 * number. Each test reads the static TableView state after its own start.
 */
package com.brivavan.revisited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.EditText;

import com.brivavan.revisited.PatienceRevisited.MenuCommand;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.util.StringResolver;

import game.state.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The options menu's commands, performed from the launcher's own menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuCommandsTest {

    /** The options menu as the launcher builds it. */
    static Menu menu(PatienceRevisited activity) {
        // Built anew on each call, so items that the favourite commands add or remove show up in
        // the next lookup.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Selects the command's item in the launcher's options menu, then lets the table settle. */
    static void perform(PatienceRevisited activity, MenuCommand command) {
        MenuItem item = menu(activity).findItem(command.ordinal());
        assertNotNull(command + " is in the menu", item);
        // onOptionsItemSelected returns true when the item was handled.
        assertTrue(activity.onOptionsItemSelected(item));
        StartTest.settle(activity);
    }

    /** Every pile's cards, face up (+) or down (-). */
    static String piles() {
        // Walks each pile from its bottom card (originX) up through the column links. Each pile
        // starts with '|', then every card's value and its face sign: two piles, the first holding
        // a face-down a under a face-up b and the second empty, read |a-b+|.
        GameState.GameData data = TableView.gameManager.getGameState();
        StringBuilder text = new StringBuilder();
        for (int p = 0; p < data.pileCount; p++) {
            text.append('|');
            for (int c = TableView.rulesEngine.getStack(p).originX; c != Cards.NULL_INDEX;
                 c = TableView.rulesEngine.getCard(c).column)
                text.append(TableView.rulesEngine.getCard(c).cardValue).append(TableView.rulesEngine.getCard(c).faceUp ? '+' : '-');
        }
        return text.toString();
    }

    /** A player's move: a tap on Klondike's stock deals from it. */
    static void tapStock(PatienceRevisited activity) {
        // 10 pixels in from the pile anchor lands on the stock card.
        GameState.Point at = TableView.rulesEngine.getStack(0).anchor;
        TableView table = activity.findViewById(R.id.table_view);
        long now = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at one point: a tap, not a drag.
        table.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x + 10, at.y + 10, 0));
        table.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.x + 10, at.y + 10, 0));
        StartTest.settle(activity);
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    static String toast(int resId) {
        // Resolved through the table's context, so the text matches the toast's.
        return TableView.currentView.getContext().getString(resId);
    }

    @Test
    public void undoRestoresThePreviousPosition() {
        PatienceRevisited activity = StartTest.start().get();
        String dealt = piles();
        tapStock(activity);
        assertNotEquals(dealt, piles());
        // The first undo takes back the stock tap.
        perform(activity, MenuCommand.UNDO_LAST_MOVE);
        assertEquals(dealt, piles());
        // Nothing is left to undo now, so the toast says so.
        perform(activity, MenuCommand.UNDO_LAST_MOVE);
        assertEquals(toast(R.string.TellUserNoUndoLeft), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hintOnAFreshKlondikeDealBlinksAndMovesNothing() {
        PatienceRevisited activity = StartTest.start().get();
        String dealt = piles();
        // Selected directly rather than through perform, so nothing settles before the pending
        // animation is checked.
        assertTrue(activity.onOptionsItemSelected(menu(activity).findItem(MenuCommand.GIVE_HINT.ordinal())));
        assertTrue("the hinted cards blink", TableView.game.hasPendingAnimation());
        StartTest.settle(activity);
        // No toast appears, and the hint leaves the cards as dealt.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(dealt, piles());
    }

    @Test
    public void withNoHandInProgressTheHandCommandsAreRefused() {
        PatienceRevisited activity = StartTest.start().get();
        TableView.gameManager.getGameState().inProgress = false;   // as after a win
        String dealt = piles();
        MenuCommand[] needAHand = {MenuCommand.UNDO_LAST_MOVE, MenuCommand.GIVE_HINT, MenuCommand.AUTO_PLAY,
                MenuCommand.RESTART_HAND_WITH_CONFIRMATION};
        for (MenuCommand command : needAHand) {
            // Cleared so each assertion sees this command's toast, not one left from an earlier
            // command.
            ShadowToast.reset();
            perform(activity, command);
            assertEquals(command.name(), toast(R.string.TellUserCantDoThatAsNoGameInProgress), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(dealt, piles());
    }

    @Test
    public void closingSettingsWithNoHandInProgressTellsTheUserNothing() {
        PatienceRevisited activity = StartTest.start().get();
        TableView.gameManager.getGameState().inProgress = false;   // as after a win
        perform(activity, MenuCommand.EDIT_PREFERENCES);
        // Returns RESULT_CANCELED from the preferences screen the command started, as when the
        // user backs out.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    static void goToGameNumber(PatienceRevisited activity, String number) {
        perform(activity, MenuCommand.SHOW_GAME_NUMBER_DIALOG);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(number);
        answer(DialogInterface.BUTTON_POSITIVE);
        StartTest.settle(activity);
    }

    @Test
    public void aGameNumberDealsTheSameHandEveryTime() {
        PatienceRevisited activity = StartTest.start().get();
        goToGameNumber(activity, "1234");
        String first = piles();
        goToGameNumber(activity, "1234");
        assertEquals(first, piles());
        // A neighbouring number must give a different deal.
        goToGameNumber(activity, "1235");
        String other = piles();
        assertNotEquals(first, other);
        // An empty entry and a non-numeric entry are each refused with a toast and leave the
        // current deal as it is.
        for (String refused : new String[] {"", "12a"}) {
            goToGameNumber(activity, refused);
            assertEquals(toast(R.string.not_a_game_number), ShadowToast.getTextOfLatestToast());
            assertEquals(other, piles());
        }
    }

    @Test
    public void restartAndNewHandAskFirstAndTheirButtonsAct() {
        PatienceRevisited activity = StartTest.start().get();
        String dealt = piles();
        tapStock(activity);
        String moved = piles();
        perform(activity, MenuCommand.RESTART_HAND_WITH_CONFIRMATION);
        // Declining the restart keeps the position after the stock tap.
        answer(DialogInterface.BUTTON_NEGATIVE);
        StartTest.settle(activity);
        assertEquals(moved, piles());
        perform(activity, MenuCommand.RESTART_HAND_WITH_CONFIRMATION);
        // Accepting deals the same hand again from its start.
        answer(DialogInterface.BUTTON_POSITIVE);
        StartTest.settle(activity);
        assertEquals("the same deal again", dealt, piles());

        tapStock(activity);
        moved = piles();
        int played = TableView.gameManager.getScores().current().getPlayed();
        perform(activity, MenuCommand.START_NEW_HAND_WITH_CONFIRMATION);
        // Declining the new hand keeps both the position and the played count.
        answer(DialogInterface.BUTTON_NEGATIVE);
        StartTest.settle(activity);
        assertEquals(moved, piles());
        assertEquals(played, TableView.gameManager.getScores().current().getPlayed());
        perform(activity, MenuCommand.START_NEW_HAND_WITH_CONFIRMATION);
        // Accepting deals another hand, resets the move count and counts the abandoned hand as
        // played.
        answer(DialogInterface.BUTTON_POSITIVE);
        StartTest.settle(activity);
        assertNotEquals(moved, piles());
        assertNotEquals(dealt, piles());
        assertEquals(0, TableView.gameManager.getGameState().moves);
        assertEquals("the abandoned hand counts as played", played + 1, TableView.gameManager.getScores().current().getPlayed());
    }

    static void chooseGame(PatienceRevisited activity, int game) {
        perform(activity, MenuCommand.CHOOSE_GAME);
        // The list item index is the game number; the assertion below confirms the switch
        // happened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(game);
        StartTest.settle(activity);
        assertEquals(game, TableView.gameManager.getGameState().currentGame);
    }

    @Test
    public void aFavouriteIsOfferedListedAndKeptAcrossARestart() {
        ActivityController<PatienceRevisited> controller = StartTest.start();
        PatienceRevisited activity = controller.get();
        // Game 3 is chosen and added, then game 0 is chosen, so after the restart the favourite is
        // not the current game.
        int favourite = 3;
        chooseGame(activity, favourite);
        perform(activity, MenuCommand.ADD_FAVOURITE);
        chooseGame(activity, 0);
        // Destroying this activity and starting another shows that the favourite outlives the
        // activity.
        controller.pause().stop().destroy();

        activity = StartTest.start().get();
        StringResolver resolver = new StringResolver(activity);
        String title = TableView.gameManager.getGames()[favourite].getTitle(resolver);
        perform(activity, MenuCommand.CHOOSE_GAME);
        CharSequence[] listed = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
        // The favourite's list entry wraps its title in the favourite_game format; other entries
        // are bare titles.
        assertEquals(activity.getString(R.string.favourite_game, title), listed[favourite].toString());
        assertEquals(TableView.gameManager.getGames()[0].getTitle(resolver), listed[0].toString());
        // A favourite's menu item has id ACTION_OFFSET plus its game number and carries the bare
        // title; selecting it switches to that game.
        MenuItem item = menu(activity).findItem(GameController.ACTION_OFFSET + favourite);
        assertEquals(title, item.getTitle().toString());
        activity.onOptionsItemSelected(item);
        StartTest.settle(activity);
        assertEquals(favourite, TableView.gameManager.getGameState().currentGame);

        // A favourite added after the restart is the one its removal takes away.
        chooseGame(activity, 5);
        perform(activity, MenuCommand.ADD_FAVOURITE);
        // REMOVE_FAVOURITE acts on the current game: game 5 goes, game 3 stays.
        perform(activity, MenuCommand.REMOVE_FAVOURITE);
        assertNull(menu(activity).findItem(GameController.ACTION_OFFSET + 5));
        assertEquals(title, menu(activity).findItem(GameController.ACTION_OFFSET + favourite).getTitle().toString());

        // Making the favourite current again lets its removal take it off the menu.
        chooseGame(activity, favourite);
        perform(activity, MenuCommand.REMOVE_FAVOURITE);
        assertNull(menu(activity).findItem(GameController.ACTION_OFFSET + favourite));
    }

    @Test
    public void theLauncherCommandsShowTheirScreens() {
        PatienceRevisited activity = StartTest.start().get();
        perform(activity, MenuCommand.SHOW_TIPS);
        String[] hints = TableView.gameManager.getCurrentGame().getHints(new StringResolver(activity));
        assertTrue(hints.length > 0);
        // The tips dialog lists the current game's hints, the first hint first.
        assertEquals(hints[0], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
        perform(activity, MenuCommand.SHOW_ABOUT_DIALOG);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(activity.getVersionName()));
        perform(activity, MenuCommand.SHOW_WHATS_NEW_SCREEN);
        assertEquals(activity.getString(R.string.whats_new_text), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        perform(activity, MenuCommand.EMAIL_US);
        // EMAIL_US starts a chooser; the intent wrapped in its EXTRA_INTENT is the SENDTO one.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertFalse(activity.isFinishing());
        // EXIT finishes the activity, unlike every command before it.
        perform(activity, MenuCommand.EXIT);
        assertTrue(activity.isFinishing());
    }
}
