/*
 * Defines one card game as static data for the engine: fixed pile indices, a layout entry per
 * pile, a table of move rules and small callback classes, all bundled into the public GameRules
 * instance. Each rule pairs a selector that fills the source and destination slots with an
 * optional checker that returns a Cards.Progress verdict; the "deal" rule instead pairs its
 * selector with a mover. The checkers read a pile's originY, where 255 marks an empty pile. Index
 * constants, layout order and rule ranges must stay in step, since rules name piles only by these
 * numbers.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.GameController.Slot;
import game.state.GameState;

public class FreecellRules {
	/**
	 * Pile indices run deck 0, piles 1 to 4, tableau 5 to 8 and tail 9, giving PILE_COUNT 10.
	 * LAST_CELL_INDEX is FIRST_CELL_INDEX + 3 and is not derived from CELL_COUNT, so changing one
	 * means changing the other too.
	 */
	public final static int DECK_INDEX = 0;
	public final static int FIRST_CELL_INDEX = DECK_INDEX + 1;
	public final static int LAST_CELL_INDEX = FIRST_CELL_INDEX + 3;
	public final static int CELL_COUNT = 4;
	public final static int FIRST_TABLEAU_INDEX = LAST_CELL_INDEX + 1;
	public final static int TABLEAU_COUNT = 4;
	public final static int LAST_TABLEAU_INDEX = FIRST_TABLEAU_INDEX + TABLEAU_COUNT - 1;
	public final static int TAIL_INDEX = LAST_TABLEAU_INDEX + 1;
	public final static int PILE_COUNT = TAIL_INDEX + 1;

	/**
	 * Entry order is the pile index: the DECK entry is index 0, the four FOUNDATION entries are 1
	 * to 4, the four TABLEAU entries are 5 to 8 and the STOCK entry is 9. Inserting or removing an
	 * entry shifts every pile that a rule range points at.
	 */
	private static Cards.StackSpec[] pileLayouts = new Cards.StackSpec[] {
		new Cards.StackSpec(GameState.PileType.DECK,       5, 0, 0, 0, Cards.STACK_KIND_80,  GameState.SpreadMode.TOP_COUNT, false, false, 0, Cards.DealDirection.DOWN, 0),
		new Cards.StackSpec(GameState.PileType.FOUNDATION, 5, 1, 0, 1, Cards.KING_KIND_80,  GameState.SpreadMode.TOP,       false, false, 0, Cards.DealDirection.DOWN, 0),
		new Cards.StackSpec(GameState.PileType.FOUNDATION, 5, 2, 0, 2, Cards.KING_KIND_80,  GameState.SpreadMode.TOP,       false, false, 0, Cards.DealDirection.DOWN, 0),
		new Cards.StackSpec(GameState.PileType.FOUNDATION, 5, 3, 0, 3, Cards.KING_KIND_80,  GameState.SpreadMode.TOP,       false, false, 0, Cards.DealDirection.DOWN, 0),
		new Cards.StackSpec(GameState.PileType.FOUNDATION, 5, 4, 0, 4, Cards.KING_KIND_80,  GameState.SpreadMode.TOP,       false, false, 0, Cards.DealDirection.DOWN, 0),
		new Cards.StackSpec(GameState.PileType.TABLEAU,    0, 0, 2, 0, Cards.STACK_KIND_96,  GameState.SpreadMode.PACK,      false, false, 1, Cards.DealDirection.UP,   0),
		new Cards.StackSpec(GameState.PileType.TABLEAU,    1, 0, 3, 0, Cards.STACK_KIND_96,  GameState.SpreadMode.PACK,      false, false, 1, Cards.DealDirection.UP,   0),
		new Cards.StackSpec(GameState.PileType.TABLEAU,    2, 0, 4, 0, Cards.STACK_KIND_96,  GameState.SpreadMode.PACK,      false, false, 1, Cards.DealDirection.UP,   0),
		new Cards.StackSpec(GameState.PileType.TABLEAU,    3, 0, 5, 0, Cards.STACK_KIND_96,  GameState.SpreadMode.PACK,      false, false, 1, Cards.DealDirection.UP,   0),
		new Cards.StackSpec(GameState.PileType.STOCK,      4, 0, 1, 0, Cards.STACK_KIND_112, GameState.SpreadMode.PACK,      false, false, 0, Cards.DealDirection.DOWN, 0),
		
	};
	
	/**
	 * The callback classes below declare no fields of their own, and each instance is shared by
	 * every rule that names it.
	 */
	private static CopyCardMove copyCardRule = new CopyCardMove();
	private static KingToEmptyRule kingToEmptyRule = new KingToEmptyRule();
	private static CopyDestinationCard copyDestinationRule = new CopyDestinationCard();
	private static CanStackOnRule stackRule = new CanStackOnRule();
	private static EmptyPileRule emptyPileRule = new EmptyPileRule();
	private static RequireEmptyRule requireEmptyRule = new RequireEmptyRule();
	private static CopyTopCard copyTopRule = new CopyTopCard();
	private static AutoMoveAction autoMoveAction = new AutoMoveAction();
	private static ReserveFullCheck reserveFullCheck = new ReserveFullCheck();
	private static FreecellRules.AllowPairCheck pairCheck = new FreecellRules.AllowPairCheck();

	/**
	 * In every entry the first two ranges are equal, and the third matches the pile named after
	 * "to" in the label; for example, "tail to table" pairs 9..9 with 5..8. Paired rules split one
	 * target range by checker: stackRule refuses empty piles and emptyPileRule accepts only them,
	 * so for a given target only one of "table to table" and "table to empty table" can pass. Only
	 * "deal" has a mover, and it has no checker.
	 */
	private static Cards.Rule[] moveTypes = {
		new Cards.Rule(
			"table to pile",
			new Cards.Range(FIRST_TABLEAU_INDEX, LAST_TABLEAU_INDEX),
			new Cards.Range(FIRST_TABLEAU_INDEX, LAST_TABLEAU_INDEX),
			new Cards.Range(FIRST_CELL_INDEX, LAST_CELL_INDEX),
			Cards.HelpKind.AUTO,
			copyCardRule,
			kingToEmptyRule,
			null
		),
		new Cards.Rule(
			"tail to pile",
			new Cards.Range(TAIL_INDEX, TAIL_INDEX),
			new Cards.Range(TAIL_INDEX, TAIL_INDEX),
			new Cards.Range(FIRST_CELL_INDEX, LAST_CELL_INDEX),
			Cards.HelpKind.AUTO,
			copyDestinationRule,
			kingToEmptyRule,
			null
		),
		new Cards.Rule(
			"tail to table",
			new Cards.Range(TAIL_INDEX, TAIL_INDEX),
			new Cards.Range(TAIL_INDEX, TAIL_INDEX),
			new Cards.Range(FIRST_TABLEAU_INDEX, LAST_TABLEAU_INDEX),
			Cards.HelpKind.HELPFUL,
			copyDestinationRule,
			stackRule,
			null
		),
		new Cards.Rule(
			"tail to empty table",
			new Cards.Range(TAIL_INDEX, TAIL_INDEX),
			new Cards.Range(TAIL_INDEX, TAIL_INDEX),
			new Cards.Range(FIRST_TABLEAU_INDEX, LAST_TABLEAU_INDEX),
			Cards.HelpKind.HELPFUL,
			copyDestinationRule,
			emptyPileRule,
			null
		),
		new Cards.Rule(
			"table to table",
			new Cards.Range(FIRST_TABLEAU_INDEX, LAST_TABLEAU_INDEX),
			new Cards.Range(FIRST_TABLEAU_INDEX, LAST_TABLEAU_INDEX),
			new Cards.Range(FIRST_TABLEAU_INDEX, LAST_TABLEAU_INDEX),
			Cards.HelpKind.HELPFUL,
			copyCardRule,
			stackRule,
			null
		),
		new Cards.Rule(
			"table to empty table",
			new Cards.Range(FIRST_TABLEAU_INDEX, LAST_TABLEAU_INDEX),
			new Cards.Range(FIRST_TABLEAU_INDEX, LAST_TABLEAU_INDEX),
			new Cards.Range(FIRST_TABLEAU_INDEX, LAST_TABLEAU_INDEX),
			Cards.HelpKind.HELPFUL,
			copyCardRule,
			emptyPileRule,
			null
		),
		new Cards.Rule(
			"table to tail",
			new Cards.Range(FIRST_TABLEAU_INDEX, LAST_TABLEAU_INDEX),
			new Cards.Range(FIRST_TABLEAU_INDEX, LAST_TABLEAU_INDEX),
			new Cards.Range(TAIL_INDEX, TAIL_INDEX),
			Cards.HelpKind.HELPFUL,
			copyCardRule,
			requireEmptyRule,
			null
		),
		new Cards.Rule(
			"deal",
			new Cards.Range(DECK_INDEX, DECK_INDEX),
			new Cards.Range(DECK_INDEX, DECK_INDEX),
			new Cards.Range(FIRST_TABLEAU_INDEX, LAST_TABLEAU_INDEX),
			Cards.HelpKind.HELPFUL,
			copyTopRule,
			null,
			autoMoveAction
		),
	};
	
	/**
	 * Derived from the array, so adding a rule updates the count passed to GameRules; here it is
	 * 8.
	 */
	private static final int moveTypeCount = moveTypes.length;
	
	/**
	 * PILE_COUNT (10) matches the ten pileLayouts entries. Of the seven callback arguments that
	 * follow it, only reserveFullCheck and pairCheck are non-null.
	 */
	public static GameRules game = new GameRules(
		R.string.freecell_title,
		Cards.makeCard(0, 0, 1),
		Cards.makeCard(0, 48, 13),
		1,
		PILE_COUNT,
		reserveFullCheck,
		null,
		pairCheck,
		null,
		null,
		null,
		null,
		pileLayouts,
		moveTypeCount,
		moveTypes,
		0,
		0,
		true,
		R.string.freecell_menu_label,
		GameRules.Difficulty.MEDIUM,
		GameRules.Difficulty.MEDIUM,
		false,
		-1,
		Cards.Snapshot.EMPTY,
		GameRules.NO_INTS,
		GameRules.NO_VARIANT
	);

	/**
	 * Puts the pile's top card in the source slot and the result of findBottomAscendingRank for
	 * that card in the destination slot, and never reports failure.
	 */
	private static class CopyCardMove extends Cards.Selector {
		@Override
		public boolean select(int pileIndex, Slot source, Slot destination, Cards cards) {
			source.value = cards.getStack(pileIndex).originY;
			destination.value = cards.findBottomAscendingRank(source.value);
			return true;
		}
	}

	/**
	 * Accepts a move only when three tests pass: the destination pile is empty, the moving card
	 * has rank 13 and the source pile's top card has rank 1. Failing any of the three gives
	 * PROGRESS_CANT.
	 */
	private static class KingToEmptyRule extends Cards.Checker {
		@Override
		public Cards.Progress check(int srcIndex, int dstIndex, int cardIndex, GameState.GameData ds, Cards cards) {
			GameState.PileState destState = cards.getStack(dstIndex);
			GameState.PileState sourceState = cards.getStack(srcIndex);
			// 255 stands for "no card": the pile is empty
			if (destState.originY != 255) return Cards.PROGRESS_CANT;
			if (Cards.rankOf(cards.getCard(cardIndex).cardValue) != 13) return Cards.PROGRESS_CANT;
			if (Cards.rankOf(cards.getCard(sourceState.originY).cardValue) != 1) return Cards.PROGRESS_CANT;
			return Cards.PROGRESS_SOME;
		}
	}

	/**
	 * Used only by the three tail rules; it puts the pile's originX into both slots, so source and
	 * destination name the same card.
	 */
	private static class CopyDestinationCard extends Cards.Selector {
		@Override
		public boolean select(int pileIndex, Slot source, Slot destination, Cards cards) {
			source.value = cards.getStack(pileIndex).originX;
			destination.value = cards.getStack(pileIndex).originX;
			return true;
		}
	}

	/**
	 * Refuses an empty destination outright, leaving that case to emptyPileRule. Otherwise it
	 * accepts only when cards.isAscendingRank holds for the moving card against the destination's
	 * top card.
	 */
	private static class CanStackOnRule extends Cards.Checker {
		@Override
		public Cards.Progress check(int srcIndex, int dstIndex, int cardIndex, GameState.GameData ds, Cards cards) {
			int topCardId = cards.getStack(dstIndex).originY;

			if (topCardId == 255) return Cards.PROGRESS_CANT;

			if (!cards.isAscendingRank(cardIndex, topCardId)) return Cards.PROGRESS_CANT;

			return Cards.PROGRESS_SOME;
		}
	}

	/**
	 * Has three outcomes: PROGRESS_CANT when the destination holds a card, PROGRESS_NONE when the
	 * moving card's row is 255, and PROGRESS_SOME otherwise.
	 */
	private static class EmptyPileRule extends Cards.Checker {
		@Override
		public Cards.Progress check(int srcIndex, int dstIndex, int cardIndex, GameState.GameData ds, Cards cards) {
			if (cards.getStack(dstIndex).originY != 255) return Cards.PROGRESS_CANT;
			if (cards.getCard(cardIndex).row == 255) return Cards.PROGRESS_NONE;
			return Cards.PROGRESS_SOME;
		}
	}

	/**
	 * Checks only that the destination is empty; unlike emptyPileRule, it never returns
	 * PROGRESS_NONE, whatever card is moving.
	 */
	private static class RequireEmptyRule extends Cards.Checker {
		@Override
		public Cards.Progress check(int srcIndex, int dstIndex, int cardIndex, GameState.GameData ds, Cards cards) {

			GameState.PileState dstState = cards.getStack(dstIndex);

			if (dstState.originY != 255)
				return Cards.PROGRESS_CANT;

			return Cards.PROGRESS_SOME;
		}
	}

	/**
	 * Both slots get the pile's top card; for "deal" this is the top of the deck.
	 */
	private static class CopyTopCard extends Cards.Selector {
		@Override
		public boolean select(int pileIndex, Slot source, Slot destination, Cards cards) {
			source.value = cards.getStack(pileIndex).originY;
			destination.value = cards.getStack(pileIndex).originY;
			return true;
		}
	}

	/**
	 * Ignores its index arguments and deals from the deck, one card onto each tableau pile from 5
	 * to 8 in turn. The deck's top is read again on every pass because each moveTopCard changes
	 * it, and the loop stops once the deck is empty. For example, with two cards left, piles 5 and
	 * 6 get one each and piles 7 and 8 get none.
	 */
	private static class AutoMoveAction extends Cards.Mover {
		@Override
		public void doMove(int srcIndex, int dstIndex, int cardIndex, boolean icon_too, GameState.GameData ds, Cards cards) {
			for (int i = FIRST_TABLEAU_INDEX; i <= LAST_TABLEAU_INDEX; ++i) {
				if (cards.getStack(DECK_INDEX).originY != 255)
					cards.moveTopCard(DECK_INDEX, cards.getStack(DECK_INDEX).originY, i, cards.getStack(i).originY, true, icon_too, true);
				else break;
			}
		}
	}

	/**
	 * Reports a win once all four piles 1 to 4 hold at least one card, returning false at the
	 * first empty one; alert is not read.
	 */
	private static class ReserveFullCheck extends GameRules.WinCheck {
		@Override
		public boolean isWon(boolean alert, Cards cards) {

			for (int i = FIRST_CELL_INDEX; i <= LAST_CELL_INDEX; ++i) {
				if (cards.getStack(i).originY == 255) {
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * Validates a move by passing both indices to cards.isAlternatingAscending.
	 */
	protected static class AllowPairCheck extends GameRules.MoveValidator {

		@Override
		public boolean isValid(int moveFrom, int moveTo, Cards cards) {
			return cards.isAlternatingAscending(moveFrom, moveTo);
		}
	}

}
