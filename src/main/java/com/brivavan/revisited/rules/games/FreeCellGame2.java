/*
 * Builds an 18-pile game as a static GameRules value from index constants, a pile spec table and
 * eight move rules. The constants fix pile positions: pile 0 is dealt from, piles 1-8 take an ace
 * and then suited ascending cards, piles 9-16 build in alternating ascending order, and pile 17 is
 * a single extra cell. Each checker finds a pile's top card through originY, where 255 means the
 * pile is empty. The deal mover spreads pile 0 across piles 9-16, and the win check needs a king
 * on top of every pile 1-8.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.GameController;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState;
import game.state.GameState.Card;
import game.state.GameState.PileState;
import game.state.GameState.PileType;
import game.state.GameState.SpreadMode;

public class FreeCellGame2 {
	/**
	 * Worked values: STOCK_INDEX 0, foundations 1-8, tableaus 9-16, TEMP_CELL 17, PILE_COUNT 18.
	 * The LAST_ values add 7 directly rather than using the _COUNT constants, so a count change
	 * means editing the matching +7 too.
	 */
	public static final int
		STOCK_INDEX = 0,
		FIRST_FOUNDATION = STOCK_INDEX + 1,
		FOUNDATION_COUNT = 8,
		LAST_FOUNDATION = FIRST_FOUNDATION + 7,

		FIRST_TABLEAU = LAST_FOUNDATION + 1,
		TABLEAU_COUNT = 8,
		LAST_TABLEAU = FIRST_TABLEAU + 7,

		TEMP_CELL = LAST_TABLEAU + 1,
		PILE_COUNT = TEMP_CELL + 1;

	// pile layout specs, one per pile index

	private static Cards.StackSpec[] pileSpecs = new Cards.StackSpec[] {
		new Cards.StackSpec(PileType.DECK, 8, 0, 0, 0, Cards.STACK_KIND_80, SpreadMode.TOP_COUNT, false, false, 0, Cards.DealDirection.DOWN, 0),
		createFoundation(0, 0),
		createFoundation(1, 0),
		createFoundation(2, 0),
		createFoundation(3, 0),
		createFoundation(4, 0),
		createFoundation(5, 0),
		createFoundation(6, 0),
		createFoundation(7, 0),		
		createTableau(0, 1),
		createTableau(1, 1),
		createTableau(2, 1),
		createTableau(3, 1),
		createTableau(4, 1),
		createTableau(5, 1),
		createTableau(6, 1),
		createTableau(7, 1),
		new Cards.StackSpec(PileType.STOCK, 8, 1, 0, 1, Cards.STACK_KIND_80, SpreadMode.PACK, false, false, 0, Cards.DealDirection.LAST_UP, 1)
	};

	/**
	 * Only the position differs between the eight foundation specs; x and y are passed along with
	 * x+1 and y, with fixed ACE_KIND_80, TOP spread and DOWN deal direction.
	 */
	private static Cards.StackSpec createFoundation(int x, int y) {
		return new Cards.StackSpec(PileType.FOUNDATION, x, y, x+1, y, Cards.ACE_KIND_80, SpreadMode.TOP, false, false, 0, Cards.DealDirection.DOWN, 0);
	}

	/**
	 * Called with y = 1, so the eight tableau specs form a second row apart from the foundations
	 * made with y = 0.
	 */
	private static Cards.StackSpec createTableau(int x, int y) {
		return new Cards.StackSpec(PileType.TABLEAU, x, y, x+1, y, Cards.STACK_KIND_96, SpreadMode.PACK, false, false, 1, Cards.DealDirection.LAST_UP, 1);
	}
	//===================
	// game rules
	//===================
	
	private static AceToEmptyRule tempToPileRule = new AceToEmptyRule();
	/**
	 * Selector for all five moves onto tableau piles or the temp cell; the two foundation moves
	 * and the deal pass null instead.
	 */
	private static CardCopier cardCopier = new CardCopier();
	private static PlaceOnRule placeOnRule = new PlaceOnRule();
	private static KingToEmptyRule kingToEmptyRule = new KingToEmptyRule();
	private static BothEmptyRule bothEmptyRule = new BothEmptyRule();
	private static DealRule dealRule = new DealRule();
	private static AllKingsCheck winRule = new AllKingsCheck();
	/**
	 * Used in no move rule; it goes to GameRules in a separate constructor slot.
	 */
	private static CardPlaceCheck tableauPlaceRule = new CardPlaceCheck();

	public static GameRules game;

	/**
	 * The two foundation moves share tempToPileRule. Moves onto tableau piles use the same pile
	 * ranges twice, and only the checker tells them apart: placeOnRule for a non-empty pile,
	 * kingToEmptyRule for an empty one.
	 */
	private static Cards.Rule[] moveTypes = new Cards.Rule[] {
		//                Name               From                 Selector       Dest          Help           select   check          place
		new Cards.Rule( "temp to pile",      new Cards.Range(TEMP_CELL,TEMP_CELL), new Cards.Range(TEMP_CELL,TEMP_CELL), new Cards.Range(FIRST_FOUNDATION,LAST_FOUNDATION), Cards.HelpKind.AUTO,    null, tempToPileRule,     null),
		new Cards.Rule( "table to pile",     new Cards.Range(FIRST_TABLEAU,LAST_TABLEAU), new Cards.Range(FIRST_TABLEAU,LAST_TABLEAU), new Cards.Range(FIRST_FOUNDATION,LAST_FOUNDATION), Cards.HelpKind.AUTO,    null, tempToPileRule,     null),
		new Cards.Rule( "temp to table",     new Cards.Range(TEMP_CELL,TEMP_CELL), new Cards.Range(TEMP_CELL,TEMP_CELL), new Cards.Range(FIRST_TABLEAU,LAST_TABLEAU), Cards.HelpKind.HELPFUL, cardCopier, placeOnRule,          null),
		new Cards.Rule( "table to table",    new Cards.Range(FIRST_TABLEAU,LAST_TABLEAU), new Cards.Range(FIRST_TABLEAU,LAST_TABLEAU), new Cards.Range(FIRST_TABLEAU,LAST_TABLEAU), Cards.HelpKind.HELPFUL, cardCopier, placeOnRule,          null),
		new Cards.Rule( "temp to empty",     new Cards.Range(TEMP_CELL,TEMP_CELL), new Cards.Range(TEMP_CELL,TEMP_CELL), new Cards.Range(FIRST_TABLEAU,LAST_TABLEAU), Cards.HelpKind.HELPFUL, cardCopier, kingToEmptyRule,     null),
		new Cards.Rule( "table to empty",    new Cards.Range(FIRST_TABLEAU,LAST_TABLEAU), new Cards.Range(FIRST_TABLEAU,LAST_TABLEAU), new Cards.Range(FIRST_TABLEAU,LAST_TABLEAU), Cards.HelpKind.HELPFUL, cardCopier, kingToEmptyRule,     null),
		new Cards.Rule( "table to temp",     new Cards.Range(FIRST_TABLEAU,LAST_TABLEAU), new Cards.Range(FIRST_TABLEAU,LAST_TABLEAU), new Cards.Range(TEMP_CELL,TEMP_CELL), Cards.HelpKind.HELPFUL, cardCopier, bothEmptyRule,     null),
		new Cards.Rule( "deal",	             new Cards.Range(STOCK_INDEX, STOCK_INDEX), new Cards.Range(STOCK_INDEX, STOCK_INDEX), new Cards.Range(FIRST_TABLEAU,LAST_TABLEAU), Cards.HelpKind.HELPFUL, null, null, dealRule )
	};

	private static final int moveTypeCount = moveTypes.length;

	static {
		// PILE_COUNT (18) must equal pileSpecs.length, since both list the same piles by index.
		game = new GameRules(2131689648,
			Cards.makeCard(0, 0, 1), Cards.makeCard(0, 3*16, 13),
			2,  PILE_COUNT,
			winRule, null, tableauPlaceRule, null, null, null, null,
			pileSpecs, moveTypeCount, moveTypes, 1, 1, true, 2131689555, GameRules.Difficulty.MEDIUM, GameRules.Difficulty.MEDIUM, false,
			-1, Cards.Snapshot.EMPTY, GameRules.NO_INTS, GameRules.NO_VARIANT);
	}

	// foundations start with an ace and build up in suit
	private static class AceToEmptyRule extends Cards.Checker {
		/**
		 * An empty foundation accepts only a rank-1 card. Otherwise isSuitedAscending must accept
		 * the card over the current top.
		 */
		@Override
		public Cards.Progress check(int from, int to, int card, GameState.GameData data, Cards cards) {

			int existing = cards.getStack(to).originY;

			// 255 marks a pile without cards
			if( existing == 255 ) {
				if( Cards.rankOf(cards.getCard(card).cardValue) == 1 )
					return Cards.PROGRESS_SOME;

			} else if( cards.isSuitedAscending(existing, card) )
				return Cards.PROGRESS_SOME;

			return Cards.PROGRESS_CANT;
		}
	}

	private static class CardCopier extends Cards.Selector {
		/**
		 * Puts the top card index of the source pile in from.value, and the result of
		 * findBottomAscending for that card in to.value. Returning true means this selector never
		 * rejects a move itself.
		 */
		@Override
		public boolean select(int index, GameController.Slot from, GameController.Slot to, Cards cards) {
			// get top card from selection field
			from.value = cards.getStack(index).originY;
			to.value = cards.findBottomAscending(from.value);
			return true;
		}
	}

	private static class PlaceOnRule extends Cards.Checker {
		@Override
		public Cards.Progress check(int from, int to, int card, GameState.GameData data, Cards cards) {
			// The moving card comes first and the destination's top card second.
			if( cards.isAlternatingAscending(card, cards.getStack(to).originY) )
				return Cards.PROGRESS_SOME;
			return Cards.PROGRESS_CANT;
		}
	}

	private static class KingToEmptyRule extends Cards.Checker {

		@Override
		public Cards.Progress check(int from, int to, int card, GameState.GameData data, Cards cards) {

			PileState destStack = cards.getStack(to);
			PileState selectorStack = cards.getStack(from);
			Card drop = cards.getCard(card);

			// Only a rank-13 card may enter an empty tableau pile. If it comes from a tableau pile
			// whose originX equals the moving card, the result is PROGRESS_NO_HINT rather than
			// PROGRESS_SOME. Moves from the temp cell skip that test.
			if( destStack.originY == 255 && Cards.rankOf(drop.cardValue) == 13) {
				// do not allow selector to take King back to original position
				if( from != TEMP_CELL && selectorStack.originX == card )
					return Cards.PROGRESS_NO_HINT;
				return Cards.PROGRESS_SOME;
			}

			return Cards.PROGRESS_CANT;
		}
	}

	private static class BothEmptyRule extends Cards.Checker {

		@Override
		public Cards.Progress check(int from, int to, int card, GameState.GameData data, Cards cards) {

			PileState stock = cards.getStack(STOCK_INDEX);
			PileState dest = cards.getStack(to);
	
			// The temp cell takes a card only once pile 0 is used up and the cell is empty. As the
			// only move into pile 17, this keeps it at one card and closed until dealing ends.
			if( stock.originY == 255 && dest.originY == 255 )
				return Cards.PROGRESS_SOME;

			return Cards.PROGRESS_CANT;
		}
	}

	private static class DealRule extends Cards.Mover {

		@Override
		public void doMove(int from, int to, int card, boolean render, GameState.GameData data, Cards cards) {
			PileState fromPile;

			// Deals one card from pile 0 onto each of piles 9 to 16 in turn, stopping once pile 0
			// is empty. With 5 cards left, piles 9-13 each get one and 14-16 get none.
			for( int index = FIRST_TABLEAU; index <= LAST_TABLEAU; ++index ) {
				// Pile 0 is fetched again on each pass, so the 255 test and the move see the top
				// card left by the previous move.
				fromPile = cards.getStack(STOCK_INDEX);
				if( fromPile.originY == 255 )
					break;
				cards.moveTopCard(STOCK_INDEX, fromPile.originY, index, cards.getStack(index).originY, true, render, true);
			}
		}
	}

	private static class AllKingsCheck extends GameRules.WinCheck {

		@Override
		public boolean isWon(boolean pattern, Cards cards) {

			// won when every foundation shows a king on top
			int top;

			// An empty foundation or a top card below rank 13 ends the check with false. True
			// needs all of piles 1-8 topped by a king.
			for( int index = FIRST_FOUNDATION; index <= LAST_FOUNDATION; ++index ) {
				top = cards.getStack(index).originY;
				if( top == 255 )
					return false;
				if( Cards.rankOf(cards.getCard(top).cardValue) != 13 )
					return false;
			}
			return true;
		}
	}

	private static class CardPlaceCheck extends GameRules.MoveValidator {

		@Override
		public boolean isValid(int from, int to, Cards cards) {
			// Hands its from and to arguments straight to isAlternatingAscending. Unlike
			// PlaceOnRule, it does not read any pile's originY.
			return cards.isAlternatingAscending(from, to);
		}
	}
}
