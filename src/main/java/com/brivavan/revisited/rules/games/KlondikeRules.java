package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.Cards.Checker;
import com.brivavan.revisited.rules.engine.Cards.HelpKind;
import com.brivavan.revisited.rules.engine.Cards.Mover;
import com.brivavan.revisited.rules.engine.Cards.Range;
import com.brivavan.revisited.rules.engine.Cards.Rule;
import com.brivavan.revisited.rules.engine.Cards.StackSpec;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.rules.engine.GameRules.Difficulty;
import com.brivavan.revisited.rules.engine.GameRules.MoveCallback;
import com.brivavan.revisited.rules.engine.GameRules.WinCheck;
import game.state.GameState.Card;
import game.state.GameState.GameData;
import game.state.GameState.PileState;
import game.state.Board.ScoreTable;

import static com.brivavan.revisited.rules.engine.Cards.DealDirection.DOWN;
import static com.brivavan.revisited.rules.engine.Cards.DealDirection.UP;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_CANT;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_NONE;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_SOME;
import static com.brivavan.revisited.rules.engine.Cards.STACK_KIND_80;
import static com.brivavan.revisited.rules.engine.Cards.STACK_KIND_96;
import static com.brivavan.revisited.rules.engine.Cards.makeCard;
import static com.brivavan.revisited.rules.engine.Cards.rankOf;
import static game.state.GameState.SpreadMode.ALL;
import static game.state.GameState.SpreadMode.TOP_COUNT;
import static game.state.GameState.PileType.DECK;
import static game.state.GameState.PileType.FOUNDATION;
import static game.state.GameState.PileType.STOCK;
import static game.state.GameState.PileType.TABLEAU;
import static game.state.GameState.PileType.WASTE;

/**
 * Defines this game using the generic card engine rules.
 */
public class KlondikeRules {
	// pile indexes and other game-specific quantities
	public static final int PILE_STOCK = 0;
	public static final int PILE_WASTE = 1;
	/**
	 * Pile indexes are positions in pileLayouts, so its order must match: foundations are 2 to 9,
	 * the tableau is 10 to 18.
	 */
	public static final int PILE_FOUNDATION_START = 2;
	public static final int FOUNDATION_LAST_BUT_ONE = 8;
	public static final int FOUNDATION_LAST = 9;
	public static final int PILE_TABLEAU_START = 10;
	public static final int FOUNDATION_END = 9;
	public static final int PILE_TABLEAU_END = 18;
	/**
	 * Index 19 is the last entry of pileLayouts, the STOCK-type pile, while PILE_STOCK (0) is the
	 * DECK-type pile.
	 */
	public static final int PILE_STOCK_LIMIT = 19;
	public static final int ONE = 1;
	public static final int KING_RANK = 19;
	public static final int MOVE_COUNT_MAX = 20;

	private static final int UNUSED_ZERO = 0;

	// all locations on the table
	private static StackSpec[] pileLayouts = {
		// deck
		new StackSpec(DECK, 8, 0, 0, 0, STACK_KIND_80, TOP_COUNT, false, false, 0, DOWN, UNUSED_ZERO),
		// waste pile
		new StackSpec(WASTE, 7, 0, 1, 0, STACK_KIND_80, TOP_COUNT, false, false, 0, UP, UNUSED_ZERO),
		// foundations (start empty)
		new StackSpec(FOUNDATION, 0, 1, 1, 1, STACK_KIND_80, TOP_COUNT, false, false, 0, UP, UNUSED_ZERO),
		new StackSpec(FOUNDATION, 1, 1, 2, 1, STACK_KIND_80, TOP_COUNT, false, false, 0, UP, UNUSED_ZERO),
		new StackSpec(FOUNDATION, 2, 1, 3, 1, STACK_KIND_80, TOP_COUNT, false, false, 0, UP, UNUSED_ZERO),
		new StackSpec(FOUNDATION, 3, 1, 4, 1, STACK_KIND_80, TOP_COUNT, false, false, 0, UP, UNUSED_ZERO),
		new StackSpec(FOUNDATION, 4, 1, 5, 1, STACK_KIND_80, TOP_COUNT, false, false, 0, UP, UNUSED_ZERO),
		new StackSpec(FOUNDATION, 5, 1, 6, 1, STACK_KIND_80, TOP_COUNT, false, false, 0, UP, UNUSED_ZERO),
		new StackSpec(FOUNDATION, 6, 1, 7, 1, STACK_KIND_80, TOP_COUNT, false, false, 0, UP, UNUSED_ZERO),
		new StackSpec(FOUNDATION, 7, 1, 8, 1, STACK_KIND_80, TOP_COUNT, false, false, 0, UP, UNUSED_ZERO),
		// tableau
		new StackSpec(TABLEAU, 0, 2, 0, 2, STACK_KIND_96, ALL, false, false, 1, UP, UNUSED_ZERO),
		new StackSpec(TABLEAU, 1, 2, 1, 2, STACK_KIND_96, ALL, false, false, 1, UP, UNUSED_ZERO),
		new StackSpec(TABLEAU, 2, 2, 2, 2, STACK_KIND_96, ALL, false, false, 1, UP, UNUSED_ZERO),
		new StackSpec(TABLEAU, 3, 2, 3, 2, STACK_KIND_96, ALL, false, false, 1, UP, UNUSED_ZERO),
		new StackSpec(TABLEAU, 4, 2, 4, 2, STACK_KIND_96, ALL, false, false, 0, UP, UNUSED_ZERO),
		new StackSpec(TABLEAU, 5, 2, 5, 2, STACK_KIND_96, ALL, false, false, 0, UP, UNUSED_ZERO),
		new StackSpec(TABLEAU, 6, 2, 6, 2, STACK_KIND_96, ALL, false, false, 0, UP, UNUSED_ZERO),
		new StackSpec(TABLEAU, 7, 2, 7, 2, STACK_KIND_96, ALL, false, false, 0, UP, UNUSED_ZERO),
		new StackSpec(TABLEAU, 8, 2, 8, 2, STACK_KIND_96, ALL, false, false, 0, UP, UNUSED_ZERO),
		// stock
		new StackSpec(STOCK, 1, 0, 3, 0, STACK_KIND_96, ALL, true, false, 11, UP, UNUSED_ZERO),
		};

	// number of move types
	private static final int moveTypeCount;

	// move checkers and movers used by the move types
	private static PileDropRule pileDropRule = new PileDropRule();
	private static RefillRule refillRule = new RefillRule();
	private static FoundationMoveRule foundationMoveRule = new FoundationMoveRule();
	private static TableDropRule tableDropRule = new TableDropRule();
	private static DealRule dealRule = new DealRule();
	private static AutoMoveRule autoMoveRule = new AutoMoveRule();
	private static WinRule winRule = new WinRule();
	private static DealSetup dealSetup = new DealSetup();

	// move types we need
	private static Rule[] moveTypes = {
			new Rule("stock to pile",
					new Range(PILE_STOCK_LIMIT, PILE_STOCK_LIMIT),
					new Range(PILE_STOCK_LIMIT, PILE_STOCK_LIMIT),
					new Range(PILE_FOUNDATION_START, FOUNDATION_LAST), // add to foundation
					HelpKind.AUTO, null, pileDropRule, null),
			new Rule("table to pile",
					new Range(PILE_TABLEAU_START, PILE_TABLEAU_END),
					new Range(PILE_TABLEAU_START, PILE_TABLEAU_END),
					new Range(PILE_FOUNDATION_START, FOUNDATION_LAST), // add to foundation
					HelpKind.AUTO, null, pileDropRule, refillRule),
			new Rule("discard to pile",
					new Range(ONE, ONE),
					new Range(ONE, ONE),
					new Range(PILE_FOUNDATION_START, FOUNDATION_LAST), // add to foundation
					HelpKind.AUTO, null, pileDropRule, foundationMoveRule),
			new Rule("discard to table",
					new Range(ONE, ONE),
					new Range(ONE, ONE),
					new Range(PILE_TABLEAU_START, PILE_TABLEAU_END), // add to tableau
					HelpKind.HELPFUL, null, tableDropRule, foundationMoveRule),
			new Rule("table to table",
					new Range(PILE_TABLEAU_START, PILE_TABLEAU_END),
					new Range(PILE_TABLEAU_START, PILE_TABLEAU_END),
					new Range(PILE_TABLEAU_START, PILE_TABLEAU_END),
					HelpKind.HELPFUL, null, tableDropRule, refillRule),
			new Rule("deal",
					new Range(0, 0),
					new Range(0, 0),
					new Range(1, 1),
					HelpKind.HELPFUL, null, dealRule, autoMoveRule),
	};

	static {
		// Static initializers run in textual order, so moveTypes is already built here, and
		// gameConfig further down reads the finished count.
		moveTypeCount = moveTypes.length;
	}

	// rank of the bottom card of the first foundation (the base rank), or 0 while it is empty
	private static int topWasteRank(Cards c) {
		// originX of the first foundation is its bottom card, and 255 means it holds none.
		// RefillRule sends the first card played there, so that card's rank is the base rank.
		int pile = c.getStack(PILE_FOUNDATION_START).originX;
		return pile != 255 ? rankOf(c.getCard(pile).cardValue) : 0;
	}

	// moves the top card of one pile onto another, turning it over
	private static class AutoMoveRule extends Mover {
		@Override
		public void doMove(int src, int dest, int card, boolean undo, GameData gameData, Cards c) {
			int pile2;
			// originY is the top card of src. When src is empty (255) nothing moves, so callers
			// may call this on an empty deck.
			pile2 = c.getStack(src).originY;
			if (pile2 != 255)
				c.moveTopCard(src, pile2, dest, c.getStack(dest).originY, true, undo, true);
		}
	}

	// any pile to a foundation
	private static class PileDropRule extends Checker {
		@Override
		public Cards.Progress check(int dest, int src, int card, GameData gameData, Cards c) {
			PileState pile2 = c.getStack(src);

			// only face-up cards can move
			if (!c.getCard(card).faceUp)
				return PROGRESS_CANT;

			if (pile2.originY == 255) { // empty pile
				if (topWasteRank(c) == 0) {
					// no base rank yet: the first card may come from the tableau
					if (PILE_TABLEAU_START <= dest && dest <= PILE_TABLEAU_END)
						return PROGRESS_SOME;
				} else {
					// an empty foundation takes a card of the base rank
					if (rankOf(c.getCard(card).cardValue) == topWasteRank(c))
						return PROGRESS_SOME;
				}
			} else {
				// The pile checked is the one passed as src. originX is its bottom card and
				// originY its top card.
				Card card2 = c.getCard(pile2.originX);
				if (rankOf(c.getCard(card).cardValue) == rankOf(card2.cardValue)) // not the bottom card's rank
					return PROGRESS_CANT;
				if (!c.isAlternatingSequence(pile2.originY, card))
					return PROGRESS_CANT;

				return PROGRESS_SOME;
			}
			return PROGRESS_CANT;
		}
	}

	// moves the cards, sets the base rank on the first move, and refills empty tableau piles
	private static class RefillRule extends Mover {
		@Override
		public void doMove(int src, int dest, int card, boolean undo, GameData gameData, Cards c) {

			// the first card played always goes to the first foundation
			boolean wasteEmpty = false;
			// Until a base rank exists, the chosen target is overridden and the card always lands
			// on the first foundation.
			if (topWasteRank(c) == 0) {
				wasteEmpty = true;
				dest = PILE_FOUNDATION_START;
			}
			// perform the drag-drop move
			c.moveCardsToStack(src, card, dest, undo, true);
			// This runs after the move so that topWasteRank reads the card just placed; called
			// earlier it would pass 0.
			if (wasteEmpty)
				c.setStackKind(PILE_FOUNDATION_START, FOUNDATION_LAST, topWasteRank(c), true);

			// fill each empty tableau pile from the waste pile, or else from the stock
			for (int pileNumber = PILE_TABLEAU_START; pileNumber <= PILE_TABLEAU_END; pileNumber++) {
				// Each empty tableau pile gets one card per call, and every pile from 10 to 18 is
				// visited in order.
				if (c.getStack(pileNumber).originY == 255) {
					int pile = c.getStack(PILE_WASTE).originY;
					if (pile == 255) {
						pile = c.getStack(PILE_STOCK).originY;
						// With both waste and deck empty, break ends the whole loop, so later
						// empty piles stay empty.
						if (pile == 255)
							break; // nothing left in stock - nothing to shift
						// src is reused here; the original source is no longer needed after the
						// move above.
						src = PILE_STOCK;
					} else {
						src = PILE_WASTE;
					}
					Card card2 = c.getCard(pile);
					// Waste cards move as they are. Deck cards are turned face up on the way.
					if (card2.faceUp) {
						c.moveCard(src, pile, pileNumber, c.getStack(pileNumber).originY, undo, true);
					} else { // face-down stock cards are turned over
						c.moveTopCard(src, pile, pileNumber, c.getStack(pileNumber).originY, true, undo, true);
					}

					// refill an empty waste pile from the stock
					if (c.getStack(PILE_WASTE).originY == 255)
						autoMoveRule.doMove(PILE_STOCK, PILE_WASTE, 0, undo, gameData, c);
				}
			}
		}
	}

	// moves the cards and refills an empty waste pile
	private static class FoundationMoveRule extends Mover {
		@Override
		public void doMove(int src, int dest, int card, boolean undo, GameData gameData, Cards c) {
			// This serves the discard rules, so emptying the waste pulls the next deck card up at
			// once.
			c.moveCardsToStack(src, card, dest, undo, true);

			// refill waste from stock
			if (c.getStack(PILE_WASTE).originY == 255)
				autoMoveRule.doMove(PILE_STOCK, PILE_WASTE, 0, undo, gameData, c);
		}
	}

	// any pile to a tableau pile
	private static class TableDropRule extends Checker {
		@Override
		public Cards.Progress check(int dest, int src, int card, GameData gameData, Cards c) {
			PileState pile2 = c.getStack(src);

			// only face-up cards can move
			if (!c.getCard(card).faceUp)
				return PROGRESS_CANT;
			// An empty pile passed as src is always refused, whatever the target.
			if (pile2.originY == 255) // empty pile
				return PROGRESS_CANT;
			Card card2 = c.getCard(pile2.originX);
			Card card3 = c.getCard(card);
			if (rankOf(card3.cardValue) == rankOf(card2.cardValue)) // not the bottom card's rank
				return PROGRESS_CANT;
			if (!c.isAlternatingSequence(card, pile2.originY))
				return PROGRESS_CANT;

			// nothing may go to the tableau before the base rank is set
			if (topWasteRank(c) == 0)
				return PROGRESS_CANT;
			else if (PILE_TABLEAU_START <= dest && dest <= PILE_TABLEAU_END && card3.row != 255)
				return PROGRESS_NONE;
			else
				return PROGRESS_SOME;
		}
	}

	// deal step disabled until the base rank is set
	private static class DealRule extends Checker {
		@Override
		public Cards.Progress check(int dest, int src, int card, GameData gameData, Cards gameModes) {
			// Dealing from deck to waste stays blocked until the first foundation holds a card.
			if (topWasteRank(gameModes) == 0)
				return PROGRESS_CANT;
			else
				return PROGRESS_SOME;
		}
	}

	// winning condition: every foundation topped by the rank just below the base rank
	private static class WinRule extends WinCheck {
		@Override
		public boolean isWon(boolean fast, Cards c) {
			// Each foundation must be topped by the rank just below the base rank. For example,
			// base 5 needs every top to be 4, and base 1 wraps to 13.
			int residue = topWasteRank(c) - 1;
			if (residue == 0)
				residue = 13;

			for (int pileNumber = PILE_FOUNDATION_START; pileNumber <= FOUNDATION_END; pileNumber++) {
				int top = c.getStack(pileNumber).originY;
				// Any empty foundation means no win. This also covers an unset base rank, where
				// residue would be -1.
				if (top == 255)
					return false;
				// test just the top card
				if (rankOf(c.getCard(top).cardValue) != residue)
					return false;
			}
			return true;
		}
	}

	// set up deal
	private static class DealSetup extends MoveCallback {
		@Override
		public void onMove(Cards cards, GameData gameData, ScoreTable scoreTable) {
			// At setup every foundation from 2 to 9 gets the same seed card and is locked.
			for (int pileNumber = PILE_FOUNDATION_START; pileNumber <= FOUNDATION_END; pileNumber++) {
				PileState pile2 = cards.getStack(pileNumber);

				pile2.seed = makeCard(0, 80, 0);

				pile2.locked = true;
			}
			// Rank 0 and false are the opposite of what RefillRule passes once the base rank is
			// known, so a new deal starts with no base rank.
			cards.setStackKind(PILE_FOUNDATION_START, FOUNDATION_END, 0, false);
		}
	}

	// rules of this game with its difficulty and help settings
	public static GameRules gameConfig = new GameRules(
			2131689666,
			makeCard(0, 0, 1), makeCard(0, 48, 13),
			2, MOVE_COUNT_MAX, winRule, dealSetup, null, null,
			null, null, null,
			pileLayouts,
			moveTypeCount, moveTypes,
			1, UNUSED_ZERO, false,
			2131689571, Difficulty.HARD, Difficulty.MEDIUM,
			false, -1,
			Cards.Snapshot.EMPTY, GameRules.NO_INTS, GameRules.NO_VARIANT);
}
