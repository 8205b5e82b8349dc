/*
 * Defines the rules of a pairing solitaire laid out as a deck, a waste pile and seven tableau
 * piles at indices 2 to 8. A tableau card may be moved onto another tableau card when the two
 * ranks pair up, and kings pair only as the king preference permits. The deal move works on the
 * deck alone. After a move completes, the callback may deal one deck card onto each tableau pile,
 * and the game is won once every pile from 2 to 8 is empty. The validator, mover, win check and
 * callback are single static instances wired into the move rules and the GameRules definition at
 * the end.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState;
import game.state.Board;

/**
 * Pair Discard.
 *
 * The game is won when all tableau piles are empty.
 * The card requirement preference decides which pairs a king may form.
 */
public class PairDiscardGameRules
{

    /* Define various stack indices. */
    public static final int DECK_INDEX = 0;
    public static final int WASTE_INDEX = 1;
    /**
     * Tableau piles occupy indices 2 through 8. The win check and the deal callback loop over
     * exactly that range, and the table-to-discard rule uses Range(2, 8).
     */
    public static final int FIRST_TABLEAU_INDEX = 2;
    public static final int SPARE_INDEX_7 = 7;
    public static final int SPARE_INDEX_8 = 8;
    public static final int SPARE_INDEX_9 = 9;

    /**
     * Specs are listed in index order, so a spec's position in this array is its pile index: the
     * deck is 0, the waste 1, and the seven tableau specs 2 to 8, nine piles in all.
     */
    private static Cards.StackSpec[] pileSpecs = new Cards.StackSpec[] {
                new Cards.StackSpec(GameState.PileType.DECK,
                                6, 0, 0, 0,
                                Cards.STACK_KIND_80,
                                GameState.SpreadMode.TOP_COUNT,
                                    false,
                                    false,
                                0,
                                    Cards.DealDirection.DOWN,
                                    0
                                ),
                new Cards.StackSpec(GameState.PileType.WASTE,
                                5, 0, 1,
                                0,
                                Cards.STACK_KIND_80,
                                GameState.SpreadMode.TOP,
                                    false,
                                    false,
                                1,
                                    Cards.DealDirection.UP,
                                    0
                                ),
                new Cards.StackSpec(GameState.PileType.TABLEAU, 0, 1, 0, 1, Cards.STACK_KIND_96, GameState.SpreadMode.ALL,
                                    false,
                                    false,
                                4,
                                    Cards.DealDirection.UP,
                                    0
                                ),
                new Cards.StackSpec(GameState.PileType.TABLEAU, 1, 1, 1, 1, Cards.STACK_KIND_96, GameState.SpreadMode.ALL,
                                    false,
                                    false,
                                4,
                                    Cards.DealDirection.UP,
                                    0
                                ),
                new Cards.StackSpec(GameState.PileType.TABLEAU, 2, 1, 2, 1, Cards.STACK_KIND_96, GameState.SpreadMode.ALL,
                                    false,
                                    false,
                                4,
                                    Cards.DealDirection.UP,
                                    0
                                ),
                new Cards.StackSpec(GameState.PileType.TABLEAU, 3, 1, 3, 1, Cards.STACK_KIND_96, GameState.SpreadMode.ALL,
                                    false,
                                    false,
                                4,
                                    Cards.DealDirection.UP,
                                    0
                                ),
                new Cards.StackSpec(GameState.PileType.TABLEAU, 4, 1, 4, 1, Cards.STACK_KIND_96, GameState.SpreadMode.ALL,
                                    false,
                                    false,
                                4,
                                    Cards.DealDirection.UP,
                                    0
                                ),
                new Cards.StackSpec(GameState.PileType.TABLEAU, 5, 1, 5, 1, Cards.STACK_KIND_96, GameState.SpreadMode.ALL,
                                    false,
                                    false,
                                4,
                                    Cards.DealDirection.UP,
                                    0
                                ),
                new Cards.StackSpec(GameState.PileType.TABLEAU, 6, 1, 6, 1, Cards.STACK_KIND_96, GameState.SpreadMode.ALL,
                                    false,
                                    false,
                                4,
                                    Cards.DealDirection.UP,
                                    0
                                )
    };

    /**
     * Decides whether a card from one tableau pile may pair with a card of the target pile; only
     * the table-to-discard rule uses it.
     */
    private static class PairMoveValidator extends Cards.Checker
    {

        @Override
        public Cards.Progress check(int moveRule, int fromPileIndex, int toPileIndex, GameState.GameData gamestate, Cards cards)
        {
            // A pile's originY is the card position that getCard and moveTopCard use for the pile.
            // The value 255 marks an empty pile, the same marker the win check and the deal
            // callback test.
            GameState.PileState fromPile = cards.getStack(fromPileIndex);
            // Go by the code, not the names: toCard is the card at the source pile's originY, and
            // fromCard is the card looked up by toPileIndex. The king rules below compare them in
            // that order.
            GameState.Card toCard = cards.getCard(fromPile.originY);
            GameState.Card fromCard = cards.getCard(toPileIndex);
            // An empty source pile is reported as PROGRESS_SOME rather than refused.
            if (fromPile.originY == 255)
                return Cards.PROGRESS_SOME;
            // A face-down card on either side blocks the pair.
            if (!toCard.faceUp || !fromCard.faceUp)
                return Cards.PROGRESS_CANT;

            /* Either card is a king. */
            if (Cards.rankOf(fromCard.cardValue) == 13 || Cards.rankOf(toCard.cardValue) == 13)
            {
            	/* A queen may always go onto a king; the preference allows further pairs. */
            	GameSettings.CardRequirement cardReq = TableView.optionsRegistry.getGolfPlayOnKing();
            	// This test runs before the preference switch, so a king as fromCard with a queen
            	// as toCard is accepted under every setting.
            	if (Cards.rankOf(fromCard.cardValue) == 13 && Cards.rankOf(toCard.cardValue) == 12)
                    return Cards.PROGRESS_SOME;
                // Each case only adds pairs, and any pair not accepted falls through to
                // PROGRESS_CANT. For example, fromCard king with toCard ace reaches the break
                // under QUEEN and is refused, but under QUEEN_OR_ACE it is accepted.
                switch (cardReq)
                {
                	// Adds the reverse order: fromCard queen with toCard king.
                	case QUEEN:
                        if (Cards.rankOf(fromCard.cardValue) == 12 && Cards.rankOf(toCard.cardValue) == 13)
                            return Cards.PROGRESS_SOME;
                		break;
                	// Accepts queen and king in the reverse order as well, plus king and ace in
                	// both orders.
                	case QUEEN_OR_ACE:
                        if (Cards.rankOf(fromCard.cardValue) == 12 && Cards.rankOf(toCard.cardValue) == 13)
                            return Cards.PROGRESS_SOME;
                        if (Cards.rankOf(fromCard.cardValue) == 13 && Cards.rankOf(toCard.cardValue) == 1)
                            return Cards.PROGRESS_SOME;
                        if (Cards.rankOf(fromCard.cardValue) == 1 && Cards.rankOf(toCard.cardValue) == 13)
                            return Cards.PROGRESS_SOME;
                		break;
					// Any other preference value leaves only the king-with-queen pair tested
					// above.
					default:
						break;
                }
                return Cards.PROGRESS_CANT;
            }
            else
            {
                /* Normal cards */
                if (cards.isAscendingRank(toPileIndex, fromPile.originY) || cards.isAscendingRank(fromPile.originY, toPileIndex))
                    return Cards.PROGRESS_SOME;
                // isAscendingRank is tried with its arguments in both orders, so the pair is
                // accepted whichever card ranks higher; anything else is refused.
                return Cards.PROGRESS_CANT;
            }
        }

    }

    /**
     * Carries out the deal rule by moving the top card of the source pile onto the target pile.
     * The deal rule fixes both ranges at pile 0.
     */
    private static class MoveExecutor extends Cards.Mover
    {

        @Override
        public void doMove(int fromPileIndex, int toPileIndex, int moveRule, boolean isSingleDrag, GameState.GameData gamestate, Cards cards)
        {
            GameState.PileState fromPile = cards.getStack(fromPileIndex);
            GameState.PileState toPile = cards.getStack(toPileIndex);
            // Both card positions are read from each pile's originY at the moment of the call, so
            // the move always uses the current top of each pile.
            cards.moveTopCard(fromPileIndex, fromPile.originY, toPileIndex, toPile.originY, true, isSingleDrag, true);
        }

    }

    /**
     * Reports a win once all seven tableau piles, indices 2 to 8, are empty; the autoSolve flag is
     * not consulted.
     */
    private static class EmptyTableauWinCheck extends GameRules.WinCheck
    {

        @Override
        public boolean isWon(boolean autoSolve, Cards cards)
        {
            // Returns false at the first pile whose originY is not the 255 empty marker. The deck
            // and waste at 0 and 1 are never checked, so cards left there do not block a win.
            for (int i = 2; i <= 8; i++)
                if (cards.getStack(i).originY != 255)
                    return false;
            return true;
        }

    }

    /**
     * Move-complete callback that deals from the deck onto the tableau when the five-row setting
     * is chosen.
     */
    private static class FiveDealAutoMove  extends GameRules.MoveCallback
    {

        @Override
        public void onMove(Cards cards, GameState.GameData gameData, Board.ScoreTable scoreTable)
        {
            /* With five rows, deal a deck card onto each tableau pile while the deck lasts. */
            if (TableView.optionsRegistry.getGolfRowsDealt() == GameSettings.RowCount.FIVE)
            {
                // Walks piles 2 to 8 in order, one card each. For example, with three cards left
                // in the deck, piles 2, 3 and 4 each receive one and the loop breaks at pile 5.
                for (int t = 2; t <= 8; t++)
                {
                    // Stops as soon as the deck at pile 0 is empty, since there is no top card
                    // left to move.
                    if (cards.getStack(0).originY == 255)
                    {
                        break;
                    }
                    // The target position is read fresh from each tableau pile, so every card
                    // lands on that pile's current top.
                    cards.moveTopCard(0, cards.getStack(0).originY, t, cards.getStack(t).originY, true, true, false);
                }
            }

        }

    }

    /**
     * These objects hold no fields; the rules and the definition below share these single
     * instances.
     */
    private static PairMoveValidator pairMoveValidator = new PairMoveValidator();
    private static MoveExecutor moveExecutor = new MoveExecutor();
    private static EmptyTableauWinCheck winCheck = new EmptyTableauWinCheck();
    private static FiveDealAutoMove autoMove = new FiveDealAutoMove();

    /**
     * The first rule pairs cards between tableau piles 2 to 8 and supplies only a checker. The
     * second rule deals on pile 0 alone and supplies only a mover.
     */
    private static Cards.Rule[] moveSpecs = new Cards.Rule[] {
                new Cards.Rule("table to discard", new Cards.Range(2, 8), new Cards.Range(2, 8), new Cards.Range(1, 1), Cards.HelpKind.HELPFUL, null, pairMoveValidator, null),
                new Cards.Rule("deal", new Cards.Range(0, 0), new Cards.Range(0, 0), new Cards.Range(1, 1), Cards.HelpKind.HELPFUL, null, null, moveExecutor),
    };
    /**
     * Derived from the array length, so the count passed to GameRules always matches the rules
     * listed.
     */
    private static final int moveSpecCount = moveSpecs.length;

    /**
     * Wires the win check, the move-complete callback, the pile specs and the move rules into one
     * definition. The card bounds and the numeric arguments are passed through as given.
     */
    public static GameRules gameDefinition = new GameRules(
                R.string.Pair_Discard_name,
                Cards.makeCard(0, 0, 1),
                Cards.makeCard(0, 48, 13),
                1,
                9,
                winCheck,                                                   // win checker
                autoMove,                                                   // move complete callback
                null,
                null,
                null,
                null,
                null,
                pileSpecs,                                                  // piles
                moveSpecCount, moveSpecs,                                   // move specs
                1,
                0,
                true,
                2131689548,
                GameRules.Difficulty.HARD,
                GameRules.Difficulty.MEDIUM,
                false,
                2131689738,
                Cards.Snapshot.EMPTY, GameRules.NO_INTS, GameRules.NO_VARIANT
                );
}
