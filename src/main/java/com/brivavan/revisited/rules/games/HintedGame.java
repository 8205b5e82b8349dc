/*
 * Sets up an eight-foundation, ten-tableau layout on top of PatienceLayoutRules. The constructor
 * fills, in order, the inherited index fields, the pile specs, the move rules and then the
 * GameRules object, because each step reads values set by the one before. The only behaviour
 * defined here is StockRedealRule, handed to GameRules as its callback, which empties the deck
 * pile by dealing its cards one at a time round the tableau.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.Board;
import game.state.GameState;

public class HintedGame extends PatienceLayoutRules {

    /**
     * An inner, non-static class so onMove can read deckIndex, tableauStart and tableauEnd from
     * this instance; it is built before the constructor body runs, but it reads those fields only
     * when called, after they are set.
     */
    private StockRedealRule redealRule = new StockRedealRule();

    public HintedGame() {
        deckIndex = 0;
        foundationCount = 8;
        // With deckIndex 0 and eight foundations, the foundations take indices 1 to 8, the tableau
        // 9 to 18, and stockPile comes out as 19, one past the last tableau and equal to the 19
        // entries of piles.
        foundationStart = deckIndex + 1;
        foundationEnd = foundationStart + foundationCount - 1;
        tableauStart = foundationEnd + 1;
        tableauCount = 10;
        tableauEnd = tableauStart + tableauCount - 1;
        stockPile = tableauStart + tableauCount;

        // Array order must match the indices above: slot 0 is the deck, slots 1 to 8 foundations,
        // slots 9 to 18 tableau.
        piles = new Cards.StackSpec[]{
                deck(0, 0), foundation(1, 0), foundation(2, 0), foundation(3, 0), foundation(4, 0),
                foundation(5, 0), foundation(6, 0), foundation(7, 0), foundation(8, 0),
                tableau(0, 1, 1), tableau(1, 1, 2), tableau(2, 1, 3),
                tableau(3, 1, 4), tableau(4, 1, 5), tableau(5, 1, 6), tableau(6, 1, 7),
                tableau(7, 1, 8), tableau(8, 1, 9), tableau(9, 1, 10)
        };

        moveTypes = new Cards.Rule[]{
                new Cards.Rule("tableau to foundation",
                        new Cards.Range(tableauStart, tableauEnd),
                        new Cards.Range(tableauStart, tableauEnd),
                        new Cards.Range(foundationStart, foundationEnd),
                        Cards.HelpKind.AUTO, null, autoFoundationRule, null),

                new Cards.Rule("tableau to tableau",
                        new Cards.Range(tableauStart, tableauEnd),
                        new Cards.Range(tableauStart, tableauEnd),
                        new Cards.Range(tableauStart, tableauEnd),
                        Cards.HelpKind.HELPFUL, tableauPickupRule, tableauDropRule, null),

                new Cards.Rule("foundation to tableau",
                        new Cards.Range(foundationStart, foundationEnd),
                        new Cards.Range(foundationStart, foundationEnd),
                        new Cards.Range(tableauStart, tableauEnd),
                        Cards.HelpKind.NO_HELP, null, tableauDropRule, null),

                new Cards.Rule("hint",
                        new Cards.Range(tableauStart, tableauEnd),
                        new Cards.Range(tableauStart, tableauEnd),
                        new Cards.Range(tableauStart, tableauEnd), Cards.HelpKind.HINT, null, hintRule, moveExecutor)
        };

        moveTypeCount = moveTypes.length;

        // Built last because it takes piles, moveTypeCount and moveTypes.
        gameConfig = new GameRules(R.string.title_game_golf, Cards.makeCard(0, 0, 1), Cards.makeCard(0, 48, 13),
                2, stockPile, winChecker, redealRule, null, null, null, null, null,
                piles, moveTypeCount, moveTypes, 2, 1, true, R.string.service_golf,
                GameRules.Difficulty.MEDIUM, GameRules.Difficulty.MEDIUM, false, -1,
                Cards.Snapshot.EMPTY, GameRules.NO_INTS, GameRules.NO_VARIANT);
    }

    protected static Cards.StackSpec foundation(int relPos, int absPos) {
        return new Cards.StackSpec(GameState.PileType.FOUNDATION, relPos, absPos, relPos, absPos,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_COUNT, false, false, 0, Cards.DealDirection.UP, 0);
    }

    protected static Cards.StackSpec deck(int relPos, int absPos) {
        return new Cards.StackSpec(GameState.PileType.DECK, relPos, absPos, relPos, absPos,
                Cards.STACK_KIND_80, GameState.SpreadMode.NONE, false, false, 0, Cards.DealDirection.DOWN, 0);
    }

    private static Cards.StackSpec tableau(int relPos, int absPos, int bottomCount) {
        return new Cards.StackSpec(GameState.PileType.TABLEAU, relPos, absPos, relPos, absPos,
                Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, true, bottomCount, Cards.DealDirection.LAST_UP, 1);
    }

    private class StockRedealRule extends GameRules.MoveCallback {
        @Override
        public void onMove(Cards cards, GameState.GameData data, Board.ScoreTable table) {
            // The local stockPile shadows the field of that name and holds the pile at deckIndex,
            // not pile 19.
            GameState.PileState stockPile = cards.getStack(deckIndex);

            // deal the stock round the tableau, starting at the second pile
            int destPile = tableauStart + 1;
            // originY is read as the deck's top card and re-read after each move, so the loop runs
            // until the deck reports 255, the value this code treats as no card.
            for (int cardToMove = stockPile.originY; cardToMove != 255;
                 cardToMove = stockPile.originY) {
                // Piles fill from tableauStart + 1: with 12 deck cards, piles 10 to 18 take one
                // each, then the index wraps to 9 and piles 9, 10 and 11 take the last three.
                int destCard = cards.getStack(destPile).originY;
                cards.moveTopCard(deckIndex, cardToMove, destPile, destCard, true, true, false);
                destPile++;

                if (destPile > tableauEnd) {
                    destPile = tableauStart;
                }
            }
        }
    }
}
