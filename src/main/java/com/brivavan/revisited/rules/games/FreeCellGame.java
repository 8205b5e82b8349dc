/*
 * Builds the FreeCell rule set as one static GameRules value, spec. The static block first
 * constructs a single FreeCellGame, whose constructor sets the pile index ranges and the layout
 * array. It then creates every helper as an inner-class object of that instance, and only after
 * that builds the move table. The rules read instance's ranges, so the instance must exist before
 * the move table is built. Each move rule pairs a selector with a checker, and only foundation
 * moves also get a mover; spec bundles the table, the layout and the remaining helpers.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.GameController.Slot;
import com.brivavan.revisited.preferences.GameSettings.RedealCount;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.Cards.Selector;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.rules.engine.GameRules.Difficulty;
import game.state.GameState;

public class FreeCellGame extends AbstractSolitaire {
	protected static FreeCellGame instance;
	/**
	 * Each helper below is created in the static block as an inner-class object of instance, so
	 * all of them see its pile ranges, and one object serves every rule that lists it.
	 */
	private static AbstractSolitaire.CheckPairMove foundationChecker;
	private static AbstractSolitaire.MoveCardsAction foundationMover;
	private static AbstractSolitaire.MatchSuitEnd tableauSelector;
	private static FreeCellGame.SupermoveRule cellSelector;
	private static AbstractSolitaire.MatchRunEnd reserveSelector;
	private static AbstractSolitaire.CheckSequenceMove tableauChecker;
	private static AbstractSolitaire.CheckEmptyTarget cellChecker;
	private static AbstractSolitaire.ValidateFinish dealer;
	private static AbstractSolitaire.SetupDeal pileSetup;
	private static AbstractSolitaire.WriteState foundationAcceptor;
	private static AbstractSolitaire.ReadState tableauAcceptor;

	/**
	 * Filled once in the static block and handed to spec together with its length.
	 */
	private static Cards.Rule[] moves;
	private static final int moveCount;
	public static GameRules spec;

	static {
		instance = new FreeCellGame();
		foundationChecker = instance.new CheckPairMove();
		foundationMover = instance.new MoveCardsAction();
		tableauSelector = instance.new MatchSuitEnd();
		cellSelector = instance.new SupermoveRule();
		reserveSelector = instance.new MatchRunEnd();
		tableauChecker = instance.new CheckSequenceMove();
		cellChecker = instance.new CheckEmptyTarget();
		dealer = instance.new ValidateFinish();
		pileSetup = instance.new SetupDeal();
		foundationAcceptor = instance.new WriteState();
		tableauAcceptor = instance.new ReadState();

		// Eight rules, numbered 0 to 7 by the inline comments. In each rule the first two ranges
		// are the same source piles and the third range matches the destination in the rule's
		// name. Only rules 0 to 2, the foundation moves, carry foundationMover; the others pass
		// null.
		moves = new Cards.Rule[] {
				// 0 tableau to foundation
				new Cards.Rule("tableau to foundation", new Cards.Range(
						instance.extraStart, instance.extraEnd), new Cards.Range(instance.extraStart,
						instance.extraEnd), new Cards.Range(instance.firstCard, instance.lastCard),
						Cards.HelpKind.AUTO, tableauSelector, foundationChecker, foundationMover),

				// 1
				new Cards.Rule("reserve to foundation", new Cards.Range(
						instance.reserveStart, instance.reserveEnd), new Cards.Range(instance.reserveStart,
						instance.reserveEnd), new Cards.Range(instance.firstCard, instance.lastCard),
						Cards.HelpKind.HELPFUL, reserveSelector, foundationChecker, foundationMover),

				// 2
				new Cards.Rule("cell to foundation", new Cards.Range(
						instance.wasteStart, instance.stockCount), new Cards.Range(instance.wasteStart,
						instance.stockCount), new Cards.Range(instance.firstCard, instance.lastCard),
						Cards.HelpKind.HELPFUL, cellSelector, foundationChecker, foundationMover),

				// 3
				new Cards.Rule("tableau to tableau",
						new Cards.Range(instance.extraStart, instance.extraEnd),
						new Cards.Range(instance.extraStart, instance.extraEnd),
						new Cards.Range(instance.extraStart, instance.extraEnd), Cards.HelpKind.HELPFUL,
						tableauSelector, tableauChecker, null),

				// 4
				new Cards.Rule("reserve to tableau",
						new Cards.Range(instance.reserveStart, instance.reserveEnd),
						new Cards.Range(instance.reserveStart, instance.reserveEnd),
						new Cards.Range(instance.extraStart, instance.extraEnd), Cards.HelpKind.HELPFUL,
						reserveSelector, tableauChecker, null),

				// 5
				new Cards.Rule("cell to tableau", new Cards.Range(
						instance.wasteStart, instance.stockCount), new Cards.Range(
								instance.wasteStart, instance.stockCount), new Cards.Range(instance.extraStart,
										instance.extraEnd), Cards.HelpKind.HELPFUL, cellSelector, tableauChecker, null),

				// 6
				new Cards.Rule("tableau to cell", new Cards.Range(instance.extraStart,
						instance.extraEnd), new Cards.Range(instance.extraStart,
								instance.extraEnd), new Cards.Range(instance.wasteStart, instance.stockCount),
						Cards.HelpKind.HELPFUL, tableauSelector, cellChecker, null),

				// 7
				new Cards.Rule("reserve to cell", new Cards.Range(
						instance.reserveStart, instance.reserveEnd), new Cards.Range(
								instance.reserveStart, instance.reserveEnd), new Cards.Range(
										instance.wasteStart, instance.stockCount), Cards.HelpKind.HELPFUL,
										reserveSelector, cellChecker, null), };

		// Taken from the array length, so adding a rule above also updates the count passed to
		// spec; here it is 8.
		moveCount = moves.length;

		// The pile count argument is stockStart, 54, which equals the length of piles2: 1 deck, 4
		// foundations, 40 tableau, 8 reserve and 1 cell pile.
		spec = new GameRules(R.string.freecell_name,

				// first card, last card
				Cards.makeCard(0, 0, 1), Cards.makeCard(0, 48, 13),

				// pile count
				1, instance.stockStart,

				dealer, pileSetup, null, null, null,
				foundationAcceptor, tableauAcceptor, instance.piles2,

				moveCount, moves, 1, 0,

				false, R.string.hold_cell, Difficulty.MEDIUM, Difficulty.MEDIUM,

				false, -1,

				Cards.Snapshot.EMPTY, GameRules.NO_INTS, GameRules.NO_VARIANT);
	}

	/**
	 * Sets the index ranges that the static rules read. The ranges follow one another after pile
	 * 0, and the piles2 entries below must appear in the same order.
	 */
	public FreeCellGame() {
		basePile = 0;
		firstCard = 1;
		emptyCount = 4;
		// Pile 0 plus four foundations gives 5, so the foundations span 1..4 and the tableau
		// starts at 5.
		int afterFoundations = 1 + 4;
		lastCard = afterFoundations - 1;
		extraStart = afterFoundations;
		extraCount = 40;
		// 40 tableau piles, so 5 + 39 = 44 is the last one.
		extraEnd = afterFoundations + 39;
		reserveStart = afterFoundations + 40;
		reserveCount = 8;
		// Reserve piles run from 45 to 52; SupermoveRule splits them into the halves 45..48 and
		// 49..52.
		reserveEnd = afterFoundations + 47;
		wasteStart = afterFoundations + 48;
		wasteCount = 1;
		// stockCount equals wasteStart (53), so every cell rule's range covers just that one pile.
		stockCount = afterFoundations + 48;
		// 54 is one past the last pile index and is passed to GameRules as the pile count.
		stockStart = afterFoundations + 49;
		topRank = 255;
		// Entry order defines the pile indexes: 0 is the deck, 1..4 are the foundations in column
		// 5, and 5..44 are the tableau in columns 0..4 and 6..10. The reserve is 45..52 on row 4,
		// with the first half at x 4..1 left of the cell and the second half at x 6..9 right of
		// it. 53 is the cell at (5,4).
		piles2 = new Cards.StackSpec[] {
				createDeckSpot(0, 0)
				, createFoundationSpot(5, 0)
				, createFoundationSpot(5, 1)
				, createFoundationSpot(5, 2)
				, createFoundationSpot(5, 3)
				, createTableauSpot(4, 0)
				, createTableauSpot(3, 0)
				, createTableauSpot(2, 0)
				, createTableauSpot(1, 0)
				, createTableauSpot(0, 0)
				, createTableauSpot(4, 1)
				, createTableauSpot(3, 1)
				, createTableauSpot(2, 1)
				, createTableauSpot(1, 1)
				, createTableauSpot(0, 1)
				, createTableauSpot(4, 2)
				, createTableauSpot(3, 2)
				, createTableauSpot(2, 2)
				, createTableauSpot(1, 2)
				, createTableauSpot(0, 2)
				, createTableauSpot(4, 3)
				, createTableauSpot(3, 3)
				, createTableauSpot(2, 3)
				, createTableauSpot(1, 3)
				, createTableauSpot(0, 3)
				, createTableauSpot(6, 0)
				, createTableauSpot(7, 0)
				, createTableauSpot(8, 0)
				, createTableauSpot(9, 0)
				, createTableauSpot(10, 0)
				, createTableauSpot(6, 1)
				, createTableauSpot(7, 1)
				, createTableauSpot(8, 1)
				, createTableauSpot(9, 1)
				, createTableauSpot(10, 1)
				, createTableauSpot(6, 2)
				, createTableauSpot(7, 2)
				, createTableauSpot(8, 2)
				, createTableauSpot(9, 2)
				, createTableauSpot(10, 2)
				, createTableauSpot(6, 3)
				, createTableauSpot(7, 3)
				, createTableauSpot(8, 3)
				, createTableauSpot(9, 3)
				, createTableauSpot(10, 3)
				, createStockSpot(4, 4)
				, createStockSpot(3, 4)
				, createStockSpot(2, 4)
				, createStockSpot(1, 4)
				, createStockSpot(6, 4)
				, createStockSpot(7, 4)
				, createStockSpot(8, 4)
				, createStockSpot(9, 4)
				, createWasteSpot(5, 4)
		};
	}

	private Cards.StackSpec createWasteSpot(int x, int y) {
		return new Cards.StackSpec(GameState.PileType.WASTE, x, y, x, y, Cards.STACK_KIND_80,
				GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.UP, 0);
	}

	/**
	 * Only the deck deals face down and shows no spread.
	 */
	private Cards.StackSpec createDeckSpot(int x, int y) {
		return new Cards.StackSpec(GameState.PileType.DECK, x, y, x, y, Cards.STACK_KIND_80,
				GameState.SpreadMode.NONE, false, false, 0, Cards.DealDirection.DOWN, 0);
	}

	private Cards.StackSpec createFoundationSpot(int x, int y) {
		return new Cards.StackSpec(GameState.PileType.FOUNDATION, x, y, x, y, Cards.STACK_KIND_80,
				GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.UP, 0);
	}

	private Cards.StackSpec createStockSpot(int x, int y) {
		return new Cards.StackSpec(GameState.PileType.STOCK, x, y, x, y, Cards.STACK_KIND_80,
				GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.UP, 0);
	}

	/**
	 * Only tableau piles use STACK_KIND_96, spread all their cards and pass true for the first
	 * flag; every other spot uses STACK_KIND_80.
	 */
	private Cards.StackSpec createTableauSpot(int x, int y) {
		return new Cards.StackSpec(GameState.PileType.TABLEAU, x, y, x, y, Cards.STACK_KIND_96,
				GameState.SpreadMode.ALL, true, false, 0, Cards.DealDirection.UP, 0);
	}

	@Override
	protected RedealCount getSettings() {
		// Returns null instead of a RedealCount value.
		return null;
	}

	// allowed only while the first or the second half of the reserve piles
	// is completely empty
	protected class SupermoveRule extends Selector {
		@Override
		public boolean select(int draggedPile, Slot source, Slot target, Cards editor) {
			// Both slots get the top card id of the dragged pile before the reserve check, so the
			// id is set even when the check returns false.
			target.value = source.value = editor.getStack(draggedPile).originY;
			// With reserveStart 45 and reserveCount 8 this is 48, so the first loop checks piles
			// 45..48 for originY 255, the value the code treats as empty.
			int furthestEmptyPile = reserveStart + reserveCount / 2 - 1;
			boolean isRunReserveStart = true;
			for (int i = reserveStart; i < furthestEmptyPile + 1; i++) {
				if (editor.getStack(i).originY != 255) {
					isRunReserveStart = false;
					break;
				}
			}
			// 52 - 4 + 1 = 49, the first pile of the second half. A non-empty pile there fails the
			// move only if the first half also holds a card. An all-empty first half breaks out
			// early and allows the move, and an all-empty second half also reaches true.
			int furthestNonEmptyPile = reserveEnd - reserveCount / 2 + 1;
			mainLoop: for (int i = furthestNonEmptyPile; i < reserveEnd + 1; i++) {
				if (editor.getStack(i).originY != 255) {
					if (!isRunReserveStart) {
						return false;
					} else {
						break mainLoop;
					}
				}
			}
			return true;
		}
	}

}
