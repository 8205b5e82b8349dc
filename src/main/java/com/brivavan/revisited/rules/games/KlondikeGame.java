/*
 * Defines Klondike as a static GameRules value over 13 piles, going by the move ranges: 0 is the
 * stock, 1 the waste, 2..5 the foundations and 6..12 the tableau. The nested selector, checker and
 * variant read the player's options through TableView.optionsRegistry on every call, so changed
 * options apply without rebuilding spec. Static fields initialise in text order, so every helper
 * is declared above moves, and moves above spec.
 */
package com.brivavan.revisited.rules.games;

import android.content.Context;

import com.brivavan.revisited.R;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.GameController.Slot;
import com.brivavan.revisited.preferences.GameSettings.AutoMoveMode;
import com.brivavan.revisited.preferences.GameSettings.KingMoveRule;
import com.brivavan.revisited.preferences.GameSettings.RedealCount;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.Cards.Checker;
import com.brivavan.revisited.rules.engine.Cards.Progress;
import com.brivavan.revisited.rules.engine.Cards.Range;
import com.brivavan.revisited.rules.engine.Cards.Selector;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.rules.engine.GameRules.Difficulty;
import com.brivavan.revisited.rules.engine.Variant;
import game.state.GameState;

/**
 * Manages solitaire variant.
 */
public class KlondikeGame extends CommonGameRules {

	public static final int CARD_LIMIT = 39;
	public static final int ROW_LIMIT = 14;
	private static KingsCompleteCheck dealer = new KingsCompleteCheck();

	/**
	 * Tests whether the selected card can be dropped on a pile. An empty pile
	 * takes it according to the king move preference; otherwise the card must
	 * fit on the pile's top card.
	 */
	protected static class TableauDropRule extends Checker {

		/**
		 * Read on every check rather than cached, so a changed preference applies to the next
		 * drop.
		 */
		protected static KingMoveRule currentDrawMode() {
			return TableView.optionsRegistry.getKlondikeTableauBaseCard();
		}

		@Override
		public Progress check(int toId, int draggedData, int selectedTop, GameState.GameData s,
				Cards editor) {
			GameState.PileState dragPeek = editor.getStack(draggedData);
			// A face-down selected card is refused before the target pile is even examined.
			if (!editor.getCard(selectedTop).faceUp) {
				return Cards.PROGRESS_CANT;
			}
			// An originY of 255 marks an empty pile.
			if (dragPeek.originY == 255) {
				// empty pile
				KingMoveRule drawMode = currentDrawMode();
				// ANY accepts any card and KING accepts only rank 13; any other rule value refuses
				// every card on an empty pile.
				if (drawMode != KingMoveRule.ANY
						&& !(drawMode == KingMoveRule.KING
								&& Cards.rankOf(editor.getCard(selectedTop).cardValue) == 13)) {
					return Cards.PROGRESS_CANT;
				}
				// In moves, 2..5 are the foundation piles and 1 is the waste. A card from the
				// waste, or one with a linked card (row not 255), gives PROGRESS_SOME, while a
				// lone tableau card gives PROGRESS_NO_HINT.
				if (2 <= toId && toId <= 5) {
					return Cards.PROGRESS_NO_HINT;
				} else if (toId == 1 || editor.getCard(selectedTop).row != 255) {
					return Cards.PROGRESS_SOME;
				} else {
					return Cards.PROGRESS_NO_HINT;
				}
			} else {
				// The card must fit the target's top card in alternating ascending order. If it
				// also fits the card it links to through row, the result is PROGRESS_NONE;
				// otherwise, or when it comes from the waste, it is PROGRESS_SOME.
				if (editor.isAlternatingAscending(selectedTop, dragPeek.originY)) {
					if (2 <= toId && toId <= 5) {
						return Cards.PROGRESS_NO_HINT;
					} else if (toId != 1 && editor.isAlternatingAscending(selectedTop,
							editor.getCard(selectedTop).row)) {
						return Cards.PROGRESS_NONE;
					} else {
						return Cards.PROGRESS_SOME;
					}
				}
			}
			return Cards.PROGRESS_CANT;
		}
	}

	private static TableauDropCheck foundationRule = new TableauDropCheck();
	private static SingleCardTargetRule tableauRule = new SingleCardTargetRule();
	private static TableauDropRule tableauDropRule = new TableauDropRule();

	private static class DrawRule extends Selector {

		@Override
		public boolean select(int stackId, Slot source, Slot target,
				Cards editor) {
			// Starts at the stock's top card. In three-card mode it follows row links at most
			// twice and stops at 255, so with two cards left it selects the second and with one
			// card it selects the first.
			int cardId = editor.getStack(stackId).originY;
			if (TableView.optionsRegistry.getKlondikeCardsDealt() == RedealCount.THREE) {
				for (int count = 0; count < 2; count++) {
					int nextCardId = editor.getCard(cardId).row;
					if (nextCardId == 255) {
						break; // jump out of loop
					}
					cardId = nextCardId;
				}
			}
			source.value = target.value = cardId;
			return true;
		}
	}

	private static DrawRule drawRule = new DrawRule();
	private static ConditionalRunMove dealHandler = new ConditionalRunMove();
	private static FoundationAcceptRule resetRule = new FoundationAcceptRule();
	private static RunMove resetHandler = new RunMove();

	private static class DrawModeOptions extends Variant {
		@Override
		public int getPlayers() {
			// A null option falls back to NORMAL, so the ordinal is always valid. getDecks gives
			// the option count, and getLabel indexes the string array directly, so a position past
			// the array's end throws.
			AutoMoveMode p = TableView.optionsRegistry.getKlondikeChanceToWin();
			if (p == null) {
				p = AutoMoveMode.NORMAL;
			}
			return p.ordinal();
		}

		@Override
		public String getLabel(int position, Context context) {
			String[] p = context.getResources().getStringArray(
					R.array.extended_modes_options);
			return p[position];
		}

		@Override
		public int getDecks() {
			return AutoMoveMode.values().length;
		}
	}

	private static DrawModeOptions drawModeOptions = new DrawModeOptions();

	/**
	 * Seven rules, numbered 0 to 6. Only deal and reset carry an action. Reset is the only rule
	 * whose second range, the waste at pile 1, differs from its first, the stock at pile 0.
	 * Foundation to tableau offers no help.
	 */
	private static Cards.Rule[] moves = {
			// 0 tableau to foundation
			new Cards.Rule("tableau to foundation", new Range(
					6, 12), new Range(6,
					12), new Range(1 + 1, 1 + 4),
					Cards.HelpKind.AUTO, null,
					foundationRule, null),

			// 1 waste to foundation
			new Cards.Rule("waste to foundation", new Range(1, 1),
					new Range(1, 1), new Range(1 + 1, 1 + 4),
					Cards.HelpKind.AUTO, null, foundationRule, null),

			// 2 tableau to tableau
			new Cards.Rule("tableau to tableau", new Range(
					6, 12), new Range(6,
					12), new Range(6, 12),
					Cards.HelpKind.HELPFUL, tableauRule, tableauDropRule, null),

			// 3 waste to tableau
			new Cards.Rule("waste to tableau", new Range(1, 1), new Range(
					1, 1), new Range(6, 12),
					Cards.HelpKind.HELPFUL, null, tableauDropRule, null),

			// 4 stock deal
			new Cards.Rule("deal", new Range(0, 0), new Range(0, 0),
					new Range(1, 1), Cards.HelpKind.HELPFUL, drawRule, null,
					dealHandler),

			// 5 stock reset
			new Cards.Rule("reset", new Range(0, 0), new Range(1, 1),
					new Range(0, 0), Cards.HelpKind.HELPFUL, resetRule, null,
					resetHandler),

			// 6 foundation to tableau
			new Cards.Rule("foundation to tableau", new Range(
					1 + 1, 1 + 4), new Range(1 + 1, 1 + 4), new Range(
					6, 12), Cards.HelpKind.NO_HELP, null,
					tableauDropRule, null), };

	/**
	 * 7, taken from the array length.
	 */
	private static final int moveCount = moves.length;

	/**
	 * The 1, 13 pair passes a pile count of 13 for piles 0..12. The trailing int array holds two
	 * string resources, and drawModeOptions supplies the variant choices.
	 */
	public static GameRules spec = new GameRules(R.string.klondike_name,

	Cards.makeCard(0, 0, 1), Cards.makeCard(0, 48, 13), 1, 13

	, dealer, null, null, null, null, null, null

	, layouts, moveCount, moves, 1,

	1,

	true, R.string.draw_mode, Difficulty.MEDIUM, Difficulty.EASY,

	true, R.string.klondike_description, Cards.Snapshot.EMPTY,
			new int[] { R.string.thoughts_point_count,
					R.string.challenge_treasure }, drawModeOptions);

}
