/*
 * Provides the shared pile index ranges and a set of rule objects (selectors, move checkers,
 * movers, a win check and state persistence) that concrete solitaire rule classes subclass and
 * wire into the engine. Cards in a pile are linked through each card's row field, starting from
 * the pile's originY, and the value 255 marks both an empty pile and the end of a link chain. The
 * emptyValue field is shared state: InitFoundationRank sets it from the first foundation's bottom
 * card, ReadState and WriteState persist it, and getBaseRank hands it to SourceMoveRule and
 * AutoFinishCheck. Those checks therefore see the real base rank only after one of the first two
 * has run.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.GameController.Slot;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.Cards.Checker;
import com.brivavan.revisited.rules.engine.Cards.Mover;
import com.brivavan.revisited.rules.engine.Cards.Progress;
import com.brivavan.revisited.rules.engine.Cards.Selector;
import com.brivavan.revisited.rules.engine.Cards.StackSpec;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.rules.engine.GameRules.StateReader;
import com.brivavan.revisited.rules.engine.GameRules.StateWriter;
import game.state.Board.ScoreTable;
import game.state.GameState.Card;
import game.state.GameState.GameData;
import game.state.GameState.PileState;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_CANT;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_NONE;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_NO_HINT;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_SOME;
import static com.brivavan.revisited.rules.engine.Cards.isOppositeColour;
import static com.brivavan.revisited.rules.engine.Cards.makeCard;
import static com.brivavan.revisited.rules.engine.Cards.suitOf;
import static com.brivavan.revisited.rules.engine.Cards.rankOf;

public abstract class AbstractGameRules {
	/**
	 * Pile ranges such as wasteStart..wasteEnd, tableauStart..tableauEnd and
	 * foundationStart..foundationEnd are inclusive, because the loops below compare against the
	 * End value with <=.
	 */
	protected int wasteEnd;
	protected int tableauStart;
	protected int tableauEnd;
	protected int foundationEnd;
	protected int wasteStart;
	protected int foundationStart;
	protected int wasteIndex;
	protected int pileCount;
	protected int columnCount;
	protected int rowCount;
	protected int slotCount;
	protected int stockIndex;
	protected int rankCount = 13;
	protected int foundationCount, tableauCount, wasteCount, descendingStart;
	/**
	 * Base rank returned by getBaseRank; it starts at 255, the same value used for an empty link,
	 * until InitFoundationRank or ReadState replaces it.
	 */
	protected int emptyValue = 255;
	protected StackSpec[] pileSpecs;

	/**
	 * Decides whether the card at cardIndex may follow the card at topIndex in a run; the shown
	 * implementations return false when either index is 255.
	 */
	protected interface ChainRule {
		boolean isChained(int topIndex, int cardIndex, Cards cards);
	}

	/**
	 * Walks down from startIndex along row links while chainRule accepts each pair, and returns
	 * the last accepted card. It returns startIndex itself when that card has no next card or the
	 * first pair fails. startIndex must be a real card index, because its card is read before any
	 * check.
	 */
	private static int findChainEnd(int startIndex, Cards cards, ChainRule chainRule) {
		int current = startIndex;
		int next = cards.getCard(startIndex).row;
		while (next != 255) {
			if (chainRule.isChained(current, next, cards)) {
				current = cards.getCard(current).row;
				next = cards.getCard(current).row;
			} else {
				break;
			}
		}

		return current;
	}

	/**
	 * Gives the rank a completed foundation ends on, which is one below the base rank. A base of 1
	 * wraps to 13, and a base of 5 gives 4.
	 */
	private int getTargetRank(Cards cards) {
		int baseRank = getBaseRank(cards);
		if (baseRank == 1) {
			return 13;
		}
		return baseRank - 1;
	}

	private int getBaseRank(Cards c) {
		return emptyValue;
	}

	/**
	 * Reports tableauStart when that one pile holds a card, and -1 otherwise; AutoFinishCheck uses
	 * the result as the source pile for refilling the waste.
	 */
	protected int getOccupiedIndex(Cards cards) {
		if (cards.getStack(tableauStart).originY != 255) {
			return tableauStart;
		}
		return -1;
	}

	protected abstract GameSettings.RedealCount getDrawMode();

	/**
	 * Selects the top card, or in THREE draw mode the card up to two links below it, and sets
	 * source and target to that same card. On a pile of only two cards the loop stops at the
	 * second, because the next link is 255.
	 */
	protected class TopCardPickRule extends Selector {
		@Override
		public boolean select(int stackIndex, Slot source, Slot target, Cards cards) {
			int current = cards.getStack(stackIndex).originY;
			GameSettings.RedealCount drawMode = getDrawMode();

			// A null draw mode is handled like any mode other than THREE, so only the top card is
			// selected.
			if (drawMode != null && drawMode == GameSettings.RedealCount.THREE) {
				for(int i=0; i < 2; i++) {
					int next = cards.getCard(current).row;
					if (next == 255) {
						break;
					}
					current = next;
				}
			}

			source.value = current;
			target.value = current;
			return true;
		}
	}

	/**
	 * Refuses the selection while the stock pile still holds a card; otherwise it selects the card
	 * at the pile's originX for both source and target.
	 */
	protected class SingleCardPickRule extends Selector {
		@Override
		public boolean select(int stackIndex, Slot source, Slot target, Cards cards) {
			if (cards.getStack(stockIndex).originY != 255) {
				return false;
			}
			source.value = cards.getStack(stackIndex).originX;
			target.value = source.value;
			return true;
		}
	}

	/**
	 * Judges a move onto a tableau pile using the ChainRule passed to the constructor, so each
	 * game can choose its own run rule.
	 */
	protected class TableauMoveRule extends Checker {
		private ChainRule chainTest;

		protected TableauMoveRule(ChainRule chainTest) {
			this.chainTest = chainTest;
		}

		@Override
		public Progress check(int fromIndex, int toIndex, int cardIndex, GameData data, Cards cards) {
			PileState target = cards.getStack(toIndex);
			boolean movingFromTableau;
			boolean movingFromFoundation;

			if (!cards.getCard(cardIndex).faceUp) {
				return PROGRESS_CANT;
			}

			movingFromTableau = fromIndex >= tableauStart && fromIndex <= tableauEnd;
			movingFromFoundation = fromIndex >= foundationStart && fromIndex <= foundationEnd;

			// An empty target accepts any card from another tableau pile. From anywhere else the
			// move is refused while any tableau pile is occupied. Otherwise a card from a
			// foundation, or a card with nothing linked below it, is allowed without a hint.
			if (target.originY == 255) {
				if (movingFromTableau) {
					return PROGRESS_SOME;
				}

				for(int ix = tableauStart; ix <= tableauEnd; ++ix) {
					if (cards.getStack(ix).originY != 255) {
						return PROGRESS_CANT;
					}
				}

				if (movingFromFoundation) {
					return PROGRESS_NO_HINT;
				}

				if (cards.getCard(cardIndex).row == 255) {
					return PROGRESS_NO_HINT;
				}

				return PROGRESS_SOME;
			}

			// When the target has cards, a tableau-to-tableau move is refused whenever
			// TableView.drawPrep reports idle.
			if (movingFromTableau && TableView.drawPrep.isIdle()) {
				return PROGRESS_CANT;
			}

			// The moving card is passed as topIndex and the target's top as cardIndex, so with
			// SameSuitRunChain a 6 may go onto a 7. If the moving card also chains with the card
			// linked below it, for example a 6 with a 7 under it, the result is PROGRESS_NONE
			// instead of PROGRESS_SOME.
			if (this.chainTest.isChained(cardIndex, target.originY, cards)) {
				if (movingFromFoundation) {
					return PROGRESS_NO_HINT;
				}
				if (this.chainTest.isChained(cardIndex, cards.getCard(cardIndex).row, cards)) {
					return PROGRESS_NONE;
				}

				return PROGRESS_SOME;
			}

			return PROGRESS_CANT;
		}
	}

	/**
	 * Judges moves onto a foundation. An empty one takes only a card whose rank equals
	 * getBaseRank. An occupied one takes a card that OppositeColorChain links to its top card,
	 * meaning the same suitOf value and one rank higher, with 13 followed by 1.
	 */
	protected class SourceMoveRule extends Checker {
		private OppositeColorChain oppositeColor = new OppositeColorChain();

		@Override
		public Progress check(int fromIndex, int toIndex, int cardIndex, GameData data, Cards cards) {
			PileState target = cards.getStack(toIndex);
			if (!cards.getCard(cardIndex).faceUp) {
				return PROGRESS_CANT;
			}

			if (target.originY == 255) {
				if (rankOf(cards.getCard(cardIndex).cardValue) == getBaseRank(cards)) {
					return PROGRESS_SOME;
				}
			} else if (this.oppositeColor.isChained(target.originY, cardIndex, cards)) {

				// The count walks column links from the pile's originX until it reaches 255. A
				// pile holding 12 cards therefore still accepts a card, and one holding 13 refuses
				// it.
				if (TableView.gameManager.getCurrentGame().cardsPerDeal > 1) {
					// with more than one deck, a pile may hold at most 13 cards
					int original = target.originX;
					int count = 0;
					while(original != 255) {
						original = cards.getCard(original).column;
						count++;
					}
					if (count < 13) {
						return PROGRESS_SOME;
					}
				}else {
					return PROGRESS_SOME;
				}
			}

			return PROGRESS_CANT;
		}
	}

	/** Fills an empty waste pile from the tableau, then checks that every foundation is complete. */
	protected class AutoFinishCheck extends GameRules.WinCheck {
        /**
         * Each call has a side effect: the first waste pile found empty receives the top card of
         * the tableauStart pile, and the break limits this to one move per call. The game counts
         * as won only when every foundation is non-empty and its top card has the rank
         * getTargetRank gives; with base 1, every top must be 13.
         */
        @Override
        public boolean isWon( boolean animate, Cards c )
            {
            for (int i = wasteStart; i <= wasteEnd; i++ ) {
            	PileState wPS = c.getStack(i);
            	if (wPS.originY == 255) {
            		int emptySlot = getOccupiedIndex(c);
            		if (emptySlot != -1) {
	            		int source = c.getStack(emptySlot).originY;
	            		int target = wPS.originY;
	            		c.moveCard(emptySlot, source, i, target, true, true);
	            		break;
            		}
            	}
            }
            for (int i = foundationStart; i <= foundationEnd; i++) {
            	int topIx = c.getStack(i).originY;

            	if (topIx == 255) {
            		return false;
            	}
            	
            	Card topCard = c.getCard(topIx);
            	if (rankOf(topCard.cardValue) != getTargetRank(c)) {
            		return false;
            	}
            }

            return true;
        }
    }

	/**
	 * Accepts a pair only when both cards give the same suitOf value and SameSuitRunChain also
	 * accepts them, so suit, face state and the rank step must all agree.
	 */
	protected static class OppositeColorChain implements ChainRule {
		private SameSuitRunChain sequenceTest = new SameSuitRunChain();

		@Override
		public boolean isChained(int topIndex, int cardIndex, Cards cards) {
			if ((topIndex == 255) || (cardIndex == 255)) {
				return false;
			}

			// Both cards must give the same suitOf result before the rank step is checked.
			if (suitOf(cards.getCard(topIndex).cardValue) != suitOf(cards.getCard(cardIndex).cardValue)) {
				return false;
			}

			return this.sequenceTest.isChained(topIndex, cardIndex, cards);
		}
	}

	/**
	 * Accepts the pair when both cards share the same faceUp state and the card at cardIndex ranks
	 * exactly one above topIndex, with 13 wrapping to 1. A 5 then 6 passes, a 13 then 1 passes,
	 * and a 6 then 5 fails; suit and colour are not checked here.
	 */
	protected static class SameSuitRunChain implements ChainRule {
		@Override
		public boolean isChained(int topIndex, int cardIndex, Cards cards) {
			if ((topIndex == 255) || (cardIndex == 255)) {
				return false;
			}

			Card base = cards.getCard(topIndex);
			Card card = cards.getCard(cardIndex);
			if (base.faceUp != card.faceUp) {
				return false;
			}

			if ((rankOf(base.cardValue) + 1 == rankOf(card.cardValue)) || ((rankOf(base.cardValue) == 13)
					&& (rankOf(card.cardValue) == 1))) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Accepts the pair when SameSuitRunChain does and isOppositeColour also reports the two card
	 * values as opposite colours.
	 */
	protected static class SuitChain implements ChainRule {
		private SameSuitRunChain sequenceTest = new SameSuitRunChain();

		@Override
		public boolean isChained(int topIndex, int cardIndex, Cards cards) {
			if ((topIndex == 255) || (cardIndex == 255)) {
				return false;
			}

			if (!(this.sequenceTest.isChained(topIndex, cardIndex, cards))) {
				return false;
			}

			return isOppositeColour(cards.getCard(topIndex).cardValue,
					cards.getCard(cardIndex).cardValue);
		}
	}

	/**
	 * Picks from the pile's top down to the deepest card this rule keeps chained, using
	 * findChainEnd; it expects a non-empty pile, because findChainEnd reads the start card.
	 */
	protected class ChainPickRule extends Selector {
		private ChainRule chainTest;

		public ChainPickRule(ChainRule chainTest) {
			this.chainTest = chainTest;
		}

		@Override
		public boolean select(int topIndex, Slot source, Slot target, Cards cards) {
			source.value = cards.getStack(topIndex).originY;
			target.value = findChainEnd(source.value, cards, this.chainTest);

			return true;
		}
	}

	/**
	 * Moves cards one at a time from the source's top, following row links, until cardIndex itself
	 * has been moved; each card goes onto whatever is the target's top at that moment. cardIndex
	 * is expected to be reachable from the top through row links.
	 */
	protected class MoveChainAction extends Mover {
		@Override
		public void doMove(int fromIndex, int toIndex, int cardIndex, boolean undo, GameData data, Cards cards) {
			int moveTopIx = cards.getStack(fromIndex).originY;
			// The lock is taken and released on the same index, the original top card, so lock and
			// unlock stay paired even though that card moves; nextLevel runs only after the
			// unlock.
			cards.lockStack(moveTopIx, true);
			int current = moveTopIx;
			while (true) {
				int next = cards.getCard(current).row;
				cards.moveTopCard(fromIndex, current, toIndex, cards.getStack(toIndex).originY,
						false, undo, true);
				if (current == cardIndex) {
					break;
				}
				current = next;
			}
			cards.unlockStack(moveTopIx, true);
			cards.nextLevel();
		}
	}

	/**
	 * Moves the same top-down run as MoveChainAction, but passes true as the fifth moveTopCard
	 * argument, locks only when stack locking is enabled in the settings, keys the lock on
	 * cardIndex, and does not call nextLevel.
	 */
	protected class MoveChainWithUndo extends Mover {
		@Override
		public void doMove(int fromIndex, int toIndex, int cardIndex, boolean undo, GameData data, Cards cards) {
			// The setting is read once, so the later unlock matches the earlier lock even if the
			// setting changes during the move.
			boolean lockStack = TableView.settings.isStackLockEnabled() ;
			if (lockStack) {
				cards.lockStack(cardIndex, true);
			}
			int current = cards.getStack(fromIndex).originY;
			while (true) {
				int next = cards.getCard(current).row;
				cards.moveTopCard(fromIndex, current, toIndex, cards.getStack(toIndex).originY,
						true, undo, true);
				if (current == cardIndex) {
					break;
				}
				current = next;
			}
			if (lockStack) {
				cards.unlockStack(cardIndex, true);
			}
		}
	}

	/** Restores the local game state. */
	protected class ReadState extends StateReader {
		/**
		 * Reads exactly one short into emptyValue, mirroring WriteState, which writes exactly one
		 * short; the two must stay in step for the stream to line up.
		 */
		@Override
		public void read(ObjectInputStream in) throws IOException {
			emptyValue = in.readShort();
		}
	}

	/** Saves the local game state. */
	protected class WriteState extends StateWriter {
		@Override
		public void write(ObjectOutputStream out) throws IOException {
			// A short holds the starting value 255 as well as ordinary rank values.
			out.writeShort(emptyValue);
		}
	}
	/**
	 * Allows the action only while the engine reports hints, returning PROGRESS_SOME in that case
	 * and PROGRESS_CANT otherwise.
	 */
	protected class RedealAllowedCheck extends Checker {

		@Override
		public Progress check(int srcIx, int tgtIx, int cardIx, GameData data, Cards c) {
			if (c.hasHints()) {
				return PROGRESS_SOME;
			}

			return PROGRESS_CANT;
		}
	}
	protected class InitFoundationRank extends GameRules.MoveCallback
    {
    @Override
	public void onMove( Cards c, GameData data, ScoreTable score )
    {
	// emptyValue has to be assigned before the loop, because getBaseRank reads it when seeding
	// each foundation.
	PileState targetPS = c.getStack(foundationStart);
	// the rank of the first foundation's bottom card is the base rank of all foundations
	emptyValue = rankOf(c.getCard(targetPS.originX).cardValue);

	// Every foundation from foundationStart to foundationEnd gets the same seed, built from the
	// base rank.
	for (int suitIx = foundationStart; suitIx <= foundationEnd; ++suitIx)
	    c.getStack(suitIx).seed = makeCard(0, 80, getBaseRank(c));
	}
    }
}
