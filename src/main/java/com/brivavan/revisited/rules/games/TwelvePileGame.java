/*
 * Defines a twelve-tableau, four-foundation patience game wholly through static members, gathered
 * into the public GameRules instance game. reserveDealer shuffles the deck and adds a face-down
 * marker card whose index is kept in savedCard; autoDealRule then sends the deck's aces to the
 * foundations and deals the rest into the tableau until the marker is reached. The deal rule on
 * pile 0 collects every tableau card back onto the deck and redeals it the same way. savedCard is
 * shared state that stateSaver and stateRestorer persist, and it must be set before any deal runs.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.GameController;
import com.brivavan.revisited.R;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import game.state.Board;
import game.state.GameState;

/**
 * Twelve tableau piles dealt from the deck, four foundations built up from the aces.
 */

public class TwelvePileGame {

    /**
     * Deck 0, foundations 1 to 4, tableau 5 to 16; RESERVE_PILE works out to 17, which equals the
     * number of entries in PILE_SPECS and is passed to GameRules in the pile-count position.
     */
    public static final int DECK_PILE = 0, FIRST_FOUNDATION = 1, LAST_FOUNDATION = 4,
            FOUNDATION_COUNT = (LAST_FOUNDATION - FIRST_FOUNDATION + 1),
            FIRST_TABLEAU = 5, TABLEAU_COUNT = 12, LAST_TABLEAU = (FIRST_TABLEAU + TABLEAU_COUNT - 1),
            RESERVE_PILE = LAST_TABLEAU + 1;

    // marker card in the deck that ends the real cards while dealing
    private static int savedCard = -1;

    /**
     * Entry order must match the constants above; the tableau entries take 0 to 5 in their second
     * argument, with 1 in the third for piles 5 to 10 and 2 for piles 11 to 16.
     */
    private static Cards.StackSpec PILE_SPECS[]
            = {
            /* 0 */new Cards.StackSpec(GameState.PileType.DECK, 5, 0, 0, 0, Cards.STACK_KIND_80, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.DOWN, 0),
            /* 1 */new Cards.StackSpec(GameState.PileType.FOUNDATION, 0, 0, 2, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.DOWN, 0),
            /* 2 */new Cards.StackSpec(GameState.PileType.FOUNDATION, 1, 0, 3, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.DOWN, 0),
            /* 3 */new Cards.StackSpec(GameState.PileType.FOUNDATION, 2, 0, 4, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.DOWN, 0),
            /* 4 */new Cards.StackSpec(GameState.PileType.FOUNDATION, 3, 0, 5, 0, Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.DOWN, 0),
            /* 5 */new Cards.StackSpec(GameState.PileType.TABLEAU, 0, 1, 0, 1, Cards.STACK_KIND_96, GameState.SpreadMode.TOP, false, true, 0, Cards.DealDirection.UP, 0),
            /* 6 */new Cards.StackSpec(GameState.PileType.TABLEAU, 1, 1, 1, 1, Cards.STACK_KIND_96, GameState.SpreadMode.TOP, false, true, 0, Cards.DealDirection.UP, 0),
            /* 7 */new Cards.StackSpec(GameState.PileType.TABLEAU, 2, 1, 2, 1, Cards.STACK_KIND_96, GameState.SpreadMode.TOP, false, true, 0, Cards.DealDirection.UP, 0),
            /* 8 */new Cards.StackSpec(GameState.PileType.TABLEAU, 3, 1, 3, 1, Cards.STACK_KIND_96, GameState.SpreadMode.TOP, false, true, 0, Cards.DealDirection.UP, 0),
            /* 9 */new Cards.StackSpec(GameState.PileType.TABLEAU, 4, 1, 4, 1, Cards.STACK_KIND_96, GameState.SpreadMode.TOP, false, true, 0, Cards.DealDirection.UP, 0),
            /* 10 */new Cards.StackSpec(GameState.PileType.TABLEAU, 5, 1, 5, 1, Cards.STACK_KIND_96, GameState.SpreadMode.TOP, false, true, 0, Cards.DealDirection.UP, 0),
            /* 11 */new Cards.StackSpec(GameState.PileType.TABLEAU, 0, 2, 0, 2, Cards.STACK_KIND_96, GameState.SpreadMode.TOP, false, true, 0, Cards.DealDirection.UP, 0),
            /* 12 */new Cards.StackSpec(GameState.PileType.TABLEAU, 1, 2, 1, 2, Cards.STACK_KIND_96, GameState.SpreadMode.TOP, false, true, 0, Cards.DealDirection.UP, 0),
            /* 13 */new Cards.StackSpec(GameState.PileType.TABLEAU, 2, 2, 2, 2, Cards.STACK_KIND_96, GameState.SpreadMode.TOP, false, true, 0, Cards.DealDirection.UP, 0),
            /* 14 */new Cards.StackSpec(GameState.PileType.TABLEAU, 3, 2, 3, 2, Cards.STACK_KIND_96, GameState.SpreadMode.TOP, false, true, 0, Cards.DealDirection.UP, 0),
            /* 15 */new Cards.StackSpec(GameState.PileType.TABLEAU, 4, 2, 4, 2, Cards.STACK_KIND_96, GameState.SpreadMode.TOP, false, true, 0, Cards.DealDirection.UP, 0),
            /* 16 */new Cards.StackSpec(GameState.PileType.TABLEAU, 5, 2, 5, 2, Cards.STACK_KIND_96, GameState.SpreadMode.TOP, false, true, 0, Cards.DealDirection.UP, 0)
    };


    private static class TableToPileRule extends Cards.Checker {
        @Override
        public Cards.Progress check(int from, int to, int cardIndex, GameState.GameData data, Cards cards) {
            GameState.PileState pile = cards.getStack(to);
            GameState.Card card = cards.getCard(cardIndex);

            // The code in this file treats 255 as no card: column links a card to the one above
            // it, row to the one beneath, and a pile's originY is its top card.
            if (card.column != 255) {
                return Cards.PROGRESS_CANT;        // card is not on top of its pile
            }

            int topSig = pile.originY;
            // An empty foundation takes only a rank-1 card; otherwise the foundation's top card is
            // passed first and the moving card second to isSuitedAscending.
            if (topSig == 255) {
                if (Cards.rankOf(card.cardValue) == 1) {
                    return Cards.PROGRESS_SOME;
                }
            } else if (cards.isSuitedAscending(topSig, cardIndex)) {
                return Cards.PROGRESS_SOME;
            }

            return Cards.PROGRESS_CANT;
        }
    }

    private static class CaptureTopRule extends Cards.Selector {
        @Override
        public boolean select(int from, GameController.Slot from_id, GameController.Slot to_id, Cards cards) {
            // Both slots are set to the source pile's top card, whichever card was picked.
            to_id.value = from_id.value = cards.getStack(from).originY;
            return true;
        }
    }

    private static class TableauMoveRule extends Cards.Checker {
        @Override
        public Cards.Progress check(int from, int to, int cardIndex, GameState.GameData data, Cards cards) {
            GameState.PileState pile = cards.getStack(to);
            if (from == to) {
                return Cards.PROGRESS_CANT;
            }

            int topSig = pile.originY;
            // Empty tableau piles never accept a card. The isSuitedAscending arguments are the
            // reverse of TableToPileRule's: the moving card first, the destination's top second.
            if (topSig == 255) {
                return Cards.PROGRESS_CANT;
            } else if (cards.isSuitedAscending(cardIndex, topSig)) {
                if (FIRST_FOUNDATION <= from && from <= LAST_FOUNDATION) {
                    // foundation to table
                    return Cards.PROGRESS_NO_HINT;
                } else if (cards.isSuitedAscending(cardIndex, cards.getCard(cardIndex).row)) {
                    // card already lies on a matching card
                    return Cards.PROGRESS_NONE;
                } else {
                    // A card whose current underlying card (row) already passes the same test gets
                    // PROGRESS_NONE above, so PROGRESS_SOME is reported only when it does not.
                    return Cards.PROGRESS_SOME;
                }
            }

            return Cards.PROGRESS_CANT;
        }
    }

    private static class FoundationsCompleteCheck extends GameRules.WinCheck {
        @Override
        public boolean isWon(boolean stalled, Cards cards) {
            // Won only when each of foundations 1 to 4 is non-empty with a rank-13 top card; an
            // empty foundation returns false at once, and stalled is not consulted.
            for (int pileIndex = FIRST_FOUNDATION; pileIndex <= LAST_FOUNDATION; pileIndex++) {
                int cardIndex = cards.getStack(pileIndex).originY;
                if (cardIndex == 255) {
                    return false;
                } else {
                    GameState.Card card = cards.getCard(cardIndex);
                    if (Cards.rankOf(card.cardValue) != 13) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    private static class ReserveDealer extends GameRules.DealAction {
        @Override
        public void deal(Cards cards, GameState.GameData data, Board.ScoreTable scoreTable) {
            cards.shuffleStack(DECK_PILE, false);
            // addCard's returned index goes into the static savedCard, which dealDeckToTableau
            // compares against and StateSaver writes out.
            savedCard = cards.addCard(Cards.makeCard(0, 32, 13), data);
            cards.getCard(savedCard).faceUp = false;
            // the face-down marker card stops the deal in dealDeckToTableau
            cards.pushCard(savedCard, DECK_PILE, data);
        }
    }

    /**
     * Empties piles 16 down to 5, moving each pile's cards top first onto the deck's current top
     * card.
     */
    private static void collectTableauToDeck(boolean doFeedback, Cards cards) {
        // gather all cards back onto the deck, last pile first
        for (int srcPile = LAST_TABLEAU; srcPile >= FIRST_TABLEAU; srcPile--) {
            GameState.PileState sourcePile = cards.getStack(srcPile);
            int card = sourcePile.originY;
            if (card != 255) {
                for (; card != 255; ) {
                    // row, the card beneath, is read into card before the move relinks the moved
                    // card onto the deck; oink holds the card being moved.
                    int oink = card;
                    card = cards.getCard(card).row;
                    cards.moveTopCard(srcPile, oink, DECK_PILE, cards.getStack(DECK_PILE).originY,
                            true, doFeedback, true);
                }
            }
        }
    }

    private static void dealDeckToTableau(Cards cards, boolean doFeedback, boolean dealToEdges) {
        // deal the deck four cards to each tableau pile until the marker card is reached
        GameState.PileState deckPile = cards.getStack(DECK_PILE);
        // The outer test stops before a new pile once the deck's top is the marker; the inner
        // break stops mid-pile. With 10 real cards above the marker, piles 5 and 6 take 4, pile 7
        // takes 2 and the rest none; with 50, piles 5 to 16 take 48 and 2 stay on the deck.
        for (int destPile = FIRST_TABLEAU; destPile <= LAST_TABLEAU
                && deckPile.originY != savedCard; destPile++) {
            for (int take = 1; take <= 4; take++) {
                int card = deckPile.originY;
                if (card == savedCard) {
                    // end of real cards
                    break;
                }
                cards.moveTopCard(DECK_PILE, card, destPile, cards.getStack(destPile).originY,
                        true, doFeedback, dealToEdges);
            }
        }
    }

    private static class AutoDealRule extends GameRules.MoveCallback {
        @Override
        public void onMove(Cards cards, GameState.GameData data, Board.ScoreTable table) {
            // move the aces to the foundations, then deal the rest
            int nextPile = 1;
            int nextCard;
            // Walks the deck from originX through column links; nextCard is taken before an ace is
            // moved so the walk continues from the ace's old neighbour.
            for (int card = cards.getStack(0).originX; card != 255; card = nextCard) {
                GameState.Card checkC = cards.getCard(card);
                nextCard = checkC.column;
                if (Cards.rankOf(checkC.cardValue) == 1) {
                    int destCard = cards.getStack(nextPile).originY;
                    cards.moveTopCard(DECK_PILE, card, nextPile, destCard, true, true, false);
                    nextPile++;
                }
            }
            // Dealing starts only after the aces are out, so none of them reaches the tableau
            // here.
            dealDeckToTableau(cards, true, false);
        }
    }

    private static class AlwaysAllowRule extends Cards.Selector {
        @Override
        public boolean select(int pile, GameController.Slot downlink, GameController.Slot column, Cards cards) {
            // Accepts without setting either slot.
            return true;
        }
    }

    private static class AfterMoveRefill extends Cards.Mover {
        @Override
        public void doMove(int srcPile, int destPile, int sourceHandle, boolean doFeedback, GameState.GameData data, Cards cards) {
            // Ignores its pile and card arguments: any deal move gathers the whole tableau and
            // redeals it, passing true for the last moveTopCard flag where the setup deal passes
            // false.
            collectTableauToDeck(doFeedback, cards);
            dealDeckToTableau(cards, doFeedback, true);
        }
    }

    private static class StateSaver extends GameRules.StateWriter {
        @Override
        public void write(ObjectOutputStream stream) throws IOException {
            // writeShort keeps the low 16 bits and readShort sign-extends, so savedCard, including
            // -1, survives the round trip while it stays in the short range.
            stream.writeShort(savedCard);
        }
    }

    private static class StateRestorer extends GameRules.StateReader {
        @Override
        public void read(ObjectInputStream stream) throws IOException {
            savedCard = stream.readShort();
        }
    }

    /**
     * These instances must be declared above MOVE_RULES and game, which read them during static
     * initialisation.
     */
    private static TableToPileRule tableToPileRule = new TableToPileRule();
    private static CaptureTopRule captureTopRule = new CaptureTopRule();
    private static TableauMoveRule tableauMoveRule = new TableauMoveRule();
    private static FoundationsCompleteCheck foundationsCompleteCheck = new FoundationsCompleteCheck();
    private static ReserveDealer reserveDealer = new ReserveDealer();
    private static AutoDealRule autoDealRule = new AutoDealRule();
    private static AlwaysAllowRule alwaysAllowRule = new AlwaysAllowRule();
    private static AfterMoveRefill afterMoveRefill = new AfterMoveRefill();
    private static StateSaver stateSaver = new StateSaver();
    private static StateRestorer stateRestorer = new StateRestorer();

    /**
     * The first two rules move tableau cards, to foundations or other tableau piles; the deal rule
     * on pile 0 has no checker and hands off to afterMoveRefill.
     */
    private static Cards.Rule[] MOVE_RULES = {
            new Cards.Rule("table to pile", new Cards.Range(FIRST_TABLEAU, LAST_TABLEAU),
                    new Cards.Range(FIRST_TABLEAU, LAST_TABLEAU), new Cards.Range(FIRST_FOUNDATION, LAST_FOUNDATION),
                    Cards.HelpKind.AUTO, null, tableToPileRule, null),

            new Cards.Rule("table to table", new Cards.Range(FIRST_TABLEAU, LAST_TABLEAU),
                    new Cards.Range(FIRST_TABLEAU, LAST_TABLEAU), new Cards.Range(FIRST_TABLEAU, LAST_TABLEAU),
                    Cards.HelpKind.HELPFUL, captureTopRule, tableauMoveRule, null),

            new Cards.Rule("deal", new Cards.Range(0, 0), new Cards.Range(0, 0), new Cards.Range(0, 0),
                    Cards.HelpKind.HELPFUL, alwaysAllowRule, null, afterMoveRefill)
    };

    private static final int MOVE_RULE_COUNT = MOVE_RULES.length;

    /**
     * Wires in foundationsCompleteCheck as the win test, autoDealRule and reserveDealer for setup,
     * and stateSaver and stateRestorer for savedCard.
     */
    public static GameRules game = new GameRules(R.string.title_game_klondike, Cards.makeCard(0, 0, 1), Cards.makeCard(0, 48, 13),
            1, RESERVE_PILE, foundationsCompleteCheck, autoDealRule, null, reserveDealer, null,
            stateSaver, stateRestorer,
            PILE_SPECS,
            MOVE_RULE_COUNT, MOVE_RULES, 0, 0, true, R.string.service_k_12_game,
            GameRules.Difficulty.MEDIUM, GameRules.Difficulty.EASY, false, -1,
            Cards.Snapshot.EMPTY, GameRules.NO_INTS, GameRules.NO_VARIANT);
}
