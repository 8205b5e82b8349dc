package com.brivavan.revisited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.util.StringResolver;

import game.state.GameState;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChooseGameTest {

    private PatienceRevisited activity;

    @Before
    public void startWithoutAnimations() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("animation_speed", "None").commit();
        activity = StartTest.start().get();
    }

    /** Picks the game from the list CHOOSE_GAME shows and waits for its deal. */
    private GameRules choose(int game) {
        shadowOf(activity).clickMenuItem(PatienceRevisited.MenuCommand.CHOOSE_GAME.ordinal());
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(GameController.GAME_COUNT, shadowOf(list).getItems().length);
        shadowOf(list).clickOnItem(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StartTest.settle(activity);
        assertEquals(game, TableView.gameManager.getGameState().currentPile);
        return TableView.gameManager.getCurrentGame();
    }

    /** Some card can be dropped on another pile, or a pile plays when touched (a deal from the stock). */
    private static boolean aMoveIsLegal(GameRules rules, GameState.GameData data) {
        Cards cards = TableView.rulesEngine;
        for (int from = 0; from < data.pileCount; from++)
            for (int card = cards.getStack(from).originY; card != Cards.NULL_INDEX; card = cards.getCard(card).row)
                for (int to = 0; to < data.pileCount; to++)
                    if (cards.canMoveTo(data, from, to, card))
                        return true;
        for (int pile = 0; pile < data.pileCount; pile++)
            if (cards.cardPlay(rules, data, false, pile, pile, Cards.NULL_INDEX, false))
                return true;
        return false;
    }

    private static String text(int id, PatienceRevisited activity) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void everyGameDealsFromTheListWithItsTitleAndALegalMove() {
        for (int game = 0; game < GameController.GAME_COUNT; game++) {
            GameRules rules = choose(game);
            GameState.GameData data = TableView.gameManager.getGameState();
            String title = rules.getTitle(new StringResolver(activity));
            assertEquals(title, text(R.id.TopTitle, activity));
            assertTrue(title, data.finished);
            assertEquals(title, data.score, StartTest.cardsOnPiles());
            assertNull(title, TableView.rulesEngine.validateState());
            assertTrue(title + " has a legal move", aMoveIsLegal(rules, data));
        }
    }

    /** Grandfather's Clock moves its clock cards out of the deck before the deal: the table must already be its own. */
    @Test
    public void aGameThatMovesCardsInItsOwnDealFollowsAnotherGame() {
        TableView.gameManager.setNextSeed(1);
        choose(0);
        TableView.gameManager.setNextSeed(1);
        choose(54);
        assertEquals(TableView.gameManager.getGameState().score, StartTest.cardsOnPiles());
        assertNull(TableView.rulesEngine.validateState());
    }
}
