/*
 * Supplies the pile factories and shared rule objects that ReserveFoundationRules places into its
 * move table and GameRules. Foundations 6 to 9 depend on the static startRank: InitRoundAction
 * sets it from the first card of pile 6 when a round starts, SaveStateWriter and LoadStateReader
 * persist it, and TableauMoveRule lets an empty foundation take only a card of that rank. Cards
 * are walked through two link fields, row from a pile's originY and column from its originX, with
 * 255 marking the end. Since startRank is static, every game using these objects shares one value.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.GameController;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameOptionsRegistry;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.Board;
import game.state.GameState;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SolitaireRules2 {
    /**
     * Named pile indices; SLOT_FOUR_ALT has the same value 4 as SLOT_FOUR.
     */
    public static final int SLOT_ZERO = 0;
    public static final int SLOT_ONE = 1;
    public static final int SLOT_TWO = 2;
    public static final int SLOT_FOUR = 4;
    public static final int SLOT_FIVE = 5;
    public static final int SLOT_SIX = 6;
    public static final int SLOT_FOUR_ALT = 4;
    public static final int SLOT_NINE = 9;
    public static final int SLOT_TEN = 10;
    public static final int SLOT_ELEVEN = 11;
    /**
     * Stays 255 until InitRoundAction or LoadStateReader writes it; every read goes through
     * getStartRank.
     */
    private static int startRank = 255; // initial rank for foundations
    /**
     * Stateless singletons, protected so subclasses can put them in their Rule arrays and
     * GameRules arguments; one instance may serve several rules.
     */
    protected static TableauMoveRule tableauMoveRule = new TableauMoveRule();
    protected static MoveRunAction runMoveAction = new MoveRunAction();
    protected static CompletionCheck completionCheck = new CompletionCheck();
    protected static InitRoundAction initRoundAction = new InitRoundAction();
    protected static SaveStateWriter saveStateWriter = new SaveStateWriter();
    protected static LoadStateReader loadStateReader = new LoadStateReader();
    protected static SameRankMatcher sameRankMatcher = new SameRankMatcher();
    protected static EmptyStockRule emptyStockRule = new EmptyStockRule();
    protected static SourceSelector sourceSelector = new SourceSelector();
    protected static MoveRunDownAction moveRunDownAction = new MoveRunDownAction();

    /**
     * The second coordinate pair mirrors the row as 7 - displayRow, so a deck at row 7, as in
     * ReserveFoundationRules, gets 0 there.
     */
    protected static Cards.StackSpec newDeckPile(int displayRow, int displayColumn) {
        return new Cards.StackSpec(
                GameState.PileType.DECK, displayRow, displayColumn, 7 - displayRow, displayColumn,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_COUNT, false, false, 0, Cards.DealDirection.DOWN, 0);
    }

    /**
     * The second pair uses row - 1, so row 2 gives 1. initialCard is passed through as given, so
     * each caller chooses the value per foundation.
     */
    protected static Cards.StackSpec newFoundationPile(int row, int column, int initialCard) {
        return new Cards.StackSpec(
                GameState.PileType.FOUNDATION, row, column, row - 1, column, Cards.STACK_KIND_80,
                GameState.SpreadMode.ALL, true, false, initialCard, Cards.DealDirection.UP, 0);
    }

    /**
     * Both coordinate pairs are the same row and column here.
     */
    protected static Cards.StackSpec newStockPile(int row, int column) {
        return new Cards.StackSpec(
                GameState.PileType.STOCK, row, column, row, column, Cards.STACK_KIND_80, GameState.SpreadMode.NONE,
                false, false, 0, Cards.DealDirection.DOWN, 0);
    }

    /**
     * The second pair moves the row by 6, so row 0 gives 6. cardCount goes last beside LAST_UP
     * dealing, and 4 is fixed where newFoundationPile passes its initialCard.
     */
    protected static Cards.StackSpec newDealPile(int row, int column, int cardCount) {
        return new Cards.StackSpec(
                GameState.PileType.STOCK, row, column, row + 6, column, Cards.STACK_KIND_96, GameState.SpreadMode.ALL,
                true, false, 4, Cards.DealDirection.LAST_UP, cardCount);
    }

    /**
     * Uses the same 7 - row mirroring as newDeckPile, but with TOP spreading and UP dealing.
     */
    protected static Cards.StackSpec newWastePile(int row, int column) {
        return new Cards.StackSpec(
                GameState.PileType.WASTE, row, column, 7 - row, column, Cards.STACK_KIND_80, GameState.SpreadMode.TOP, false, false, 0,
                Cards.DealDirection.UP, 0);
    }

    /**
     * Inspects stack pile - 1. If that index lies outside 6 to 9 it returns SOME without
     * searching; for example, pile 3 gives 2. Otherwise it walks from originX along column links
     * and returns SOME at the first card whose rank equals the candidate's, or CANT if none does;
     * for example, pile 8 searches stack 7.
     */
    private static Cards.Progress checkSameRankInPile(int pile, int candidate, Cards cards) {
        Cards.Progress result = Cards.PROGRESS_CANT;
        int index = pile - 1;
        if (index < 6 || index > 9) {
            return Cards.PROGRESS_SOME;
        }
        GameState.PileState stack = cards.getStack(index);
        int value = Cards.rankOf(cards.getCard(candidate).cardValue);
        int position = stack.originX;
        while (position != 255) {
            GameState.Card current = cards.getCard(position);
            if (Cards.rankOf(current.cardValue) == value) {
                result = Cards.PROGRESS_SOME;
                break;
            }
            position = current.column;
        }
        return result;
    }

    /**
     * The cards argument is not consulted; the result is the shared static field.
     */
    private static int getStartRank(Cards cards) {
        return startRank;
    }

    /**
     * A 255 on either side means no card, so any comparison with an empty pile's top is false.
     */
    private static boolean haveSameSuit(int first, int second, Cards cards) {
        if (first != 255 && second != 255) {
            return Cards.suitOf(cards.getCard(first).cardValue) == Cards.suitOf(cards.getCard(second).cardValue);
        }
        return false;
    }

    private static int previousRank(Cards cards) {
        int v = getStartRank(cards);
        if (v == 1) {
            return 13;
        }
        return v - 1;
    }

    /**
     * Here card is used as the target stack index and destination as the moving card. A face-down
     * mover is refused first. An empty target (originY 255) accepts only a card of rank startRank.
     * A non-empty target needs the mover to share the top's suit, then hands the decision to
     * checkSameRankInPile.
     */
    private static class TableauMoveRule extends Cards.Checker {
        @Override
        public Cards.Progress check(int pile, int card, int destination, GameState.GameData gameData, Cards cards) {
            GameState.PileState dest = cards.getStack(card);
            if (!cards.getCard(destination).faceUp) {
                return Cards.PROGRESS_CANT;
            }
            int top = dest.originY;
            if (top == 255) {
                if (Cards.rankOf(cards.getCard(destination).cardValue) == getStartRank(cards)) {
                    return Cards.PROGRESS_SOME;
                }
            } else if (haveSameSuit(top, destination, cards)) {
                return checkSameRankInPile(card, destination, cards);
            }
            return Cards.PROGRESS_CANT;
        }
    }

    /**
     * Moves cards one at a time from the top of pile down the row links through startCard
     * inclusive, each onto target's current top. With A on B on startCard C, A moves first and C
     * ends on top of target.
     */
    private static class MoveRunAction extends Cards.Mover {
        @Override
        public void doMove(int pile, int target, int startCard, boolean emit, GameState.GameData gameData, Cards cards) {
            // Locking here is optional and follows the stack-lock setting; lock and unlock both
            // use startCard.
            boolean lock = TableView.settings.isStackLockEnabled();
            if (lock) {
                cards.lockStack(startCard, true);
            }
            int index = cards.getStack(pile).originY;
            while (true) {
                // The link is read before the move, so the walk follows the source pile's chain
                // and not the card's new place.
                int next = cards.getCard(index).row;
                cards.moveTopCard(pile, index, target, cards.getStack(target).originY,
                        true, emit, true);
                // startCard must be on the chain below the top, because the loop ends only on
                // reaching it.
                if (index == startCard)
                    break;
                index = next;
            }
            if (lock) {
                cards.unlockStack(startCard, true);
            }
        }
    }

    /**
     * Before testing, it turns face up any face-down top card of piles 2 to 5, passing withUi
     * through to flipCard.
     */
    private static class CompletionCheck extends GameRules.WinCheck {
        @Override
        public boolean isWon(boolean withUi, Cards cards) {
            for (int pile = 2; pile <= 5; ++pile) {
                int top = cards.getStack(pile).originY;
                if (top != 255 && !cards.getCard(top).faceUp) {
                    cards.flipCard(pile, top, true, withUi, true);
                }
            }
            // Counts each foundation by following column links from originX. Any count other than
            // 13 returns false at once, so a win needs 4 × 13 = 52 cards on piles 6 to 9.
            for (int pile = 6; pile <= 9; ++pile) {
                int card = cards.getStack(pile).originX;
                int count = 0;
                while (card != 255) {
                    ++count;
                    card = cards.getCard(card).column;
                }
                if (count != 13)
                    return false;
            }
            return true;
        }
    }

    /**
     * Pile 6 must hold a card at originX when this runs. Its rank becomes startRank, and each
     * foundation's seed is set to makeCard(0, 80, rank); a start rank of 7 gives seeds built from
     * (0, 80, 7).
     */
    private static class InitRoundAction extends GameRules.MoveCallback {
        @Override
        public void onMove(Cards cards, GameState.GameData gameData, Board.ScoreTable scoreTable) {
            int rank = Cards.rankOf(cards.getCard(cards.getStack(6).originX).cardValue);
            startRank = rank;
            for (int pileId = 6; pileId <= 9; ++pileId) {
                cards.getStack(pileId).seed = Cards.makeCard(0, 80, getStartRank(cards));
            }
        }
    }

    /**
     * Writes startRank as a short that LoadStateReader reads back, so the two must stay in step;
     * the unset value 255 fits in a short.
     */
    private static class SaveStateWriter extends GameRules.StateWriter {
        @Override
        public void write(ObjectOutputStream stream) throws IOException {
            stream.writeShort(startRank);
        }
    }

    private static class LoadStateReader extends GameRules.StateReader {
        @Override
        public void read(ObjectInputStream stream) throws IOException {
            startRank = stream.readShort();
        }
    }

    /**
     * Compares suits through haveSameSuit, not ranks; true only when both indices are real cards
     * of one suit.
     */
    protected static class SameRankMatcher extends GameRules.MoveValidator {
        @Override
        public boolean isValid(int card1Index, int card2Index, Cards cards) {
            return haveSameSuit(card1Index, card2Index, cards);
        }
    }

    /**
     * Allows the move exactly when cards.hasHints() is true; the pile and card arguments play no
     * part.
     */
    private static class EmptyStockRule extends Cards.Checker {
        @Override
        public Cards.Progress check(int pile, int card, int destination, GameState.GameData gameData, Cards cards) {
            if (cards.hasHints()) {
                return Cards.PROGRESS_SOME;
            }
            return Cards.PROGRESS_CANT;
        }
    }

    /**
     * Declines while stack 0 has a top card, so it acts only when that pile is empty. It then
     * points both slots at the card at originX of the chosen pile, which MoveRunDownAction uses as
     * the last card to move.
     */
    protected static class SourceSelector extends Cards.Selector {
        @Override
        public boolean select(int pile, GameController.Slot pileSlot, GameController.Slot cardSlot, Cards cards) {
            if (cards.getStack(0).originY != 255) {
                return false;
            }
            cardSlot.value = pileSlot.value = cards.getStack(pile).originX;
            return true;
        }
    }

    /**
     * Unlike MoveRunAction, it always locks, using the top card taken before moving, and passes
     * false as the fifth moveTopCard argument. It calls cards.nextLevel once the whole run has
     * moved.
     */
    protected static class MoveRunDownAction extends Cards.Mover {
        @Override
        public void doMove(int pile, int target, int startCard, boolean emit, GameState.GameData gameData, Cards cards) {
            int top = cards.getStack(pile).originY;
            cards.lockStack(top, true);
            int i = top;
            while (true) {
                int next = cards.getCard(i).row;
                cards.moveTopCard(pile, i, target, cards.getStack(target).originY,
                        false, emit, true);
                if (i == startCard)
                    break;
                i = next;
            }
            cards.unlockStack(top, true);
            cards.nextLevel();
        }
    }

    /**
     * Starts at the pile's top. When the configured option reports THREE, it steps up to two row
     * links further and stops early at 255, so a two-card pile yields its second card and a deeper
     * pile its third. Both slots get the same index, and select returns true on every path.
     */
    static class PeekCardSelector extends Cards.Selector {
        private GameOptionsRegistry.OptionKey option;

        public PeekCardSelector(GameOptionsRegistry.OptionKey key) {
            this.option = key;
        }

        @Override
        public boolean select(int pile, GameController.Slot pileSlot, GameController.Slot cardPick, Cards cards) {
            int i = cards.getStack(pile).originY;
            if (TableView.optionsRegistry.getOptionCardCount(this.option) == GameSettings.RedealCount.THREE) {
                int j = 0;
                while (j < 2) {
                    int next = cards.getCard(i).row;
                    if (next == 255)
                        break;
                    ++j;
                    i = next;
                }
            }
            pileSlot.value = i;
            cardPick.value = i;
            return true;
        }
    }
}
