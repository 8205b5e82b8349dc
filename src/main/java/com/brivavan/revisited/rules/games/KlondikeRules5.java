/*
 * Defines a five-column Klondike variant as static tables: eleven pile layouts, five move rules
 * and the GameRules object that bundles them with the deal and win callbacks. Foundations take
 * cards of one colour group rising one rank with wrap-around, starting from seeds set by
 * DealSetupAction; tableau columns build down two ranks at a time in alternating colour through
 * the shared chainRule. ChainEndFinder picks draggable runs, the checkers grade moves, ChainMover
 * deals from stock to waste, and WinCondition flips exposed tableau cards before testing for empty
 * piles. Static fields initialise in textual order, so the layouts and rule singletons must stay
 * above moveTypes and gameRules or those would capture nulls.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.GameController;
import com.brivavan.revisited.R;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.Board.ScoreTable;
import game.state.GameState.Card;
import game.state.GameState.GameData;
import game.state.GameState.PileState;
import game.state.GameState.PileType;
import game.state.GameState.SpreadMode;

/**
 * Rules for a Klondike variant with a stock, a waste, four foundations and
 * five tableau columns.
 */
public class KlondikeRules5 {
    /**
     * Stack indices into pileLayouts: 0 is the deck, 1 the waste, 2 the first foundation and 6 the
     * first tableau column; PILE_COUNT_FIVE also serves as the last foundation index 5 in the move
     * ranges and the deal loop, and ELEVENTH_PILE equals the number of stacks.
     */
    public static final int FIRST_PILE = 0;
    public static final int SECOND_PILE = 1;
    public static final int THIRD_PILE = 2;
    public static final int FOURTH_PILE = 4;
    public static final int FIFTH_PILE = 5;
    public static final int SIXTH_PILE = 6;
    public static final int PILE_COUNT_FIVE = 5;
    public static final int TENTH_PILE = 10;
    public static final int ELEVENTH_PILE = 11;

    /**
     * Eleven stacks: the deck, the waste, four foundations, then five tableau
     * columns.
     */
    private static Cards.StackSpec[] pileLayouts = {
            KlondikeRules5.createDeck(7, 0),
            KlondikeRules5.createWaste(6, 0),
            KlondikeRules5.createFoundation(1, 0, 1),
            KlondikeRules5.createFoundation(2, 1, 0),
            KlondikeRules5.createFoundation(1, 2, 0),
            KlondikeRules5.createFoundation(0, 1, 0),
            KlondikeRules5.createTableau(4, 1),
            KlondikeRules5.createTableau(5, 1),
            KlondikeRules5.createTableau(6, 1),
            KlondikeRules5.createTableau(7, 1),
            KlondikeRules5.createTableau(8, 1)
    };

    /**
     * Shared by ChainEndFinder and StockMoveRule, so every tableau link means a card two ranks
     * lower than the card under it and of the opposite colour.
     */
    private static KlondikeRules5.LinkRule chainRule = new KlondikeRules5.AlternateColorRule(2);
    private static KlondikeRules5.FoundationMoveRule foundationRule = new KlondikeRules5.FoundationMoveRule();
    private static KlondikeRules5.DealSetupAction dealAction = new KlondikeRules5.DealSetupAction();
    private static KlondikeRules5.WinCondition winCondition = new KlondikeRules5.WinCondition();
    private static KlondikeRules5.ChainEndFinder chainEndFinder = new KlondikeRules5.ChainEndFinder();
    private static KlondikeRules5.StockMoveRule stockMoveRule = new KlondikeRules5.StockMoveRule();
    private static KlondikeRules5.ChainMover chainMover = new KlondikeRules5.ChainMover();
    /**
     * In every entry the first two ranges are equal and cover the source stacks; the third is the
     * target range, followed by the help kind, an optional selector, an optional checker and an
     * optional mover, with indices following pileLayouts.
     */
    private static Cards.Rule[] moveTypes = {
            new Cards.Rule(
                    "tableau to foundation",
                    new Cards.Range(KlondikeRules5.SIXTH_PILE, 10),
                    new Cards.Range(KlondikeRules5.SIXTH_PILE, 10),
                    new Cards.Range(2, KlondikeRules5.PILE_COUNT_FIVE),
                    Cards.HelpKind.AUTO,
                    null,
                    foundationRule,
                    null
            ),
            new Cards.Rule(
                    "waste to foundation",
                    new Cards.Range(1, 1),
                    new Cards.Range(1, 1),
                    new Cards.Range(2, KlondikeRules5.PILE_COUNT_FIVE),
                    Cards.HelpKind.AUTO,
                    null,
                    foundationRule,
                    null
            ),
            new Cards.Rule(
                    "tableau to tableau",
                    new Cards.Range(KlondikeRules5.SIXTH_PILE, 10),
                    new Cards.Range(KlondikeRules5.SIXTH_PILE, 10),
                    new Cards.Range(KlondikeRules5.SIXTH_PILE, 10),
                    Cards.HelpKind.HELPFUL,
                    chainEndFinder,
                    stockMoveRule,
                    null
            ),
            new Cards.Rule(
                    "waste to tableau",
                    new Cards.Range(1, 1),
                    new Cards.Range(1, 1),
                    new Cards.Range(KlondikeRules5.SIXTH_PILE, 10),
                    Cards.HelpKind.HELPFUL,
                    null,
                    stockMoveRule,
                    null
            ),
            new Cards.Rule(
                    "deal card from stock to waste",
                    new Cards.Range(0, 0),
                    new Cards.Range(0, 0),
                    new Cards.Range(1, 1),
                    Cards.HelpKind.HELPFUL,
                    null,
                    null,
                    chainMover
            )
    };
    /**
     * Derived from the array so the count passed to GameRules stays in step when a rule is added
     * or removed.
     */
    private static final int moveTypeCount = moveTypes.length;
    /**
     * Public entry point read by the engine; it is declared last because it reads pileLayouts,
     * moveTypes and the callback singletons, which must already be built.
     */
    public static GameRules gameRules = new GameRules(
            R.string.gamename_klondike5,
            Cards.makeCard(0, 0, 1),
            Cards.makeCard(0, 48, 13),
            1,
            11,
            winCondition,
            dealAction,
            null,
            null,
            null,
            null,
            null,
            pileLayouts,
            moveTypeCount,
            moveTypes,
            1,
            1,
            true,
            R.string.category_klondike,
            GameRules.Difficulty.EASY,
            GameRules.Difficulty.EASY,
            false,
            -1,
            Cards.Snapshot.EMPTY,
            GameRules.NO_INTS,
            GameRules.NO_VARIANT
    );

    /**
     * Base for link tests between two card indices, where 255 means no card; rankStep is the rank
     * gap a link requires and defaults to 1.
     */
    protected abstract static class LinkRule {
        abstract boolean linksTo(int dragIndex, int parentIndex, Cards cards);

        protected int rankStep;

        public LinkRule() {
            this.rankStep = 1;
        }

        public LinkRule(int stepSize) {
            this.rankStep = stepSize;
        }

        /**
         * Follows each card's row link from the given card while linksTo accepts the pair,
         * returning the last card still in the chain; the loop ends at the 255 sentinel or the
         * first link that fails, so a lone card returns its own index.
         */
        protected final int walkChain(int rowIndex, Cards state) {
            while (true) {
                Card parent = state.getCard(rowIndex);
                if (parent.row == 255 || !this.linksTo(rowIndex, parent.row, state)) {
                    return rowIndex;
                }

                rowIndex = parent.row;
            }
        }
    }

    protected static class AlternateColorRule extends KlondikeRules5.LinkRule {
        private KlondikeRules5.RankStepRule rankRule;

        public AlternateColorRule(int rankStep) {
            super(rankStep);
            this.rankRule = new KlondikeRules5.RankStepRule(rankStep);
        }

        /**
         * Links only when both indices are real, the rank step holds and the colours differ; with
         * step 2, a red 5 links to a black 7, while a black 7 does not.
         */
        public boolean linksTo(int a, int b, Cards state) {
            return a != 255
                    && b != 255
                    && this.rankRule.linksTo(a, b, state)
                    && Cards.isOppositeColour(
                    state.getCard(a).cardValue, state.getCard(b).cardValue
            );
        }
    }

    /**
     * A face-up card goes onto a foundation if it lies in the same colour group
     * as the pile's top card (or its seed when empty) and is one rank higher,
     * wrapping from king to ace; a pile holds fewer than thirteen cards before
     * accepting another.
     */
    private static class FoundationMoveRule extends Cards.Checker {
        /**
         * Returns CANT for a face-down card, a card from the other colour group, a wrong rank or a
         * full pile, and otherwise SOME.
         */
        public Cards.Progress check(int heap, int targetHeap, int cardIndex, GameData data, Cards state) {
            PileState target = state.getStack(targetHeap);
            if (!state.getCard(cardIndex).faceUp) {
                return Cards.PROGRESS_CANT;
            } else {
                int value = state.getCard(cardIndex).cardValue;
                int top;
                // An empty pile has no top card, so a virtual top one rank below its seed is
                // built; with a seed rank of 1 the virtual rank is 0 and the next accepted rank is
                // 1, so only the seed rank can start the pile.
                if (target.originY == 255) {
                    int seedCard = target.seed;
                    top = Cards.makeCard(0, Cards.suitOf(seedCard), Cards.rankOf(seedCard) - 1);
                } else {
                    top = state.getCard(target.originY).cardValue;
                }

                // Suit values 16 and 32 form one group and all others the second, so the test
                // compares group membership, not the exact suit.
                boolean vSuit = Cards.suitOf(value) == 16
                        || Cards.suitOf(value) == 32;
                boolean tSuit = Cards.suitOf(top) == 16 || Cards.suitOf(top) == 32;
                if (vSuit != tSuit) {
                    return Cards.PROGRESS_CANT;
                } else {
                    // Wraps king to ace: top rank 12 gives 13, and top rank 13 gives 14 % 13 = 1.
                    int nextRank = (Cards.rankOf(top) + 1) % 13;
                    if (nextRank == 0) {
                        nextRank = 13;
                    }

                    if (Cards.rankOf(value) != nextRank) {
                        return Cards.PROGRESS_CANT;
                    } else {
                        // Counts the pile by following column links from originX until the 255
                        // sentinel; a pile already holding 13 cards rejects any further card.
                        int count = 0;
                        for (int nextCard = target.originX; nextCard != 255; ++count) {
                            nextCard = state.getCard(nextCard).column;
                        }

                        return count < 13 ? Cards.PROGRESS_SOME : Cards.PROGRESS_CANT;
                    }
                }
            }
        }
    }

    /**
     * Seeds the four foundations from the base card of the first one: each
     * following pile starts two ranks higher and switches colour group.
     */
    private static class DealSetupAction extends GameRules.MoveCallback {
        /**
         * Reads the base card at the bottom of the first foundation, so that card must already be
         * dealt there; with base rank 12 the four seeds get ranks 12, 1, 3 and 5, and with base
         * rank 11 they get 11, 13, 2 and 4.
         */
        public void onMove(Cards state, GameData data, ScoreTable settings) {
            int top = KlondikeRules5.THIRD_PILE;
            int seed = state.getCard(state.getStack(top).originX).cardValue;
            int rank = Cards.rankOf(seed);
            boolean black = Cards.suitOf(seed) == 16
                    || Cards.suitOf(seed) == 32;

            for(top = KlondikeRules5.THIRD_PILE; top <= PILE_COUNT_FIVE; ++top) {
                PileState rankPile = state.getStack(top);
                // Suit 32 or 48 stands for the whole colour group, which suffices because
                // FoundationMoveRule compares only group membership.
                rankPile.seed = Cards.makeCard(
                        0, black ? 32 : 48, rank
                );
                rank = (rank + 2) % 13;
                if (rank == 0) {
                    rank = 13;
                }

                black = !black;
            }
        }
    }

    private static class WinCondition extends GameRules.WinCheck {
        /**
         * Flipping happens on every call, won or not, with checkOnly passed through to the flip;
         * the game is won only when the stock, the waste and all five tableau columns are empty,
         * and the foundations are not inspected.
         */
        public boolean isWon(boolean checkOnly, Cards state) {
            for(int i = 6; i <= 10; ++i) {
                PileState col = state.getStack(i);
                // Turns a face-down card that became the top of a column face up so it can be
                // played.
                if (col.originY != 255 && !state.getCard(col.originY).faceUp) {
                    state.flipCard(i, col.originY, true, checkOnly, true);
                }
            }

            if (state.getStack(0).originY != 255) {
                return false;
            } else if (state.getStack(KlondikeRules5.SECOND_PILE).originY != 255) {
                return false;
            } else {
                for(int i = 6; i <= 10; ++i) {
                    if (state.getStack(i).originY != 255) {
                        return false;
                    }
                }

                return true;
            }
        }
    }

    /** Selects the run from a pile's top card to the end of its linked chain. */
    private static class ChainEndFinder extends Cards.Selector {
        /**
         * Sets the first slot to the column's top card and the second to the end of its valid run
         * from walkChain, and always reports success.
         */
        public boolean select(int col, GameController.Slot slot, GameController.Slot slot2, Cards state) {
            PileState c = state.getStack(col);
            slot.value = c.originY;
            slot2.value = KlondikeRules5.chainRule.walkChain(c.originY, state);
            return true;
        }
    }

    private static class StockMoveRule extends Cards.Checker {
        /**
         * Grades a move onto a tableau column: CANT for a face-down card or a broken link, and a
         * weaker grade when the move gains nothing.
         */
        public Cards.Progress check(int source, int heap, int cardIndex, GameData data, Cards state) {
            PileState c = state.getStack(heap);
            Card card = state.getCard(cardIndex);
            if (!card.faceUp) {
                return Cards.PROGRESS_CANT;
            } else if (c.originY == 255) {
                // On an empty column, a card with another card linked under it scores SOME, while
                // a lone card gets NO_HINT because moving it only swaps one empty column for
                // another.
                return card.row != 255 ? Cards.PROGRESS_SOME : Cards.PROGRESS_NO_HINT;
            } else {
                // The target's top must be two ranks above the card in the other colour; if the
                // card already links to the card beneath it, moving it only splits a run, so it
                // scores NONE instead of BETTER.
                return !KlondikeRules5.chainRule.linksTo(cardIndex, c.originY, state)
                        ? Cards.PROGRESS_CANT
                        : (
                        KlondikeRules5.chainRule
                                .linksTo(cardIndex, state.getCard(cardIndex).row, state)
                                ? Cards.PROGRESS_NONE
                                : Cards.PROGRESS_BETTER
                );
            }
        }
    }

    /** Moves cards one at a time from the source pile's top up to and including the target card. */
    private static class ChainMover extends Cards.Mover {
        /**
         * The third parameter is used as the destination stack, and each card lands on that
         * stack's current top, so the moved cards end up in reverse order.
         */
        public void doMove(int fromStack, int fromRow, int targetRow, boolean checkOnly, GameData data, Cards state) {
            int c = state.getStack(fromStack).originY;
            int i;

            do {
                i = c;
                // The next index is read before the move because moveTopCard relinks the moved
                // card, which would lose the rest of the chain.
                c = state.getCard(c).row;
                int row = state.getStack(fromRow).originY;
                state.moveTopCard(fromStack, i, fromRow, row, true, checkOnly, true);
            } while (i != targetRow);
        }
    }

    protected static class RankStepRule extends KlondikeRules5.LinkRule {
        public RankStepRule(int i) {
            super(i);
        }

        /**
         * Links a card to the card whose rank is exactly rankStep higher, wrapping past king: with
         * step 2, rank 12 links to 1 and rank 11 to 13.
         */
        public boolean linksTo(int dragDest, int anchorDest, Cards state) {
            if (dragDest != 255 && anchorDest != 255) {
                Card dragParent = state.getCard(dragDest);
                Card dragChild = state.getCard(anchorDest);
                // A face-up card never links to a face-down one, so runs stop at the first hidden
                // card.
                if (dragParent.faceUp != dragChild.faceUp) {
                    return false;
                } else {
                    int rank = (Cards.rankOf(dragParent.cardValue) + this.rankStep) % 13;
                    if (rank == 0) {
                        rank = 13;
                    }

                    return Cards.rankOf(dragChild.cardValue) == rank;
                }
            } else {
                return false;
            }
        }
    }

    protected static class SameSuitStepRule extends KlondikeRules5.LinkRule {
        private KlondikeRules5.RankStepRule rankRule;

        public SameSuitStepRule(int i) {
            super(i);
            this.rankRule = new KlondikeRules5.RankStepRule(i);
        }

        @Override
        public boolean linksTo(int dragDest, int anchorDest, Cards state) {
            // Requires equal suit values before applying the rank step, so it is stricter than
            // AlternateColorRule with the same step.
            if (dragDest != 255 && anchorDest != 255) {
                return Cards.suitOf(state.getCard(dragDest).cardValue)
                        != Cards.suitOf(state.getCard(anchorDest).cardValue)
                        ? false
                        : this.rankRule.linksTo(dragDest, anchorDest, state);
            } else {
                return false;
            }
        }
    }

    /**
     * The second position is 8 minus the first, so the deck placed at 7 gets 1 there and the waste
     * at 6 gets 2.
     */
    protected static Cards.StackSpec createDeck(int seedX, int seedY) {
        return new Cards.StackSpec(
                PileType.DECK, seedX, seedY, 8 - seedX, seedY, Cards.STACK_KIND_80, SpreadMode.TOP_COUNT, false, false, 0, Cards.DealDirection.DOWN, 0
        );
    }

    protected static Cards.StackSpec createWaste(int seedX, int seedY) {
        return new Cards.StackSpec(
                PileType.WASTE, seedX, seedY, 8 - seedX, seedY, Cards.STACK_KIND_80, SpreadMode.TOP, false, false, 0, Cards.DealDirection.UP, 0
        );
    }

    /**
     * The second position adds 6 to the first, giving 7, 8, 7 and 6 for the four foundations built
     * above.
     */
    protected static Cards.StackSpec createFoundation(int baseX, int baseY, int anchorMode) {
        return new Cards.StackSpec(
                PileType.FOUNDATION, baseX, baseY, 6 + baseX, baseY, Cards.STACK_KIND_80, SpreadMode.TOP_COUNT, false, false, anchorMode, Cards.DealDirection.UP, 0
        );
    }

    /**
     * The second position subtracts 4, mapping tableau columns 4 to 8 onto 0 to 4.
     */
    private static Cards.StackSpec createTableau(int seedX, int seedY) {
        return new Cards.StackSpec(
                PileType.TABLEAU, seedX, seedY, seedX - 4, seedY, Cards.STACK_KIND_96, SpreadMode.ALL, false, false, 3, Cards.DealDirection.LAST_UP, 1
        );
    }
}
