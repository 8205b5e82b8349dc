/*
 * Sets up a solitaire game for the rules engine: a sixteen-pile layout, a rule table, and checker,
 * mover and callback objects that reach piles by index through the engine. FoundationCheck lets
 * only a rank-1 card start a foundation and then applies the suit setting from
 * TableView.optionsRegistry. WasteFoundationAction refills the waste from the deck after each move
 * out of it, and the deal rule is allowed only while the waste is empty. CollectAction moves
 * rank-1 cards from the stock onto the foundations, and WinCheck reports a win once all eight
 * foundations end on rank 13.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.TableView;
import com.brivavan.revisited.exceptions.ReportException;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.Board;
import game.state.GameState;

import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_CANT;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_SOME;
import static com.brivavan.revisited.rules.engine.Cards.STACK_KIND_80;
import static com.brivavan.revisited.rules.engine.Cards.STACK_KIND_96;
import static com.brivavan.revisited.rules.engine.Cards.ACE_KIND_80;
import static com.brivavan.revisited.rules.engine.Cards.makeCard;
import static com.brivavan.revisited.rules.engine.Cards.rankOf;
import static com.brivavan.revisited.rules.engine.GameRules.Difficulty.EASY;
import static com.brivavan.revisited.rules.engine.GameRules.Difficulty.MEDIUM;
import static com.brivavan.revisited.rules.engine.GameRules.NO_VARIANT;

public class FrogRules {
	public static final int ZERO = 0;
	public static final int ONE = 1;
	public static final int EIGHT = 8;
	public static final int EIGHT_REDUNDANT = 8;
	public static final int NINE = 9;
	public static final int FIVE = 5;
	public static final int THIRTEEN = 13;
	public static final int FOURTEEN = 14;
	public static final int FIFTEEN = 15;
	public static final int SIXTEEN = 16;

	/**
	 * Pile order is the index that the rules and handlers below hard-code: 0 deck, 1–8
	 * foundations, 9–13 tableau, 14 waste, 15 stock. Reordering entries would point those indices
	 * at the wrong piles.
	 */
	private static Cards.StackSpec[] layout = {
		new Cards.StackSpec(
			GameState.PileType.DECK,
			7, 1,
			0, 0,
			STACK_KIND_80,
			GameState.SpreadMode.TOP_COUNT,
			false,
			false,
			0,
			Cards.DealDirection.DOWN,
			0
		),  // 0 deck


		makeFoundation(0, 0),
		makeFoundation(1, 0),
		makeFoundation(2, 0),
		makeFoundation(3, 0),
		makeFoundation(4, 0),
		makeFoundation(5, 0),
		makeFoundation(6, 0),
		makeFoundation(7, 0),

		makeTableau(0, 1),
		makeTableau(1, 1),
		makeTableau(2, 1),
		makeTableau(3, 1),
		makeTableau(4, 1),

		new Cards.StackSpec(
			GameState.PileType.WASTE,
			6, 1,
			0, 1,
			STACK_KIND_80,
			GameState.SpreadMode.TOP,
			false,
			false,
			0,
			Cards.DealDirection.LAST_UP,
			1
		),

		new Cards.StackSpec(
			GameState.PileType.STOCK,
			8, 0,
			1, 1,
			STACK_KIND_80,
			GameState.SpreadMode.ALL,
			false,
			true,
			13,
			Cards.DealDirection.UP,
			1
		)
	};

	/**
	 * Each handler is one shared instance, reused by every rule that names it; none of them keeps
	 * fields.
	 */
	private static FoundationCheck foundationCheck = new FoundationCheck();
	private static WasteEmptyCheck wasteEmptyCheck = new WasteEmptyCheck();
	private static AutoMoveAction autoMoveAction = new AutoMoveAction();
	private static WasteFoundationAction wasteFoundationAction = new WasteFoundationAction();
	private static CollectAction collectAction = new CollectAction();
	private static WinCheck winCheck = new WinCheck();

	/**
	 * Each rule gives source ranges and a target range of pile indices, plus optional check and
	 * move handlers. For example, "deal" runs from pile 0 to pile 14 only when WasteEmptyCheck
	 * agrees. Both waste rules use WasteFoundationAction, so the waste is refilled after either
	 * move.
	 */
	private static Cards.Rule[] rules = {
		new Cards.Rule("stock to foundation", new Cards.Range(15, 15), new Cards.Range(15, 15), new Cards.Range(1, 8), Cards.HelpKind.HELPFUL, null, foundationCheck, null),
		new Cards.Rule("tableau to foundation", new Cards.Range(9, 13), new Cards.Range(9, 13), new Cards.Range(1, 8), Cards.HelpKind.AUTO, null, foundationCheck, null),
		new Cards.Rule("waste to foundation", new Cards.Range(14, 14), new Cards.Range(14, 14), new Cards.Range(1, 8), Cards.HelpKind.HELPFUL, null, foundationCheck, wasteFoundationAction),
		new Cards.Rule("waste to tableau", new Cards.Range(14, 14), new Cards.Range(14, 14), new Cards.Range(9, 13), Cards.HelpKind.HELPFUL, null, null, wasteFoundationAction),
		new Cards.Rule("deal", new Cards.Range(0, 0), new Cards.Range(0, 0), new Cards.Range(14, 14), Cards.HelpKind.HELPFUL, null, wasteEmptyCheck, autoMoveAction)
	};

	private static final int ruleCount = rules.length;

	/**
	 * Bundles the layout, the rule table and its length, the win check and CollectAction into the
	 * GameRules entry for this game; SIXTEEN matches the number of layout entries.
	 */
	public static GameRules gameConfig = new GameRules(
		2131689639,
		makeCard(0, 0, 1),
		makeCard(0, 48, 13),
		2,
		SIXTEEN,
		winCheck,
		collectAction,
		null,
		null,
		null,
		null,
		null,
		layout,
		ruleCount,
		rules,
		2,
		2,
		true,
		2131689546,
		MEDIUM,
		EASY,
		false,
		2131689730,
		Cards.Snapshot.EMPTY,
		new int[]{2131689612, 2131689604},
		NO_VARIANT
	);

	/**
	 * Builds a foundation at (column, row) whose second coordinate pair is column + 1 on the same
	 * row, e.g. column 3 gives 4.
	 */
	private static Cards.StackSpec makeFoundation(int column, int row) {
		return new Cards.StackSpec(
			GameState.PileType.FOUNDATION,
			column, row,
			column + 1, row,
			ACE_KIND_80,
			GameState.SpreadMode.TOP,
			false,
			false,
			0,
			Cards.DealDirection.DOWN,
			0
		);
	}

	/**
	 * Tableau specs use STACK_KIND_96, SpreadMode.ALL and DealDirection.LAST_UP where foundations
	 * use ACE_KIND_80, TOP and DOWN.
	 */
	private static Cards.StackSpec makeTableau(int column, int row) {
		return new Cards.StackSpec(
			GameState.PileType.TABLEAU,
			column, row,
			column + 1, row,
			STACK_KIND_96,
			GameState.SpreadMode.ALL,
			false,
			false,
			0,
			Cards.DealDirection.LAST_UP,
			1
		);
	}

	private static class FoundationCheck extends Cards.Checker {
		@Override
		public Cards.Progress check(int fromStack, int toStack, int testCardId, GameState.GameData game, Cards engine) {
			// An originY of 255 marks an empty pile; otherwise it is the top card id that the
			// ascending tests build on.
			GameState.PileState stack = engine.getStack(toStack);

			// empty
			if(stack.originY == 255) {
				// only an Ace starts a foundation
				if(rankOf(engine.getCard(testCardId).cardValue) == 1)
					return PROGRESS_SOME;
			} else {
				// The suit rule is read on every check, so a changed option applies to the next
				// attempted move. ANY needs only the next rank, and SAME also needs the same suit.
				// Any other value throws ReportException instead of refusing the move.
				GameSettings.ColorMatch foundationSuits = TableView.optionsRegistry.getFrogFoundationSuits();
				switch(foundationSuits) {
					case ANY: {
						if(engine.isAscendingRank(stack.originY, testCardId))
							return PROGRESS_SOME;

						break;
					}

					case SAME: {
						if(engine.isSuitedAscending(stack.originY, testCardId))
							return PROGRESS_SOME;

						break;
					}

					default: {
						throw new ReportException("Frog.FrogCheckFoundation: Unrecognised value for foundationSuits=" + foundationSuits.name());
					}
				}
			}

			// Reached for a non-Ace on an empty foundation, or for a card that fails the chosen
			// ascending test.
			return PROGRESS_CANT;
		}
	}

	private static class WasteEmptyCheck extends Cards.Checker {
		@Override
		public Cards.Progress check(int fromStack, int toStack, int test, GameState.GameData game, Cards engine) {
			// The arguments are ignored: the check passes only while the waste, stack 14, is
			// empty, whichever piles the move names.
			if(engine.getStack(14).originY == 255)
				return PROGRESS_SOME;

			return PROGRESS_CANT;
		}
	}

	private static class AutoMoveAction extends Cards.Mover {
		@Override
		public void doMove(int fromStack, int toStack, int run, boolean local, GameState.GameData game, Cards engine) {
			// Moves only the source's top card onto the target's top, so a deal transfers one
			// card.
			engine.moveTopCard(fromStack, engine.getStack(fromStack).originY, toStack, engine.getStack(toStack).originY, true, local, true);
		}
	}

	private static class WasteFoundationAction extends Cards.Mover {
		@Override
		public void doMove(int fromStack, int toStack, int run, boolean local, GameState.GameData game, Cards engine) {
			// Moves the source's top card first, then puts one card from the deck onto the waste.
			// If the deck is empty (top id 255), the waste is left as it is.
			engine.moveCard(fromStack, engine.getStack(fromStack).originY, toStack, engine.getStack(toStack).originY, local, true);

			// refill the waste from the deck
			GameState.PileState deckStack = engine.getStack(0);
			GameState.PileState wasteStack = engine.getStack(14);
			int test = deckStack.originY;
			if(test != 255)
				engine.moveTopCard(0, test, 14, wasteStack.originY, true, local, true);
		}
	}

	private static class CollectAction extends GameRules.MoveCallback {
		@Override
		public void onMove(Cards engine, GameState.GameData game, Board.ScoreTable score) {
			GameState.PileState dumpStack = engine.getStack(15);
			GameState.PileState deckStack = engine.getStack(0);

			// Walks the stock from its originX card, using each card's column field as the link to
			// the next, until the 255 end marker.
			int test = dumpStack.originX;
			GameSettings.AcesDealt startingAces = TableView.optionsRegistry.getFrogAcesDealt();
			// fromToTarget is the foundation for the next Ace, starting at 1. With two Aces in the
			// stock, the first goes to stack 1 and the second to stack 2; scored counts them.
			int fromToTarget = 1;
			int scored = 0;
			while(test != 255) {
				// remember for following iteration
				int testNext = engine.getCard(test).column;

				// move the Ace to the next foundation and refill the stock from the deck
				if(rankOf(engine.getCard(test).cardValue) == 1) {
					engine.moveCard(15, test, fromToTarget, engine.getStack(fromToTarget).originY, true, false);
					// Each Ace taken from the stock is replaced by the deck's top card.
					engine.moveTopCard(0, deckStack.originY, 15, dumpStack.originY, true, true, false);

					// change target to next foundation pile
					++fromToTarget;
					++scored;

					// no more than one Ace
					if(startingAces == GameSettings.AcesDealt.ONE)
						break;
				}

				// Follows the link read before the move, not one read from the card after it was
				// moved.
				test = testNext;
			}

			/*
			 no Ace in the stock: move the first Ace found in the deck to the first foundation
			 */
			if(scored == 0) {
				// Fallback scan of the deck from its originY card along the row links. It moves
				// the first rank-1 card to foundation 1, or returns with nothing moved when the
				// 255 end marker is reached.
				int testDeck = deckStack.originY;
				do {
					if(testDeck == 255)
						return;

					int run = engine.getCard(testDeck).row;

					if(rankOf(engine.getCard(testDeck).cardValue) == 1) {
						engine.moveTopCard(0, testDeck, fromToTarget, engine.getStack(fromToTarget).originY, false, true, false);
						return;
					}

					testDeck = run;
				} while(true);
			}
		}
	}

	private static class WinCheck extends GameRules.WinCheck {
		@Override
		public boolean isWon(boolean local, Cards engine) {
			// Any empty foundation among stacks 1–8, or any top card whose rank is not 13, makes
			// the result false at once.
			for(int i = 1; i <= 8; ++i) {
				int last = engine.getStack(i).originY;
				if(last == 255)
					return false;

				if(rankOf(engine.getCard(last).cardValue) != 13)
					return false;
			}

			return true;
		}
	}
}
