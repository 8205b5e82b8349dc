/*
 * Plays Klondike through touch events dispatched to the table view, then checks the engine's
 * piles, move count, undo, sound and end-of-hand dialogs. Helpers find a card's drawn position in
 * the front stack, drag it in small moves onto another card and settle the table; a tap is a drag
 * of zero length. One test searches a seeded deal for a tableau move and a refused drop; the other
 * rearranges the engine so one king remains, then taps it to win.
 */
package com.brivavan.revisited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.media.SoundPool;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brivavan.revisited.gamewon.fireworks.FireworksView;
import com.brivavan.revisited.gamewon.geometricsplatter.StarSplatterView;
import com.brivavan.revisited.render.CardViewState;
import com.brivavan.revisited.rules.engine.Cards;

import game.state.GameState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Klondike played by touch events on the table, as a user plays it. */
@RunWith(RobolectricTestRunner.class)
public class PlayByTouchTest {

    private static int top(int pile) {
        // A pile's top card is originY; the card beneath a card is its row, the card on it its
        // column.
        return TableView.rulesEngine.getStack(pile).originY;
    }

    private static CardViewState shown(int card) {
        // The shown state's fromPile and fromIndex serve here as the card's drawn x and y.
        return TableView.game.getFrontStack().cards[card];
    }

    private static void touch(View table, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        table.dispatchTouchEvent(event);
        // Each event is recycled after dispatch, returning it to MotionEvent's pool.
        event.recycle();
    }

    /** Presses the card where it is shown, drags it onto the card onto, lets go and lets the table settle. */
    private static void drag(PatienceRevisited activity, int card, int onto) {
        View table = activity.findViewById(R.id.table_view);
        // Presses 10 pixels inside the card's drawn corner.
        float x = shown(card).fromPile + 10, y = shown(card).fromIndex + 10;
        float dx = shown(onto).fromPile - shown(card).fromPile, dy = shown(onto).fromIndex - shown(card).fromIndex;
        touch(table, MotionEvent.ACTION_DOWN, x, y);
        // Four moves at quarter steps: with dx of 40 they land at x+10, x+20, x+30 and x+40; the
        // release is at the target.
        for (int step = 1; step <= 4; step++)
            touch(table, MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4);
        touch(table, MotionEvent.ACTION_UP, x + dx, y + dy);
        StartTest.settle(activity);
    }

    /** Presses the card and lets go where it was pressed. */
    private static void tap(PatienceRevisited activity, int card) {
        drag(activity, card, card);
    }

    /** Klondike's tableau rule: a card goes on the next higher rank of the other colour. */
    private static boolean fits(int card, int onto) {
        int value = TableView.rulesEngine.getCard(card).cardValue, ontoValue = TableView.rulesEngine.getCard(onto).cardValue;
        // A red seven fits on a black eight: opposite colours and a rank one lower.
        return Cards.isOppositeColour(value, ontoValue) && Cards.rankOf(value) + 1 == Cards.rankOf(ontoValue);
    }

    @Test
    public void movesAreMadeRefusedAndDealtByTouch() {
        PatienceRevisited activity = StartTest.start().get();
        GameState.GameData data = TableView.gameManager.getGameState();
        // Game number 2, as "Go to game number" deals it: its tableau has a card that fits on another.
        TableView.gameManager.setNextSeed(2);
        TableView.gameManager.startNewHand();
        StartTest.settle(activity);
        // 255 marks not found; the loops keep the last fitting pair and the last non-fitting pair
        // among the tableau piles 6 to 12.
        int from = 0, card = 255, onto = 255, refused = 255, refusedOnto = 255;
        for (int src = 6; src <= 12; src++)
            for (int dst = 6; dst <= 12; dst++)
                if (src != dst && fits(top(src), top(dst))) {
                    from = src;
                    card = top(src);
                    onto = top(dst);
                } else if (src != dst) {
                    refused = top(src);
                    refusedOnto = top(dst);
                }
        assertNotEquals("game 2 has a tableau move", 255, card);

        drag(activity, card, onto);
        // After the drop, the target card's column link names the dragged card, so the dragged
        // card lies on it.
        assertEquals("the card lies on the card it was dropped on", card, TableView.rulesEngine.getCard(onto).column);
        assertEquals(1, data.moves);
        // Undo through the menu must put the card back on top of its source pile.
        shadowOf(activity).clickMenuItem(PatienceRevisited.MenuCommand.UNDO_LAST_MOVE.ordinal());
        StartTest.settle(activity);
        assertEquals("the move was recorded for undo", card, top(from));

        // A card dropped where it does not fit stays where it was; settle sees its drag end.
        int under = TableView.rulesEngine.getCard(refused).row, moves = data.moves;
        drag(activity, refused, refusedOnto);
        assertEquals(Cards.NULL_INDEX, TableView.rulesEngine.getCard(refused).column);
        assertEquals(under, TableView.rulesEngine.getCard(refused).row);
        assertEquals(moves, data.moves);

        // A tap on the stock turns its top card over onto the waste, with the move sound.
        SoundPool sounds = ReflectionHelpers.getField(activity.findViewById(R.id.table_view), "soundPool");
        shadowOf(sounds).clearPlayed();
        int dealt = top(0);
        tap(activity, dealt);
        // Pile 0 is the stock and pile 1 the waste: the tapped card is now the waste's top, face
        // up, one move later.
        assertEquals(dealt, top(1));
        assertTrue(TableView.rulesEngine.getCard(dealt).faceUp);
        assertEquals(moves + 1, data.moves);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.move_card_00));
    }

    private static int pileOf(int card) {
        // No upper bound: the loop ends only when the card is found, so the card must be on some
        // pile.
        for (int pile = 0; ; pile++)
            for (int c = TableView.rulesEngine.getStack(pile).originX; c != Cards.NULL_INDEX; c = TableView.rulesEngine.getCard(c).column)
                if (c == card)
                    return pile;
    }

    @Test
    public void theLastCardToAFoundationWinsTheHand() {
        PatienceRevisited activity = StartTest.start().get();
        Cards engine = TableView.rulesEngine;
        // The engine puts every card but the last king on the foundations (2 to 5, one per suit)
        // in rank order, and that king face up on the first tableau pile.
        int king = 255;
        // Keeps the last king in card-index order.
        for (int card = 0; card < 52; card++)
            if (Cards.rankOf(engine.getCard(card).cardValue) == Cards.KING)
                king = card;
        // Rank by rank from the ace, so each foundation receives its cards in order; the chosen
        // king goes to pile 6 instead.
        for (int rank = 1; rank <= Cards.KING; rank++)
            for (int card = 0; card < 52; card++) {
                int value = engine.getCard(card).cardValue;
                // 2 plus the suit divided by 16 gives one foundation per suit, piles 2 to 5.
                int dst = card == king ? 6 : 2 + Cards.suitOf(value) / 16;
                if (Cards.rankOf(value) != rank)
                    continue;
                // Only cards not yet on their target pile are moved, each onto that pile's current
                // top.
                if (pileOf(card) != dst)
                    engine.moveCard(pileOf(card), card, dst, top(dst), false, false);
                // Flipped face up whether it was moved or not.
                engine.flipCard(dst, card, true, false, false);
            }
        StartTest.settle(activity);
        // The won count before the winning move.
        int won = TableView.gameManager.getScores().current().getWon();

        // Tapping the king alone plays it to its suit's foundation, which completes all four.
        tap(activity, king);
        assertEquals(king, top(2 + Cards.suitOf(engine.getCard(king).cardValue) / 16));
        assertFalse("the hand is over", TableView.gameManager.getGameState().inProgress);
        assertEquals("counted as won", won + 1, TableView.gameManager.getScores().current().getWon());
        Dialog celebration = ShadowDialog.getLatestDialog();
        assertTrue(celebration.isShowing());
        // The celebration's content view may be either of two kinds, and both are accepted.
        View view = ((ViewGroup) celebration.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(view instanceof FireworksView || view instanceof StarSplatterView);

        // A tap closes the celebration; the statistics dialog follows with this game's figures.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        game.state.Score score = TableView.gameManager.getScores().current();
        AlertDialog stats = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(stats.isShowing());
        // The message is the status line with the won count, total and win percentage, then the
        // new-hand question on the next line.
        assertEquals(activity.getString(R.string.status_line_format, Integer.toString(won + 1),
                Integer.toString(score.getTotal()), score.getWinPercentage()) + "\n" + activity.getString(R.string.confirm_new_hand),
                shadowOf(stats).getMessage().toString());
    }
}
