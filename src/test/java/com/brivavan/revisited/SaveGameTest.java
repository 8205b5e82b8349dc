/*
 * Robolectric tests of how a hand outlives its activity and how it moves to and from a document.
 * In the first test the hand must outlive a destroyed activity and a cleared static state. In the
 * second, a save written through the document picker must load back. Files that are not saves must
 * be refused, and Klondike set to "Always" must deal only seeds from its seed lists. The helpers
 * share one pattern: table() takes a text snapshot of the game state, and the tests compare
 * snapshots. menu, answerYes and pick each drive one step of the flow: options item, confirmation
 * dialog, then the picker result.
 */
package com.brivavan.revisited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.brivavan.revisited.util.StringResolver;

import game.state.GameState;
import game.state.PersistenceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveGameTest {

    /**
     * Runs before every test, so start() builds new managers and a test never inherits the game a
     * previous test left in TableView's static fields.
     */
    @Before
    public void newProcess() {
        StartTest.newProcess();
    }

    /** The game, the move count and the cards of every pile, in pile order. */
    static String table() {
        GameState.GameData data = TableView.gameManager.getGameState();
        // Tests compare these strings whole, so a change in the game index, the move count or any
        // single card makes two snapshots differ.
        return "game " + data.currentGame + " moves " + data.moves + MenuCommandsTest.piles();
    }

    /** Taps the table left to right, top to bottom, until a tap makes a move. */
    static void playOneMove(PatienceRevisited activity) {
        TableView table = activity.findViewById(R.id.table_view);
        String before = table();
        // The grid steps 40 pixels from 10, one tap per 40 by 40 cell; on a 480 by 800 table that
        // is x 10..450 (12 columns) by y 10..790 (20 rows), at most 240 taps.
        for (int y = 10; y < table.getHeight(); y += 40)
            for (int x = 10; x < table.getWidth(); x += 40) {
                long now = SystemClock.uptimeMillis();
                // Down and up share the same point and down time, 50 ms apart, so the view sees a
                // single tap and not a drag.
                table.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                table.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                // Settling first means any animation the tap started has ended before the snapshot
                // is compared.
                StartTest.settle(activity);
                if (!table().equals(before))
                    return;
            }
        // Reached only when no cell of the grid changed the snapshot.
        throw new AssertionError("no tap made a move");
    }

    static void menu(Activity activity, PatienceRevisited.MenuCommand command) {
        // Menu commands are dispatched with their enum ordinal as the item id; idling 200 ms of
        // looper time then runs what the command posted, such as a dialog or a picker start.
        activity.onOptionsItemSelected(new RoboMenuItem(command.ordinal()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Works on the latest dialog shown, which must be an AlertDialog; idle then runs the work the
     * positive listener posts.
     */
    static void answerYes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the document picker the activity started last with the given document. */
    static void pick(PatienceRevisited activity, String action, Uri document) {
        // Takes the started intent off Robolectric's queue, so each pick consumes one picker
        // request; the action check separates a save (create) from a load (open).
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, picker.getAction());
        // Delivers the document as the intent's data with RESULT_OK, as a real picker returns it.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
        StartTest.settle(activity);
    }

    @Test
    public void aHandInProgressSurvivesTheActivityAndItsProcess() {
        ActivityController<PatienceRevisited> controller = StartTest.start();
        // Two moves are played so the undo below has a move to take back that differs from the
        // deal.
        playOneMove(controller.get());
        String beforeLastMove = table();
        playOneMove(controller.get());
        String hand = table();

        controller.pause().stop().destroy();
        // With the activity destroyed and the static state cleared, the hand compared next can
        // only come from what the activity kept on its own.
        newProcess();
        PatienceRevisited activity = Robolectric.buildActivity(PatienceRevisited.class).setup().get();
        StartTest.settle(activity);
        assertEquals(hand, table());

        menu(activity, PatienceRevisited.MenuCommand.UNDO_LAST_MOVE);
        StartTest.settle(activity);
        // Undo puts the cards back; it leaves the move count as it is.
        assertEquals(beforeLastMove.replaceFirst(" moves \\d+", ""), table().replaceFirst(" moves \\d+", ""));
    }

    @Test
    public void aGameSavedToAFileComesBackAfterMoreMoves() {
        PatienceRevisited activity = StartTest.start().get();
        playOneMove(activity);
        final ByteArrayOutputStream document = new ByteArrayOutputStream();
        Uri uri = Uri.parse("content://documents/saved.state");
        shadowOf(activity.getContentResolver()).registerOutputStream(uri, document);
        // The supplier builds a new stream over the buffer on every open, so the load reads what
        // the save wrote even though it is registered before the save.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri,
                () -> new ByteArrayInputStream(document.toByteArray()));

        // The CONFIRM_ commands show a yes/no dialog before the picker, hence answerYes before
        // pick.
        menu(activity, PatienceRevisited.MenuCommand.CONFIRM_SAVE_GAME_TO_SDCARD);
        answerYes();
        pick(activity, Intent.ACTION_CREATE_DOCUMENT, uri);
        String saved = table();
        playOneMove(activity);
        // Proves the table moved on after saving, so the equality after loading shows the load
        // restored it.
        assertNotEquals(saved, table());

        menu(activity, PatienceRevisited.MenuCommand.CONFIRM_LOAD_GAME_FROM_SDCARD);
        answerYes();
        pick(activity, Intent.ACTION_OPEN_DOCUMENT, uri);
        assertEquals(saved, table());
    }

    @Test
    public void aFileThatIsNotASavedGameIsRefusedAndTheHandStays() {
        PatienceRevisited activity = StartTest.start().get();
        // A text file, a save from a newer format version (the int after the stream header) and
        // a save that ends early, in its last section.
        final ByteArrayOutputStream save = new ByteArrayOutputStream();
        Uri text = Uri.parse("content://documents/notes.txt");
        Uri newer = Uri.parse("content://documents/newer.state");
        Uri cut = Uri.parse("content://documents/cut.state");
        shadowOf(activity.getContentResolver()).registerInputStream(text, new ByteArrayInputStream("notes".getBytes()));
        shadowOf(activity.getContentResolver()).registerOutputStream(newer, save);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(newer, () -> {
            byte[] bytes = save.toByteArray();
            // toByteArray returns a copy, so this byte change affects only this one stream, and
            // the saved bytes stay intact for the cut document. The version is made one past the
            // highest PersistenceManager accepts.
            bytes[9] = (byte) (PersistenceManager.MAX_VERSION + 1);
            return new ByteArrayInputStream(bytes);
        });
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(cut,
                () -> new ByteArrayInputStream(save.toByteArray(), 0, save.size() - 30));
        // This command has no confirmation, so only the picker is answered.
        menu(activity, PatienceRevisited.MenuCommand.SAVE_GAME_TO_SDCARD);
        pick(activity, Intent.ACTION_CREATE_DOCUMENT, newer);
        // A move after saving makes the hand differ from the save, so if a load wrongly succeeded
        // the hand assertion would fail.
        playOneMove(activity);
        String hand = table();

        for (Uri document : new Uri[] {text, newer, cut}) {
            // Clearing earlier toasts makes the toast check below speak for this document only.
            ShadowToast.reset();
            menu(activity, PatienceRevisited.MenuCommand.LOAD_GAME_FROM_SDCARD);
            pick(activity, Intent.ACTION_OPEN_DOCUMENT, document);
            assertEquals(activity.getString(R.string.not_a_saved_game), ShadowToast.getTextOfLatestToast());
            assertEquals(hand, table());
        }
    }

    @Test
    public void alwaysWinnableDealsKlondikeFromTheSeedFiles() {
        PatienceRevisited activity = StartTest.start().get();
        // The title of game 0 selects which seed files are read below.
        String title = TableView.gameManager.getGames()[0].getTitle(new StringResolver(activity));
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.pref_key_klondike_chance_to_win), "Always").commit();
        // Every shuffle rule is crossed with every deal-cards value, and each pair is checked
        // against its own seed list.
        for (String shuffle : activity.getResources().getStringArray(R.array.prefs_rules_values))
            for (String dealt : activity.getResources().getStringArray(R.array.pref_klondike_deal_cards)) {
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString(activity.getString(R.string.prefs_rules_key), shuffle)
                        .putString(activity.getString(R.string.pref_key_klondike_deal_cards), dealt).commit();
                menu(activity, PatienceRevisited.MenuCommand.START_NEW_HAND_WITH_CONFIRMATION);
                answerYes();
                StartTest.settle(activity);
                long seed = TableView.gameManager.getGameState().seed;
                // The assets folder is read from the file system by a path relative to the working
                // directory; the message names the pair and seed that failed.
                assertTrue(shuffle + " " + dealt + " dealt seed " + seed, PersistenceManager.readSeedList(title,
                        TableView.settings.getRuleSet(), TableView.optionsRegistry.getKlondikeCardsDealt(),
                        "src/main/assets/").contains(seed));
            }
    }
}
