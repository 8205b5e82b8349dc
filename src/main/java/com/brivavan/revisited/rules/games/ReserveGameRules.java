/*
 * Defines the rules for a layout with one deck pile, one waste pile, ten piles in two rows of five
 * that the move table calls reserve, four foundations and eight tableau piles. A single shared
 * instance is built first. Its constructor fixes the pile index layout and the pile specs, and the
 * static rule helpers, move table and game configuration are then built from that instance's
 * fields. The reserve selector and the occupied-index lookup both count a pile as occupied when
 * its originY is not 255.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.GameController.Slot;
import com.brivavan.revisited.R;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.Cards.HelpKind;
import com.brivavan.revisited.rules.engine.Cards.Range;
import com.brivavan.revisited.rules.engine.Cards.Rule;
import com.brivavan.revisited.rules.engine.Cards.Selector;
import com.brivavan.revisited.rules.engine.Cards.Snapshot;
import com.brivavan.revisited.rules.engine.Cards.StackSpec;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.rules.engine.GameRules.MoveCallback;
import com.brivavan.revisited.rules.engine.GameRules.PreferenceSource;

import game.state.GameState;
import game.state.Board;

public class ReserveGameRules extends AbstractGameRules {
	/**
	 * Static fields initialize in textual order, so this must stay first: every helper below is
	 * created with instance.new, which throws NullPointerException on a null instance, and the
	 * move table reads instance's index fields.
	 */
	protected static ReserveGameRules instance = new ReserveGameRules();
	private static SourceMoveRule foundationRule = instance.new SourceMoveRule();
	private static ChainPickRule tableauRule = instance.new ChainPickRule(new SuitChain());
	private static ReserveGameRules.TopCardRule topCardRule = instance.new TopCardRule();
	private static TableauMoveRule tableauTargetRule = instance.new TableauMoveRule(new SuitChain());
	private static TopCardPickRule dealAction = instance.new TopCardPickRule();
	private static RedealAllowedCheck resetAction = instance.new RedealAllowedCheck();
	private static MoveChainWithUndo dealRule = instance.new MoveChainWithUndo();
	private static SingleCardPickRule resetRule = instance.new SingleCardPickRule();
	private static MoveChainAction resetHandler = instance.new MoveChainAction();
	private static AutoFinishCheck dealer = instance.new AutoFinishCheck();
	private static ReserveGameRules.EmptyActionHandler noopHandler = instance.new EmptyActionHandler();
	private static SettingsProvider settingsProvider = instance.new SettingsProvider();
	/**
	 * Each rule gives a name, three index ranges, a help kind and three helper places, where null
	 * leaves a place empty. Only "reset" has a second range that differs from its first, giving
	 * the stock index and then the waste index.
	 */
	private static Rule[] moves = new Rule[] {
		new Rule("tableau to foundation"
				, new Range(instance.wasteStart, instance.wasteEnd)
				, new Range(instance.wasteStart, instance.wasteEnd)
				, new Range(instance.foundationStart, instance.foundationEnd)
				, HelpKind.AUTO
				, null
				, foundationRule
				, null),
		new Rule("reserve to foundation"
				, new Range(instance.tableauStart, instance.tableauEnd)
				, new Range(instance.tableauStart, instance.tableauEnd)
				, new Range(instance.foundationStart, instance.foundationEnd)
				, HelpKind.HELPFUL
				, topCardRule
				, foundationRule
				, null),
		new Rule("discard to foundation"
				, new Range(instance.wasteIndex, instance.wasteIndex)
				, new Range(instance.wasteIndex, instance.wasteIndex)
				, new Range(instance.foundationStart, instance.foundationEnd)
				, HelpKind.AUTO
				, null
				, foundationRule
				, null),
		new Rule("tableau to tableau"
				, new Range(instance.wasteStart, instance.wasteEnd)
				, new Range(instance.wasteStart, instance.wasteEnd)
				, new Range(instance.wasteStart, instance.wasteEnd)
				, HelpKind.HELPFUL
				, tableauRule
				, tableauTargetRule
				, null),
		new Rule("reserve to tableau"
				, new Range(instance.tableauStart, instance.tableauEnd)
				, new Range(instance.tableauStart, instance.tableauEnd)
				, new Range(instance.wasteStart, instance.wasteEnd)
				, HelpKind.HELPFUL
				, topCardRule
				, tableauTargetRule
				, null),
		new Rule("discard to tableau"
				, new Range(instance.wasteIndex, instance.wasteIndex)
				, new Range(instance.wasteIndex, instance.wasteIndex)
				, new Range(instance.wasteStart, instance.wasteEnd)
				, HelpKind.HELPFUL
				, null
				, tableauTargetRule
				, null),
		new Rule("deal"
				, new Range(instance.stockIndex, instance.stockIndex)
				, new Range(instance.stockIndex, instance.stockIndex)
				, new Range(instance.wasteIndex, instance.wasteIndex)
				, HelpKind.HELPFUL
				, dealAction
				, null
				, dealRule),
		new Rule("reset"
				, new Range(instance.stockIndex, instance.stockIndex)
				, new Range(instance.wasteIndex, instance.wasteIndex)
				, new Range(instance.stockIndex, instance.stockIndex)
				, HelpKind.HELPFUL
				, resetRule
				, resetAction
				, resetHandler),
		new Rule("foundation to tableau"
				, new Range(instance.foundationStart, instance.foundationEnd)
				, new Range(instance.foundationStart, instance.foundationEnd)
				, new Range(instance.wasteStart, instance.wasteEnd)
				, HelpKind.NO_HELP
				, null
				, tableauTargetRule
				, null)
	};
	/**
	 * Passed to GameRules together with the array, so it always equals the nine rules listed
	 * above.
	 */
	private static final int moveCount = moves.length;
	/**
	 * Built last because it reads instance.columnCount, instance.pileSpecs, moves and the helper
	 * objects, which must all be set already; settingsProvider is handed on through the Snapshot.
	 */
	public static GameRules gameConfig = new GameRules(R.string.reserve_name
			, Cards.makeCard(0, 0, 1)
			, Cards.makeCard(0, 48, 13)
			, 1, instance.columnCount, dealer, noopHandler, null, null, null, null, null
			, instance.pileSpecs
			, moveCount, moves, 2, 1, false
			, R.string.gear_icon
			, GameRules.Difficulty.EASY, GameRules.Difficulty.EASY, false, R.string.info_reserve_html
			, new Snapshot(1, 0, 4, 0, settingsProvider)
			, GameRules.NO_INTS
			, GameRules.NO_VARIANT);

	public ReserveGameRules() {
		// Must be set before pileSpecs is built, because stockSpec reads it.
		rankCount = 1;
		stockIndex = 0;
		wasteIndex = stockIndex + 1;
		tableauStart = wasteIndex + 1;
		rowCount = 10;
		tableauEnd = tableauStart + rowCount - 1;
		foundationStart = tableauEnd + 1;
		pileCount = 4;
		foundationEnd = foundationStart + pileCount - 1;
		wasteStart = foundationEnd + 1;
		slotCount = 8;
		wasteEnd = wasteStart + slotCount - 1;
		// Worked through: stock 0, waste 1, reserve 2 to 11, foundations 12 to 15 and tableau 16
		// to 23, so columnCount is 24.
		columnCount = wasteEnd + 1;
		// Must be set before pileSpecs is built, because foundationSpec uses it as the stack kind.
		emptyValue = Cards.rankOf(Cards.ACE_KIND_80);
		// Order must match the index layout: deck at 0, waste at 1, ten stockSpec entries for 2 to
		// 11 as two columns of five, four foundations for 12 to 15 and eight tableauSpec entries
		// for 16 to 23, 24 in all.
		pileSpecs = new StackSpec[] {
				deckSpec(6, 0)
				, wasteSpec(4, 0)
				, stockSpec(0, 1)
				, stockSpec(0, 3)
				, stockSpec(0, 5)
				, stockSpec(0, 7)
				, stockSpec(0, 9)
				, stockSpec(10, 1)
				, stockSpec(10, 3)
				, stockSpec(10, 5)
				, stockSpec(10, 7)
				, stockSpec(10, 9)
				, foundationSpec(2, 2)
				, foundationSpec(4, 2)
				, foundationSpec(6, 2)
				, foundationSpec(8, 2)
				, tableauSpec(2, 4)
				, tableauSpec(4, 4)
				, tableauSpec(6, 4)
				, tableauSpec(8, 4)
				, tableauSpec(2, 9)
				, tableauSpec(4, 9)
				, tableauSpec(6, 9)
				, tableauSpec(8, 9)
		};
	}

	/**
	 * Gives a second position two units left of the first, a top-count spread and cards dealt
	 * down.
	 */
	private StackSpec deckSpec(final int widthUnits, final int anchorRow) {
		return new StackSpec(GameState.PileType.DECK
				, widthUnits, anchorRow
				, widthUnits - 2, anchorRow
				, Cards.STACK_KIND_80, GameState.SpreadMode.TOP_COUNT
				, false, false, 0, Cards.DealDirection.DOWN, 0, 2);
	}

	/**
	 * Uses the same position twice, spreads all cards and passes rankCount, which is 1 here.
	 */
	private StackSpec stockSpec(final int widthUnits, final int anchorRow) {
		return new StackSpec(GameState.PileType.STOCK
				, widthUnits, anchorRow
				, widthUnits, anchorRow
				, Cards.STACK_KIND_80, GameState.SpreadMode.ALL
				, true, false, rankCount, Cards.DealDirection.UP, 0, 2);
	}

	/**
	 * Gives a second position two units right of the first and shows only the top card.
	 */
	private StackSpec wasteSpec(final int widthUnits, final int anchorRow) {
		return new StackSpec(GameState.PileType.WASTE
				, widthUnits, anchorRow
				, widthUnits + 2, anchorRow
				, Cards.STACK_KIND_80, GameState.SpreadMode.TOP
				, false, false, 0, Cards.DealDirection.UP, 0, 2);
	}

	private StackSpec foundationSpec(final int widthUnits, final int anchorRow) {
		return new StackSpec(GameState.PileType.FOUNDATION
				, widthUnits, anchorRow
				, widthUnits, anchorRow
				, emptyValue, GameState.SpreadMode.TOP
				, false, false, 0, Cards.DealDirection.UP, 0, 2);
	}

	/**
	 * Uses the same position twice, spreads all cards and passes a literal 1 where stockSpec
	 * passes rankCount.
	 */
	private StackSpec tableauSpec(final int widthUnits, final int anchorRow) {
		return new StackSpec(GameState.PileType.TABLEAU
				, widthUnits, anchorRow
				, widthUnits, anchorRow
				, Cards.STACK_KIND_96, GameState.SpreadMode.ALL
				, false, false, 1, Cards.DealDirection.UP, 0, 2);
	}

	// Only the last occupied pile of a reserve row of five may be picked.
	protected class TopCardRule extends Selector {
		@Override
		public boolean select(int cardIndex, Slot primaryCard, Slot secondaryCard, Cards cards) {
			// Both slots receive the picked pile's originY before the check, whether or not the
			// pick is allowed.
			primaryCard.value = secondaryCard.value = cards.getStack(cardIndex).originY;
			// Finds the first index of the picked pile's row of five, counting from index 2. For
			// cardIndex 9, (9 - 2) % 5 is 2, so rowStart is 7 and the row is 7 to 11; any index
			// from 2 to 6 gives rowStart 2.
			int rowStart = cardIndex - (cardIndex - 2) % 5;
			int lastOccupied = -1;
			// Scans the row backward from its last pile and stops at the first pile whose originY
			// is not 255. If all five piles are 255, lastOccupied stays -1 and no pick passes.
			for (int i = rowStart + 4; i >= rowStart; i--) {
				if (cards.getStack(i).originY != 255) {
					lastOccupied = i;
					break;
				}
			}
			return cardIndex == lastOccupied;
		}
	}

	@Override
	protected GameSettings.RedealCount getDrawMode() {
		return null;
	}

	// Walks the two reserve rows from the end, alternating between them.
	@Override
	protected int getOccupiedIndex(final Cards cards) {
		// i runs from 5 down to 1, so the piles are checked in the order 6, 11, 5, 10, 4, 9, 3, 8,
		// 2, 7, with each left pile checked before its partner five places on.
		for (int i = rowCount / 2; i > 0; i--) {
			int leftIndex = tableauStart + i - 1;
			if (cards.getStack(leftIndex).originY != 255) {
				return leftIndex;
			}
			int rightIndex = leftIndex + rowCount / 2;
			if (cards.getStack(rightIndex).originY != 255) {
				return rightIndex;
			}
		}
		// Reached only when all ten reserve piles have originY 255.
		return -1;
	}

	/**
	 * Its onMove does nothing. It fills the callback place that gameConfig receives as
	 * noopHandler.
	 */
	protected class EmptyActionHandler extends MoveCallback {
		@Override
		public void onMove(Cards cards, GameState.GameData data, Board.ScoreTable scoreTable) {}
	}

	/**
	 * Reads the gate-redeal limit from TableView.optionsRegistry on every call, so the Snapshot in
	 * gameConfig sees the current setting.
	 */
	private class SettingsProvider extends PreferenceSource {
		@Override
		public GameSettings.PileLimit getPreference() {
			return TableView.optionsRegistry.getGateRedeals();
		}
	}
}
