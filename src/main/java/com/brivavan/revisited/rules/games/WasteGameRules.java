/*
 * Defines a second game for the engine: pile indices, one layout entry per pile, three move rules
 * and their callbacks, joined in the public GameRules instance. A tableau card may go to the waste
 * when some tableau top has the same suit and a higher rank; a card may move to an empty tableau
 * pile; and the deal mover lays up to four deck cards onto the tableau. A pile's originY of 255
 * marks it empty in every check.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState;

public class WasteGameRules {

	/**
	 * Indices are deck 0, waste 1 and tableau 2 to 5, so TABLEAU_COUNT is 4 and PILE_COUNT is 6.
	 * This matches the six pileLayouts entries in the same order.
	 */
	public final static int DECK_INDEX = 0;
	public final static int WASTE_INDEX = DECK_INDEX + 1;
	public final static int FIRST_TABLEAU_INDEX = WASTE_INDEX + 1;
	public final static int TABLEAU_LAST_INDEX = FIRST_TABLEAU_INDEX + 3;
	public final static int TABLEAU_COUNT = TABLEAU_LAST_INDEX - FIRST_TABLEAU_INDEX + 1;
	public final static int PILE_COUNT = TABLEAU_LAST_INDEX + 1;

	private static Cards.StackSpec[] pileLayouts = new Cards.StackSpec[]{
			new Cards.StackSpec(GameState.PileType.DECK, 4, 1, 0, 1, Cards.STACK_KIND_80, GameState.SpreadMode.TOP_COUNT, false, false, 0, Cards.DealDirection.DOWN, 0),
			new Cards.StackSpec(GameState.PileType.WASTE, 4, 0, 0, 0, Cards.STACK_KIND_80, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.UP, 0),
			new Cards.StackSpec(GameState.PileType.TABLEAU, 0, 0, 1, 0, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, false, 1, Cards.DealDirection.UP, 0),
			new Cards.StackSpec(GameState.PileType.TABLEAU, 1, 0, 2, 0, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, false, 1, Cards.DealDirection.UP, 0),
			new Cards.StackSpec(GameState.PileType.TABLEAU, 2, 0, 3, 0, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, false, 1, Cards.DealDirection.UP, 0),
			new Cards.StackSpec(GameState.PileType.TABLEAU, 3, 0, 4, 0, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, false, 1, Cards.DealDirection.UP, 0),
	};

	private static SameSuitHigherRule sameSuitRule = new SameSuitHigherRule();
	private static EmptyDestinationRule emptyRule = new EmptyDestinationRule();
	private static MixedEmptyRule mixedRule = new MixedEmptyRule();
	private static AutoMoveToPileAction autoMoveAction = new AutoMoveToPileAction();
	private static KingCompleteRule kingRule = new KingCompleteRule();

	/**
	 * None of these rules has a selector, and only "deal" has a mover; its checker, mixedRule,
	 * decides whether dealing is allowed at all.
	 */
	private static Cards.Rule[] moveTypes = new Cards.Rule[]{
			new Cards.Rule(
					"table to discard",
					new Cards.Range(FIRST_TABLEAU_INDEX, TABLEAU_LAST_INDEX),
					new Cards.Range(FIRST_TABLEAU_INDEX, TABLEAU_LAST_INDEX),
					new Cards.Range(WASTE_INDEX, WASTE_INDEX),
					Cards.HelpKind.HELPFUL,
					null,
					sameSuitRule,
					null
			),
			new Cards.Rule(
					"table to empty",
					new Cards.Range(FIRST_TABLEAU_INDEX, TABLEAU_LAST_INDEX),
					new Cards.Range(FIRST_TABLEAU_INDEX, TABLEAU_LAST_INDEX),
					new Cards.Range(FIRST_TABLEAU_INDEX, TABLEAU_LAST_INDEX),
					Cards.HelpKind.HELPFUL,
					null,
					emptyRule,
					null
			),
			new Cards.Rule(
					"deal",
					new Cards.Range(DECK_INDEX, DECK_INDEX),
					new Cards.Range(DECK_INDEX, DECK_INDEX),
					new Cards.Range(FIRST_TABLEAU_INDEX, TABLEAU_LAST_INDEX),
					Cards.HelpKind.HELPFUL,
					null,
					mixedRule,
					autoMoveAction
			),
	};

	private static final int moveTypeCount = moveTypes.length;

	/**
	 * kingRule, a GameRules.WinCheck, is the only non-null callback passed here; WASTE_INDEX (1)
	 * is passed twice.
	 */
	public static GameRules game = new GameRules(
			R.string.waste_title,
			Cards.makeCard(0, 0, 2),
			Cards.makeCard(0, 48, 14),
			1,
			PILE_COUNT,
			kingRule,
			null,
			null,
			null,
			null,
			null,
			null,
			pileLayouts,
			moveTypeCount,
			moveTypes,
			WASTE_INDEX,
			WASTE_INDEX,
			true,
			R.string.waste_menu_label,
			GameRules.Difficulty.HARD,
			GameRules.Difficulty.EASY,
			false,
			-1,
			Cards.Snapshot.EMPTY,
			new int[]{R.string.waste_instructions1, R.string.waste_instructions2},
			GameRules.NO_VARIANT
	);

	/**
	 * Ignores the destination and the moving card, and compares the source pile's top card with
	 * the top of every tableau pile, the source included. It succeeds if any non-empty top has the
	 * same suit and a strictly higher rank, so the source can never match itself. For example, a
	 * source top of rank 5 passes when another pile shows a rank 9 of the same suit.
	 */
	private static class SameSuitHigherRule extends Cards.Checker {
		@Override
		public Cards.Progress check(int srcIndex, int dstIndex, int cardIndex, GameState.GameData ds, Cards cards) {
			GameState.PileState sourcePile = cards.getStack(srcIndex);

			for (int i = FIRST_TABLEAU_INDEX; i <= TABLEAU_LAST_INDEX; ++i) {
				GameState.PileState discardPile = cards.getStack(i);

				// 255 stands for "no card": the pile is empty
				if (discardPile.originY != 255 &&
						Cards.suitOf(cards.getCard(discardPile.originY).cardValue) == Cards.suitOf(cards.getCard(sourcePile.originY).cardValue) &&
						Cards.rankOf(cards.getCard(discardPile.originY).cardValue) > Cards.rankOf(cards.getCard(sourcePile.originY).cardValue))
					return Cards.PROGRESS_SOME;
			}
			return Cards.PROGRESS_CANT;
		}
	}

	private static class EmptyDestinationRule extends Cards.Checker {
		@Override
		public Cards.Progress check(int srcIndex, int dstIndex, int cardIndex, GameState.GameData ds, Cards cards) {
			GameState.PileState dstState = cards.getStack(dstIndex);

			if (dstState.originY != 255) return Cards.PROGRESS_CANT;

			return Cards.PROGRESS_SOME;
		}
	}

	/**
	 * Blocks dealing only when both of these hold: at least one tableau pile is empty, and at
	 * least one non-empty pile has a top that differs from its originX. With no empty pile, or
	 * with every non-empty pile matching, the result is PROGRESS_SOME.
	 */
	private static class MixedEmptyRule extends Cards.Checker {
		@Override
		public Cards.Progress check(int srcIndex, int dstIndex, int cardIndex, GameState.GameData ds, Cards cards) {
			boolean hasEmptyPile = false;
			boolean hasNonMatchingPile = false;

			for (int i = FIRST_TABLEAU_INDEX; i <= TABLEAU_LAST_INDEX; ++i) {
				GameState.PileState state = cards.getStack(i);
				if (state.originY == 255) {
					hasEmptyPile = true;
				} else if (state.originY != state.originX) {
					hasNonMatchingPile = true;
				}
			}

			if (hasEmptyPile && hasNonMatchingPile) {
				return Cards.PROGRESS_CANT;
			}

			return Cards.PROGRESS_SOME;
		}
	}

	/**
	 * Deals one deck card onto each of piles 2 to 5 in order, re-reading the deck top after every
	 * move and stopping once the deck is empty. With three cards left, only piles 2, 3 and 4
	 * receive one.
	 */
	private static class AutoMoveToPileAction extends Cards.Mover {
		@Override
		public void doMove(int srcIndex, int dstIndex, int cardIndex, boolean icon_too, GameState.GameData ds, Cards cards) {
			for (int i = FIRST_TABLEAU_INDEX; i <= TABLEAU_LAST_INDEX; ++i) {
				if (cards.getStack(DECK_INDEX).originY != 255)
					cards.moveTopCard(DECK_INDEX, cards.getStack(DECK_INDEX).originY, i, cards.getStack(i).originY, true, icon_too, true);
				else break;
			}
		}
	}

	/**
	 * Reports a win only if every tableau pile is non-empty, has originY equal to originX and has
	 * a top card of rank 14, and the deck is empty. The emptiness test comes first, so getCard is
	 * never called with 255.
	 */
	private static class KingCompleteRule extends GameRules.WinCheck {
		@Override
		public boolean isWon(boolean alert, Cards cards) {

			for (int i = FIRST_TABLEAU_INDEX; i <= TABLEAU_LAST_INDEX; ++i) {
				GameState.PileState pile = cards.getStack(i);
				if (pile.originY == 255) return false;
				if (pile.originY != pile.originX) return false;
				if (Cards.rankOf(cards.getCard(pile.originY).cardValue) != 14) return false;
			}
			// Reached only after all four piles pass; any card left in the deck blocks the win.
			return cards.getStack(DECK_INDEX).originY == 255;
		}
	}
}
