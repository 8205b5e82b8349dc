package com.brivavan.revisited.rules.games;

import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_CANT;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_NONE;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_NO_HINT;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_SOME;
import static com.brivavan.revisited.rules.engine.Cards.rankOf;

import com.brivavan.revisited.GameController.Slot;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.Cards.Progress;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState.Card;
import game.state.GameState.GameData;
import game.state.GameState.PileState;

/**
 * Pile indexes and move checks shared by the column games. The indexes fit the ten-column layout
 * only; SevenColumnRules defines its own.
 */
public class BaseRules {
    /**
     * Layout: deck 0, foundations 1–8, columns 9–18, and PILE_COUNT 19. FOUNDATION_END and
     * FOUNDATION_LAST are the same value.
     */
    public static final int DECK_INDEX = 0;
    public static final int FOUNDATION_START = DECK_INDEX + 1;

    public static final int FOUNDATION_LAST = FOUNDATION_START + 7;
    public static final int FOUNDATION_END = FOUNDATION_LAST;
    public static final int TABLEAU_START = FOUNDATION_LAST + 1;
    public static final int TABLEAU_SECOND = TABLEAU_START + 1;
    public static final int TABLEAU_END = TABLEAU_START + 9;
    public static final int PILE_COUNT = TABLEAU_END + 1;


    /**
     * Hands both indexes straight to the engine's alternating-ascending test; nothing else is
     * checked here.
     */
    protected static class LegalityCheck extends GameRules.MoveValidator {
        @Override
        public boolean isValid(int fromIndex, int toIndex, Cards cards) {
            return cards.isAlternatingAscending(fromIndex, toIndex);
        }
    }

    /**
     * Used for "table to empty": any face-up card may go onto an empty column, and the result
     * depends on where it comes from.
     */
    protected static class EmptyPileMove extends Cards.Checker {
        /**
         * Decide whether a card or pile can be moved to an empty pile.
         * @param fromIndex the source pile
         * @param toIndex the destination pile
         * @param cardIndex the card to move
         * @param gameData game data including move counts and score
         * @param cards the arrays of all piles
         * @return a Progress encoding whether the move is allowed and the score change
         */
        @Override
        public Progress check(int fromIndex, int toIndex, int cardIndex, GameData gameData, Cards cards) {
            PileState toPile = cards.getStack(toIndex);

            Card ucard = cards.getCard(cardIndex);
            if (!ucard.faceUp) return PROGRESS_CANT;
            // A row of 255 means the card has nothing beneath it. The move would then only shift a
            // whole column into another empty one, so it is allowed but never hinted.
            if (toPile.originY == 255) {
                return (cards.getCard(cardIndex).row == 255) ? PROGRESS_NO_HINT : PROGRESS_NONE;
            }
            // Occupied targets are refused.
            return PROGRESS_CANT;
        }
    }
    /**
     * Foundation check: the moved card must be a king and the source pile's top card an ace, so
     * the move carries a whole king-to-ace span.
     */
    protected static class KingToEmptyMove extends Cards.Checker {
        /**
         * Decide whether a run from a king down to an ace can be moved to an empty pile.
         * @param fromIndex the source pile
         * @param toIndex the destination pile
         * @param cardIndex the card to move
         * @param gameData game data including move counts and score
         * @param cards the arrays of all piles
         * @return a Progress encoding whether the move is allowed and the score change
         */
        @Override
        public Progress check(int fromIndex, int toIndex, int cardIndex, GameData gameData, Cards cards) {
            PileState toPile = cards.getStack(toIndex);
            PileState fromPile = cards.getStack(fromIndex);

            Card ucard = cards.getCard(cardIndex);
            if (!ucard.faceUp) return PROGRESS_CANT;
            if (toPile.originY != 255) return PROGRESS_CANT; // only move to empty piles
            if (rankOf(cards.getCard(cardIndex).cardValue) != 13) return PROGRESS_CANT;
            if (rankOf(cards.getCard(fromPile.originY).cardValue) != 1) return PROGRESS_CANT;
            return PROGRESS_SOME;
        }
    }

    // moves a card onto a run in the same suit
    protected static class RunMove extends Cards.Checker {

        /**
         * Decide whether to move a card onto a card of the same suit one higher
         * @param fromIndex the source pile
         * @param toIndex the destination pile
         * @param cardIndex the card to move
         * @param gameData game data including move counts and score
         * @param cards the arrays of all piles
         * @return a Progress encoding whether the move is allowed and the score change
         */
        @Override
        public Progress check(int fromIndex, int toIndex, int cardIndex, GameData gameData, Cards cards) {
            PileState dpile = cards.getStack(toIndex);
            // top card of the run must be face up
            if (!cards.getCard(cardIndex).faceUp) return PROGRESS_CANT;
            // the top card of the run must be one more than the target card, same suit
            if (cards.isSuitedAscending(cardIndex, dpile.originY)) {
                // compute the length of the target run
                int nextUpCard = dpile.originY;
                // Walks row links from the target's top card toward its base while each step is
                // the same suit one rank higher. A 255 link or a change of suit ends the walk.
                int dlength = 1;
                while (true) {
                    Card ncard = cards.getCard(nextUpCard);
                    if (ncard.row != 255 && cards.isSuitedAscending(nextUpCard, ncard.row)) {
                        nextUpCard = ncard.row;
                        dlength += 1;
                    } else {
                        break;
                    }
                }
                // compute the length of the foreground run
                nextUpCard = cardIndex;
                // Walks column links from the moved card toward the top of its pile, counting the
                // suited run that travels with it.
                int rlength = 1;
                while (true) {
                    Card ncard = cards.getCard(nextUpCard);
                    if (ncard.column != 255 && cards.isSuitedAscending(ncard.column, nextUpCard)) {
                        nextUpCard = ncard.column;
                        rlength += 1;
                    } else {
                        break;
                    }
                }
                // the longer the joined runs, the higher the priority of this move
                int progress = rlength + dlength + PROGRESS_NONE.progress + 200;
                return new Progress(progress);
            }

            return PROGRESS_CANT;
        }
    }

    // moves a run in a sequence without the same suit
    protected static class SuitRunMove extends Cards.Checker {
        /**
         * Decide whether to move a pile onto a sequential card of a different suit
         * @param fromIndex the source pile
         * @param toIndex the destination pile
         * @param cardIndex the card to move
         * @param gameData game data including move counts and score
         * @param cards the arrays of all piles
         * @return a Progress encoding whether the move is allowed and the score change
         */
        @Override
        public Progress check(int fromIndex, int toIndex, int cardIndex, GameData gameData, Cards cards) {
            PileState dpile = cards.getStack(toIndex);
            // top card of the run must be face up
            if (!cards.getCard(cardIndex).faceUp) return PROGRESS_CANT;
            // the top card of the run must follow the target card in rank, but not in suit
            if (dpile.originY != 255 && cards.isAscendingRank(cardIndex, dpile.originY) && !cards.isSuitedAscending(cardIndex, dpile.originY)) {
                // row is the card the moved card currently rests on; 255 means it is the base of
                // its pile.
                int nextUpSourceCard = cards.getCard(cardIndex).row;
                if (nextUpSourceCard != 255) {
                    if (cards.isSuitedAscending(cardIndex, nextUpSourceCard)) return PROGRESS_NO_HINT; // it'll be moved with the next card in the same suit
                    // The card beneath is one rank higher in another suit. If the target's top
                    // card has that same rank, the move only trades one equal position for
                    // another, so it is not hinted. Otherwise the move is allowed without the
                    // rank-based score.
                    if (cards.isAscendingRank(cardIndex, nextUpSourceCard)) {
                        // target and next source card have the same rank
                        if (rankOf(cards.getCard(dpile.originY).cardValue) == rankOf(cards.getCard(nextUpSourceCard).cardValue)) {
                            return PROGRESS_NO_HINT;
                        } else {
                            return PROGRESS_NONE;
                        }
                    }
                }

                // compute the length of the target run
                int nextUpCard = dpile.originY;
                int dlength = 1;
                while (true) {
                    Card ncard = cards.getCard(nextUpCard);
                    if (ncard.row != 255 && cards.isSuitedAscending(nextUpCard, ncard.row)) {
                        nextUpCard = ncard.row;
                        dlength += 1;
                    } else {
                        break;
                    }
                }
                // Higher target ranks and shorter target runs score higher. Example: onto a queen
                // (12) heading a 2-card suited run gives NONE + 156 + 13 - 2 = NONE + 167.
                int progress = PROGRESS_NONE.progress + rankOf(cards.getCard(dpile.originY).cardValue)*13 + 13 - dlength;
                return new Progress(progress);
            }

            return PROGRESS_CANT;
        }
    }

    /**
     * The source slot gets the pile's top card and the destination slot gets findBottomSuited of
     * it. It never refuses, so acceptance is decided by the rule's checker.
     */
    protected static class TopCardCopy extends Cards.Selector {
        /**
         * Choose the top card in a pile
         * @param firstIndex the pile index
         * @param sourceSlot to be set to the card index in the source pile
         * @param destSlot to be set to the card index in the destination pile
         * @param cards the card data
         * @return true
         */
        @Override
        public boolean select(int firstIndex, Slot sourceSlot, Slot destSlot, Cards cards) {
            PileState fromPile = cards.getStack(firstIndex);
            sourceSlot.value = fromPile.originY;
            destSlot.value = cards.findBottomSuited(fromPile.originY);
            return true;
        }
    }
}
