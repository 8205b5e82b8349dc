/*
 * Helpers shared by the launcher tests, plus one test that the first start deals the default game.
 * newProcess clears the static TableView fields, and start builds the activity through its whole
 * lifecycle, then settles it. settle draws the table frame by frame until its animations end, and
 * cardsOnPiles counts what the deal placed.
 */
package com.brivavan.revisited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.TextView;

import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.util.StringResolver;

import game.state.GameState;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Counts the cards linked on every pile of the current deal. */
    static int cardsOnPiles() {
        GameState.GameData data = TableView.gameManager.getGameState();
        int count = 0;
        // Each pile is a chain: start at its stack's originX and follow each card's column until
        // NULL_INDEX, so an empty pile counts 0.
        for (int p = 0; p < data.pileCount; p++)
            for (int c = TableView.rulesEngine.getStack(p).originX; c != Cards.NULL_INDEX;
                 c = TableView.rulesEngine.getCard(c).column)
                count++;
        return count;
    }

    /** Draws the table frame by frame, as the screen would, until its animations end. */
    static void settle(PatienceRevisited activity) {
        TableView table = activity.findViewById(R.id.table_view);
        // The canvas is sized to the laid-out view; Bitmap.createBitmap throws for a zero width or
        // height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(table.getWidth(), table.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 200 frames, each idling 200 ms of looper time and sleeping 20 ms, so about 4
        // seconds of real waiting before giving up.
        for (int frame = 0; frame < 200; frame++) {
            table.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Done only when neither an animation nor a title update is pending.
            if (!TableView.game.hasPendingAnimation() && !table.pendingTitleUpdate)
                return;
            try {
                Thread.sleep(20); // the animations run on the real clock
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the table never settled");
    }

    /** A fresh start of the program: the launcher keeps these across activities. */
    static void newProcess() {
        TableView.gameManager = null;
        TableView.rulesEngine = null;
        TableView.settings = null;
        TableView.optionsRegistry = null;
    }

    static ActivityController<PatienceRevisited> start() {
        ActivityController<PatienceRevisited> controller =
                Robolectric.buildActivity(PatienceRevisited.class).setup();
        settle(controller.get());
        return controller;
    }

    @Test
    public void startDealsTheDefaultGame() {
        PatienceRevisited activity = start().get();
        GameState.GameData data = TableView.gameManager.getGameState();
        assertTrue("a hand is in progress", data.inProgress);
        assertEquals(0, data.currentGame);
        assertEquals(52, data.cardCount);
        assertEquals(data.cardCount, cardsOnPiles());
        // A null from validateState means the deal broke no rule the engine checks.
        assertNull(TableView.rulesEngine.validateState());
        String title = TableView.gameManager.getCurrentGame().getTitle(new StringResolver(activity));
        // The top title must show the current game's title, so the start also updated the view.
        assertEquals(title, ((TextView) activity.findViewById(R.id.TopTitle)).getText().toString());
    }
}
