/*
 * Defines a 34-pile game as one static GameRules value, built once when the class loads and
 * reached through the public game field. The seven-entry move table pairs source and destination
 * pile ranges with shared checker and mover objects. The static block then passes that table, the
 * win and initial-deal rules and LAYOUTS to the GameRules constructor.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState;

public class AcesUpGame extends GameLayout {

	/**
	 * Rule objects are made once and reused: both moves onto pile 33 share toAcesRule, and both
	 * moves into piles 9-32 share foundationRule and foundationPlaceRule.
	 */
	private static AceFoundationRule toAcesRule = new AceFoundationRule();
	private static SequenceMoveCheck foundationRule = new SequenceMoveCheck();
	private static MoveRule foundationPlaceRule = new MoveRule();
	private static TableauTransfer tableauTransferRule = new TableauTransfer();
	private static DealRule dealRule = new DealRule();
	private static CompletionRule winRule = new CompletionRule();
	private static InitialDealRule emptyRule = new InitialDealRule();

	public static GameRules game;

	// piles: 0 stock, 1-8 tableau, 9-32 foundation, 33 aces
	private static Cards.Rule[] moveTypes = new Cards.Rule[] {
		//                Name               From                 Selector       Dest          Help           select   check          place
		new Cards.Rule( "foundation to aces",    new Cards.Range(9,32), new Cards.Range(9,32), new Cards.Range(33, 33), Cards.HelpKind.AUTO,    null, toAcesRule,         null),
		new Cards.Rule( "tableau to aces",       new Cards.Range(1,8),	new Cards.Range(1,8), new Cards.Range(33, 33), Cards.HelpKind.AUTO,    null, toAcesRule,         null),
		new Cards.Rule( "foundation to foundation", new Cards.Range(9,32), new Cards.Range(9,32), new Cards.Range(9,32), Cards.HelpKind.HELPFUL, null, foundationRule, foundationPlaceRule),
		new Cards.Rule( "tableau to foundation", new Cards.Range(1,8),	new Cards.Range(1,8), new Cards.Range(9,32), Cards.HelpKind.HELPFUL, null, foundationRule, foundationPlaceRule),
		new Cards.Rule( "tableau to empty tableau",	new Cards.Range(1,8),	new Cards.Range(1,8),	new Cards.Range(1,8), Cards.HelpKind.HELPFUL, null, tableauTransferRule, null),
		new Cards.Rule( "foundation to empty tableau", new Cards.Range(9,32), new Cards.Range(9,32), new Cards.Range(1,8), Cards.HelpKind.HELPFUL, null, tableauTransferRule, null),
		new Cards.Rule( "deal",	             new Cards.Range(0, 0),		new Cards.Range(0, 0),		new Cards.Range(1,8), Cards.HelpKind.HELPFUL, null, null, dealRule )
	};

	/**
	 * Derived from the table, so the count handed to GameRules always matches its entries.
	 */
	private static final int moveTypeCount = moveTypes.length;

	static {
		// Static initializers run in textual order, so the rule objects, moveTypes and
		// moveTypeCount are all set before this call reads them. The 34 covers pile indices 0
		// through 33.
		game = new GameRules(2131689649, Cards.makeCard(0, 0, 1), Cards.makeCard(0, 3*16, 13),
							2, 34, winRule, emptyRule, null, null, null, null, null, LAYOUTS,
							moveTypeCount, moveTypes, 0, 0, true, 2131689556, GameRules.Difficulty.MEDIUM, GameRules.Difficulty.MEDIUM, false,
							-1, Cards.Snapshot.EMPTY, GameRules.NO_INTS, GameRules.NO_VARIANT);
	}

	/**
	 * Checker for both moves into tableau piles 1-8; it defers wholly to the inherited checkMove
	 * with its last flag set to true.
	 */
	private static class TableauTransfer extends Cards.Checker {

		@Override
		public Cards.Progress check(int from, int to, int card, GameState.GameData data,
				Cards cards) {

			return checkMove(from,to,card, cards, true);
		}
	}
}
