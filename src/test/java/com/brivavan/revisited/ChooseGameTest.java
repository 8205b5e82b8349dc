/*
 * Drives the game list under Robolectric: each test picks games through the CHOOSE_GAME menu,
 * waits for the deal, then reads or edits the static TableView.gameManager and
 * TableView.rulesEngine directly. Helpers set chosen cards on pile tops so that single rules can
 * be probed with canMoveTo and cardPlay. Every choice redeals, so choose must come before any card
 * edits. The setup before each test clears the cached settings and turns animations off before the
 * activity starts.
 */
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
import java.util.Locale;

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
        // As in a new process: the settings of an earlier test read that test's preferences.
        TableView.settings = null;
        // Stored synchronously by commit before the activity starts, so the first deal already
        // runs with no animation speed.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("animation_speed", "None").commit();
        activity = StartTest.start().get();
    }

    /** Picks the game from the list CHOOSE_GAME shows and waits for its deal. */
    private GameRules choose(int game) {
        // Menu item ids are the command's ordinal; the list it opens holds one item per game in
        // game-number order, so an item index equals a game number.
        shadowOf(activity).clickMenuItem(PatienceRevisited.MenuCommand.CHOOSE_GAME.ordinal());
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(GameController.GAME_COUNT, shadowOf(list).getItems().length);
        shadowOf(list).clickOnItem(game);
        // Runs the main-looper tasks due within 100 ms of simulated time, so the click's deal is
        // under way before settle waits it out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        StartTest.settle(activity);
        assertEquals(game, TableView.gameManager.getGameState().currentGame);
        GameRules rules = TableView.gameManager.getCurrentGame();
        // The list text must match the chosen game's title, so a list out of step with the games
        // fails here.
        assertEquals(rules.getTitle(new StringResolver(activity)), shadowOf(list).getItems()[game].toString());
        return rules;
    }

    /** Some card can be dropped on another pile, or a pile plays when touched (a deal from the stock). */
    private static boolean aMoveIsLegal(GameRules rules, GameState.GameData data) {
        Cards cards = TableView.rulesEngine;
        // Walks each pile from its top card (originY) down through the row links to NULL_INDEX,
        // trying every card against every pile, its own pile included.
        for (int from = 0; from < data.pileCount; from++)
            for (int card = cards.getStack(from).originY; card != Cards.NULL_INDEX; card = cards.getCard(card).row)
                for (int to = 0; to < data.pileCount; to++)
                    if (cards.canMoveTo(data, from, to, card))
                        return true;
        // A touch on a pile is a cardPlay from the pile to itself with no card; the same call
        // turns the stock in redeals, so a true result here may already have changed the table.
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
        // Each pass redeals through choose, so whatever aMoveIsLegal changed is replaced; the
        // title serves as the assertion message and names the failing game.
        for (int game = 0; game < GameController.GAME_COUNT; game++) {
            GameRules rules = choose(game);
            GameState.GameData data = TableView.gameManager.getGameState();
            String title = rules.getTitle(new StringResolver(activity));
            assertEquals(title, text(R.id.TopTitle, activity));
            assertTrue(title, data.inProgress);
            // As many cards lie on the piles as the game deals.
            assertEquals(title, data.cardCount, StartTest.cardsOnPiles());
            // validateState returns null when the engine finds nothing inconsistent.
            assertNull(title, TableView.rulesEngine.validateState());
            assertTrue(title + " has a legal move", aMoveIsLegal(rules, data));
        }
    }

    /** Grandfather's Clock moves its clock cards out of the deck before the deal: the table must already be its own. */
    @Test
    public void aGameThatMovesCardsInItsOwnDealFollowsAnotherGame() {
        // Seeded before each choice, so both deals repeat whether or not the first choice uses up
        // the seed.
        TableView.gameManager.setNextSeed(1);
        choose(0);
        TableView.gameManager.setNextSeed(1);
        choose(54);
        assertEquals(TableView.gameManager.getGameState().cardCount, StartTest.cardsOnPiles());
        assertNull(TableView.rulesEngine.validateState());
    }

    /** A hint still blinking when another game is chosen must not hold back the new title. */
    @Test
    public void aGameChosenDuringAHintShowsItsTitle() {
        choose(8);
        // Nothing settles the hint before the next CHOOSE_GAME click, so its blink is still
        // pending when the new game is dealt.
        shadowOf(activity).clickMenuItem(PatienceRevisited.MenuCommand.GIVE_HINT.ordinal());
        GameRules montana = choose(2);
        assertEquals(montana.getTitle(new StringResolver(activity)), text(R.id.TopTitle, activity));
    }

    /** Gives the pile's top card this suit and rank, face up; returns the card. */
    private static int top(int pile, int suit, int rank) {
        // Overwrites the top card's value in place, so the table may then hold two cards of one
        // value; only the rule checks that follow read it.
        int card = TableView.rulesEngine.getStack(pile).originY;
        TableView.rulesEngine.getCard(card).cardValue = Cards.makeCard(0, suit, rank);
        TableView.rulesEngine.getCard(card).faceUp = true;
        return card;
    }

    /** Whether a seven of the suit may go from one tableau pile onto the eight of hearts on the next. */
    private boolean sevenGoesOnEightOfHearts(int game, int from, int suit) {
        choose(game);
        // The eight goes on the destination pile before the seven is set on the source; canMoveTo
        // is then asked about the seven's card index.
        top(from + 1, Cards.SUIT_HEARTS, 8);
        return TableView.rulesEngine.canMoveTo(TableView.gameManager.getGameState(), from, from + 1, top(from, suit, 7));
    }

    @Test
    public void tableauBuildsDownInAlternateColoursInOneSuitOrInAnySuitAsTheGameSays() {
        // FreeCell and Baker's Game share one file and differ only here; tableau piles from 9.
        assertTrue(sevenGoesOnEightOfHearts(14, 9, Cards.SUIT_SPADES));
        assertFalse(sevenGoesOnEightOfHearts(14, 9, Cards.SUIT_DIAMONDS));
        assertFalse(sevenGoesOnEightOfHearts(14, 9, Cards.SUIT_HEARTS));
        // Game 28 builds in suit: only the seven of hearts goes on the eight of hearts.
        assertTrue(sevenGoesOnEightOfHearts(28, 9, Cards.SUIT_HEARTS));
        assertFalse(sevenGoesOnEightOfHearts(28, 9, Cards.SUIT_SPADES));
        assertFalse(sevenGoesOnEightOfHearts(28, 9, Cards.SUIT_DIAMONDS));
        // Spider takes any suit on the tableau.
        assertTrue(sevenGoesOnEightOfHearts(4, 9, Cards.SUIT_DIAMONDS));
        assertTrue(sevenGoesOnEightOfHearts(4, 9, Cards.SUIT_SPADES));
    }

    @Test
    public void pyramidRemovesUncoveredPairsMakingThirteenAndPairsRemovesEqualRanks() {
        GameRules pyramid = choose(24);
        GameState.GameData data = TableView.gameManager.getGameState();
        Cards cards = TableView.rulesEngine;
        // Piles 26 to 32 are the bottom row; 20 sits on 26 and 27.
        int six = top(26, Cards.SUIT_SPADES, 6);
        top(27, Cards.SUIT_HEARTS, 7);
        top(28, Cards.SUIT_HEARTS, 6);
        int covered = top(20, Cards.SUIT_CLUBS, 7);
        // Six and six make 12, not 13, so no drop is offered.
        assertFalse(cards.canMoveTo(data, 26, 28, six));
        // Seven and six make 13, but the seven on pile 20 is still covered by piles 26 and 27.
        assertFalse(cards.canMoveTo(data, 20, 28, covered));
        // Six of spades and seven of hearts make 13 and both are uncovered: playing one onto the
        // other removes the pair and empties both piles.
        assertTrue(cards.cardPlay(pyramid, data, false, 26, 27, six, false));
        assertEquals(Cards.NULL_INDEX, cards.getStack(26).originY);
        assertEquals(Cards.NULL_INDEX, cards.getStack(27).originY);
        // With 26 and 27 empty, the seven of clubs is uncovered and pairs with the six of hearts
        // on 28.
        assertTrue(cards.cardPlay(pyramid, data, false, 20, 28, covered, false));
        // Removed cards are moved to another pile rather than dropped, so the count still holds.
        assertEquals(data.cardCount, StartTest.cardsOnPiles());

        GameRules pairs = choose(1);
        data = TableView.gameManager.getGameState();
        int nine = top(1, Cards.SUIT_SPADES, 9);
        top(2, Cards.SUIT_HEARTS, 9);
        top(3, Cards.SUIT_HEARTS, 10);
        // Nine and ten are different ranks, so no drop.
        assertFalse(cards.canMoveTo(data, 1, 3, nine));
        assertTrue(cards.cardPlay(pairs, data, false, 1, 2, nine, false));
        // Both nines go to the deck pile, which the deal left empty.
        assertEquals(nine, cards.getStack(0).originX);
        // The spade nine is the deck pile's bottom card and the card laid on it is the pile's top,
        // so the pile holds exactly two cards, the spade nine at the bottom.
        assertEquals(cards.getStack(0).originY, cards.getCard(nine).column);
    }

    /** The options are read back on a Turkish device too: by default a king fills an empty Klondike pile. */
    @Test
    public void optionsHoldInATurkishLocale() {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            choose(0);
            // Pile 6 is emptied; the king of spades set on pile 7 must then be allowed onto it.
            TableView.rulesEngine.emptyStack(6, false, false);
            assertTrue(TableView.rulesEngine.canMoveTo(TableView.gameManager.getGameState(), 7, 6, top(7, Cards.SUIT_SPADES, 13)));
        } finally {
            // Restored in finally, so later tests in the same JVM run in the original locale even
            // when an assertion fails.
            Locale.setDefault(before);
        }
    }

    /** Touches the stock until it refuses; returns how often it was turned over. */
    private int redeals(int game) {
        GameRules rules = choose(game);
        GameState.GameData data = TableView.gameManager.getGameState();
        // Touches the stock (pile 0 onto itself, no card) and returns the tally at the first
        // refusal; 300 accepted touches count as no limit and give -1. For game 24 the test
        // expects the tally to read 2 at that refusal.
        for (int touch = 0; touch < 300; touch++)
            if (!TableView.rulesEngine.cardPlay(rules, data, false, 0, 0, Cards.NULL_INDEX, false))
                return data.tally;
        return -1;
    }

    @Test
    public void theStockIsTurnedOverAsOftenAsTheGameAllows() {
        // The options' defaults: two redeals in Pyramid, none in Vegas; Klondike has no limit.
        assertEquals(2, redeals(24));
        assertEquals(0, redeals(13));
        // Klondike accepts all 300 touches, hence -1.
        assertEquals(-1, redeals(0));
    }
}
