/*
 * Defines a fourteen-pile game as static data: pile 0 is the deck, and piles 1-12 form a ring
 * around pile 13 at the centre. Its single move rule lets a face-up card go only to the pile whose
 * index equals its rank, after which moveRun keeps turning up that pile's top card until one is
 * already face up or shows another rank. The move callback flips pile 13's top card and runs the
 * same chain for a king. The game is won once piles 1-13 all show face-up tops.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.Board;
import game.state.GameState;

public class PyramidRules2 {

    public static final int FOUNDATION_COUNT = 0;
    public static final int TABLEAU_COUNT = 1;
    public static final int RANK_COUNT = 13;
    public static final int KING_RANK = RANK_COUNT;
    /**
     * 14, the length of pyramidPiles and the pile count handed to GameRules.
     */
    public static final int PYRAMID_SIZE = TABLEAU_COUNT + RANK_COUNT;

    /**
     * Array position is the pile index. Piles 12, 3, 6 and 9 sit at (6,0), (12,4), (6,8) and
     * (0,4), and pile 13 sits at (6,4), the ring's centre.
     */
    private static Cards.StackSpec[] pyramidPiles = {
        // Deck pile, followed by the tableau piles.
        createDeckPile(0,0),
        createTableauPile(8,1),
        createTableauPile(10,2),
        createTableauPile(12,4),
        createTableauPile(10,6),
        createTableauPile(8,7),
        createTableauPile(6,8),
        createTableauPile(4,7),
        createTableauPile(2,6),
        createTableauPile(0,4),
        createTableauPile(2,2),
        createTableauPile(4,1),
        createTableauPile(6,0),
        createTableauPile(6,4)
    };

    private static PyramidMoveResolver pyramidMoveResolver = new PyramidMoveResolver();
    private static PyramidMoveApplier pyramidMoveApplier = new PyramidMoveApplier();
    private static PyramidWinCondition pyramidWinCondition = new PyramidWinCondition();
    private static PyramidStockRule pyramidStockRule = new PyramidStockRule();

    private static Cards.Rule[] pyramidMoves = {
            // A face-up card may move onto the tableau pile whose index equals its rank.
            new Cards.Rule(
                    "tableau to tableau", new Cards.Range(1, 13),
                    new Cards.Range(1, 13), new Cards.Range(1, 13),
                    Cards.HelpKind.HELPFUL, null, pyramidMoveResolver, pyramidMoveApplier
            )
    };

    private static final int pyramidMoveCount = pyramidMoves.length;

    /**
     * Declared after the rule objects it receives. A static field moved below this line would
     * still be null here and would be passed without error.
     */
    public static GameRules pyramidGame = new GameRules(
            2131689630, Cards.makeCard(0, 0, 1),
            Cards.makeCard(0, 0x30, 13),
            1, 14, pyramidWinCondition,
            pyramidStockRule, null, null, null, null, null, pyramidPiles, pyramidMoveCount,
            pyramidMoves, 0, 0, false, 2131689536,
            GameRules.Difficulty.MEDIUM, GameRules.Difficulty.EASY, false, -1, Cards.Snapshot.EMPTY, GameRules.NO_INTS, GameRules.NO_VARIANT
    );

    private static Cards.StackSpec createDeckPile(int centreX, int centreY) {
        return new Cards.StackSpec(
                GameState.PileType.DECK, centreX, centreY, centreX, centreY,
                Cards.STACK_KIND_80, GameState.SpreadMode.NONE, false, false, 0,
                Cards.DealDirection.DOWN, 0, 2
        );
    }

    private static Cards.StackSpec createTableauPile(int centreX, int centreY) {
        return new Cards.StackSpec(
                GameState.PileType.TABLEAU, centreX, centreY, centreX, centreY,
                Cards.STACK_KIND_112, GameState.SpreadMode.ALL, false, false, 4,
                Cards.DealDirection.DOWN, 0, 2
        );
    }

    private static class PyramidMoveResolver extends Cards.Checker {

        @Override
        public Cards.Progress check(int fromIndex, int toIndex, int c, GameState.GameData undo, Cards game) {
            GameState.Card card = game.getCard(c);
            boolean isFaceUp = card.faceUp;
            int rank = Cards.rankOf(card.cardValue);
            // A face-up card of rank 7 passes only for toIndex 7, and a face-down card fails for
            // every pile.
            if (isFaceUp && rank == toIndex) {
                return Cards.PROGRESS_SOME;
            }
            return Cards.PROGRESS_CANT;
        }
    }

    private static class PyramidMoveApplier extends Cards.Mover {

        @Override
        public void doMove(int rank, int toIndex, int c, boolean redo, GameState.GameData undo, Cards game) {
            // The parameter named rank is used as the source pile. The card goes onto toIndex
            // before moveRun starts the reveal chain there.
            game.moveCard(rank, c, toIndex, game.getStack(toIndex).originY, redo, true);
            moveRun(rank, toIndex, c, redo, true, undo, game);
        }
    }

    // Keeps revealing the pile's top card while the revealed rank matches the pile index.
    private static void moveRun(int rank, int to, int c, boolean redo, boolean isRedo, GameState.GameData undo, Cards game) {
        game.moveCard(to, c, to, 255, redo, isRedo);
        GameState.PileState dealer = game.getStack(to);
        while (true) {
            // Read afresh on each pass because each moveCard changes the pile. Example on pile 5:
            // a face-down 5 is flipped and moved with 255, and the loop goes on; a face-down 9 is
            // flipped and left, which ends the loop.
            int cardIndex = dealer.originY;
            GameState.Card card = game.getCard(cardIndex);
            if (card.faceUp) return;
            game.flipCard(to, cardIndex, true, redo, isRedo);
            if (Cards.rankOf(card.cardValue) != to) break;
            game.moveCard(to, cardIndex, to, 255, redo, isRedo);
        }
    }

    private static class PyramidWinCondition extends GameRules.WinCheck {

        @Override
        public boolean isWon(boolean redo, Cards game) {
            // Starts at TABLEAU_COUNT, so pile 0 is never checked. A single face-down top among
            // piles 1-13 means the game is not won.
            for (int i = TABLEAU_COUNT; i <= 13; i++)
                if (!game.getCard(game.getStack(i).originY).faceUp)
                    return false;
            return true;
        }
    }

    private static class PyramidStockRule extends GameRules.MoveCallback {

        @Override
        public void onMove(Cards game, GameState.GameData undo, Board.ScoreTable scoreDelta) {
            // 13 is both the centre pile and KING_RANK, so a king turned up here already sits on
            // its own pile, and moveRun uses 13 as both source and destination.
            int stockIndex = 13;
            int stockCardIndex = game.getStack(stockIndex).originY;
            game.flipCard(stockIndex, stockCardIndex, true, true, false);
            if (Cards.rankOf(game.getCard(stockCardIndex).cardValue)
                    == KING_RANK)
                moveRun(stockIndex, stockIndex, stockCardIndex, true, false, undo, game);
        }
    }
}
