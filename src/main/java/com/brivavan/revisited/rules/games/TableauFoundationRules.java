/*
 * Sets up a solitaire game on eleven piles whose four foundations all start from one rank chosen
 * at setup and build upward in suit, with a wrap from rank 13 to rank 1. SetupAction reads that
 * rank from the bottom card of stack 2 into the static rankLimit. The foundation, build and win
 * checks then read it, and SaveState and LoadState store it as a short. Tableau builds go down one
 * rank with suit ignored. The deal rule moves cards from the deck to the waste. The reset rule,
 * gated by ResetCheck and StockCheck, runs MoveRunUndoAction, which moves cards with the stack
 * locked and then calls engine.nextLevel().
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.GameController;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.Board;
import game.state.GameState;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_CANT;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_SOME;
import static com.brivavan.revisited.rules.engine.Cards.STACK_KIND_80;
import static com.brivavan.revisited.rules.engine.Cards.STACK_KIND_96;
import static com.brivavan.revisited.rules.engine.Cards.makeCard;
import static com.brivavan.revisited.rules.engine.Cards.rankOf;
import static com.brivavan.revisited.rules.engine.Cards.suitOf;
import static com.brivavan.revisited.rules.engine.GameRules.Difficulty.MEDIUM;
import static com.brivavan.revisited.rules.engine.GameRules.NO_VARIANT;

public class TableauFoundationRules {

	public static final int SEAT_ZERO = 0;
	public static final int SEAT_ONE = 1;
	public static final int SEAT_TWO = 2;
	public static final int SEAT_FOUR = 4;
	public static final int SEAT_FIVE = 5;
	public static final int SEAT_SIX = 6;

	public static final int SEAT_FIVE_REDUNDANT = 5;

	public static final int TEN = 10;
	public static final int ELEVEN = 11;

	// 255 means no starting rank chosen yet
	private static int rankLimit = 255;

	/**
	 * Index order: 0 deck, 1 waste, 2–5 foundations, 6–10 tableau. The rule ranges, ResetCheck
	 * (stack 0), SetupAction and WinCheck (stacks 2–5) rely on it, and ELEVEN in gameConfig
	 * matches the entry count.
	 */
	private static Cards.StackSpec[] layout = {
		makeDeck(8, 0),

		makeWaste(8, 2),

		makeFoundation(0, 0, 1),
		makeFoundation(6, 0, 0),
		makeFoundation(0, 4, 0),
		makeFoundation(6, 4, 0),

		makeTableau(3, 0),

		makeTableau(1, 2),
		makeTableau(3, 2),
		makeTableau(5, 2),

		makeTableau(3, 4)
	};

	private static EmptyTableauCheck emptyTableauCheck = new EmptyTableauCheck();
	private static TableauMoveCheck tableauMoveCheck = new TableauMoveCheck();
	private static DealAction dealAction = new DealAction();
	private static MoveRunAction moveRunAction = new MoveRunAction();
	private static ResetCheck resetCheck = new ResetCheck();
	private static StockCheck stockCheck = new StockCheck();
	private static MoveRunUndoAction moveRunUndoAction = new MoveRunUndoAction();
	private static WinCheck winCheck = new WinCheck();
	private static SetupAction setupAction = new SetupAction();
	private static SaveState saveState = new SaveState();
	private static LoadState loadState = new LoadState();
	private static PreferencesSource preferencesSource = new PreferencesSource();

	/**
	 * Both foundation rules check through EmptyTableauCheck, which tests the foundation target,
	 * and both tableau rules check through TableauMoveCheck. Deal and reset also pass a Selector
	 * that fills the card and pile slots.
	 */
	private static Cards.Rule[] rules = {
		new Cards.Rule("tableau to foundation", new Cards.Range(6, 10), new Cards.Range(6, 10), new Cards.Range(2, 5), Cards.HelpKind.AUTO, null, emptyTableauCheck, null),
		new Cards.Rule("waste to foundation", new Cards.Range(1, 1), new Cards.Range(1, 1), new Cards.Range(2, 5), Cards.HelpKind.AUTO, null, emptyTableauCheck, null),

		new Cards.Rule("tableau to tableau", new Cards.Range(6, 10), new Cards.Range(6, 10), new Cards.Range(6, 10), Cards.HelpKind.HELPFUL, null, tableauMoveCheck, null),

		new Cards.Rule("waste to tableau", new Cards.Range(1, 1), new Cards.Range(1, 1), new Cards.Range(6, 10), Cards.HelpKind.HELPFUL, null, tableauMoveCheck, null),

		new Cards.Rule("deal", new Cards.Range(0, 0), new Cards.Range(0, 0), new Cards.Range(1, 1), Cards.HelpKind.HELPFUL, dealAction, null, moveRunAction),
		new Cards.Rule("reset", new Cards.Range(0, 0), new Cards.Range(1, 1), new Cards.Range(0, 0), Cards.HelpKind.HELPFUL, resetCheck, stockCheck, moveRunUndoAction)
	};

	private static final int ruleCount = rules.length;

	/**
	 * Registers setupAction as the callback and saveState and loadState as the state writer and
	 * reader, so rankLimit is kept across a save and reload.
	 */
	public static GameRules gameConfig = new GameRules(
		2131689637,
		makeCard(0, 0, 1),
		makeCard(0, 48, 13),
		1,
		ELEVEN,
		winCheck,
		setupAction,
		null,
		null,
		null,
		saveState,
		loadState,
		layout,
		ruleCount,
		rules,
		0,
		0,
		true,
		2131689544,
		MEDIUM,
		MEDIUM,
		false,
		2131689716,
		new Cards.Snapshot(4, 2, 0, 2, preferencesSource),
		new int[]{2131689614, 2131689605},
		NO_VARIANT
	);

	private static Cards.StackSpec makeFoundation(int column, int row, int score) {
		return new Cards.StackSpec(
			GameState.PileType.FOUNDATION,
			column, row,
			column + 2, row,
			STACK_KIND_80,
			GameState.SpreadMode.TOP_COUNT,
			false,
			false,
			score,
			Cards.DealDirection.UP,
			0,
			2
		);
	}

	private static Cards.StackSpec makeDeck(int x, int y) {
		return new Cards.StackSpec(
			GameState.PileType.DECK,
			x, y,
			8 - x, y,
			STACK_KIND_80,
			GameState.SpreadMode.TOP_COUNT,
			false,
			false,
			0,
			Cards.DealDirection.DOWN,
			0,
			2
		);
	}

	private static Cards.StackSpec makeTableau(int column, int row) {
		return new Cards.StackSpec(
			GameState.PileType.TABLEAU,
			column, row,
			column + 2, row,
			STACK_KIND_96,
			GameState.SpreadMode.TOP,
			false,
			false,
			1,
			Cards.DealDirection.UP,
			0,
			2
		);
	}

	private static Cards.StackSpec makeWaste(int x, int y) {
		return new Cards.StackSpec(
			GameState.PileType.WASTE,
			x, y,
			8 - x, y,
			STACK_KIND_80,
			GameState.SpreadMode.TOP,
			false,
			false,
			0,
			Cards.DealDirection.UP,
			0,
			2
		);
	}

	//
	// Solitaire Rules
	//
	private static int getRankLimit(Cards engine) {
		// Ignores engine and returns the static field, so every caller sees the same rank until
		// SetupAction or LoadState replaces it.
		return rankLimit;
	}

	/**
	 * The card fromCardId must be one rank below toCardId and in the same face-up state, e.g. a 6
	 * onto a 7. A 13 may also go onto a 1 unless the starting rank is 1. Any existing card may go
	 * onto an empty pile.
	 */
	private static boolean canBuild(int fromCardId, int toCardId, Cards engine) {
		// no card to move
		if(fromCardId == 255)
			return false;

		// moving to an empty pile
		if(toCardId == 255)
			return true;

		GameState.Card fromCard = engine.getCard(fromCardId);
		GameState.Card toCard = engine.getCard(toCardId);

		return (fromCard.faceUp == toCard.faceUp)
			&&
			(
				((rankOf(fromCard.cardValue) + 1) == rankOf(toCard.cardValue))
					||
					(((rankOf(fromCard.cardValue) == 13) && (rankOf(toCard.cardValue) == 1)) && (getRankLimit(engine) != 1))
			);
	}

	/**
	 * EmptyTableauCheck passes the foundation's top card as fromCardId and the candidate as
	 * toCardId. Through canBuild, the candidate must then be one rank higher and of the same suit,
	 * e.g. an 8 on a 7, or a 1 on a 13 when the starting rank is not 1.
	 */
	private static boolean canMoveTo(int fromCardId, int toCardId, Cards engine) {
		// both cards must exist
		if((fromCardId == 255) || (toCardId == 255))
			return false;

		GameState.Card fromCard = engine.getCard(fromCardId);
		GameState.Card toCard = engine.getCard(toCardId);
		if(suitOf(fromCard.cardValue) != suitOf(toCard.cardValue))
			return false;

		return canBuild(fromCardId, toCardId, engine);
	}

	private static int getTargetRank(Cards engine) {
		// One below the starting rank, with a wrap: a start of 1 ends on 13, and a start of 5 ends
		// on 4.
		return rankLimit == 1 ? 13 : rankLimit - 1;
	}

	private static class EmptyTableauCheck extends Cards.Checker {
		@Override
		public Cards.Progress check(int fromStack, int toStack, int test, GameState.GameData game, Cards engine) {
			// A face-down candidate is refused. A non-empty foundation defers to canMoveTo for the
			// same-suit ascending step.
			GameState.PileState stack = engine.getStack(toStack);

			// face-up
			if(!engine.getCard(test).faceUp)
				return PROGRESS_CANT;

			// an empty foundation takes the starting rank
			if(stack.originY == 255) {
				if(rankOf(engine.getCard(test).cardValue) == getRankLimit(engine))
					return PROGRESS_SOME;
			} else {
				if(!canMoveTo(stack.originY, test, engine))
					return PROGRESS_CANT;

				return PROGRESS_SOME;
			}

			return PROGRESS_CANT;
		}
	}


	private static class TableauMoveCheck extends Cards.Checker {
		@Override
		public Cards.Progress check(int fromStack, int toStack, int test, GameState.GameData game, Cards engine) {
			// Any card goes onto an empty tableau pile, since canBuild accepts a 255 target.
			// Otherwise the card must be one rank below the top, with suit ignored.
			GameState.PileState stack = engine.getStack(toStack);
			if(canBuild(test, stack.originY, engine))
				return PROGRESS_SOME;

			return PROGRESS_CANT;
		}
	}

	private static class DealAction extends Cards.Selector {
		@Override
		public boolean select(int fromStack, GameController.Slot card, GameController.Slot pile, Cards engine) {
			// dealing always deals the top card
			card.value = engine.getStack(fromStack).originY;

			// Both slots get the source's top card id, which is 255 when the deck is empty.
			pile.value = card.value;

			return true;
		}
	}

	private static class MoveRunAction extends Cards.Mover {
		@Override
		public void doMove(int fromStack, int toStack, int run, boolean local, GameState.GameData game, Cards engine) {
			// Moves cards one at a time from the top of fromStack and stops after the card whose
			// id equals run. The next id comes from the row link before each move, and each card
			// goes onto the target's current top.
			int cardId = engine.getStack(fromStack).originY;

			do {
				// put the top card from current stack onto target stack
				int nextId = engine.getCard(cardId).row;
				int targetId = engine.getStack(toStack).originY;
				engine.moveTopCard(fromStack, cardId, toStack, targetId, true, local, true);
				if(cardId == run)
					break;

				cardId = nextId;
			} while(true);
		}
	}

	private static class ResetCheck extends Cards.Selector {
		@Override
		public boolean select(int fromStack, GameController.Slot card, GameController.Slot pile, Cards engine) {
			// if the deck is not empty, cannot reset
			if(engine.getStack(0).originY != 255)
				return false;

			// With the deck empty, both slots get the card at the source's originX, which
			// SetupAction treats as a pile's bottom card.
			card.value = pile.value = engine.getStack(fromStack).originX;
			return true;
		}
	}

	private static class StockCheck extends Cards.Checker {
		@Override
		public Cards.Progress check(int fromStack, int toStack, int test, GameState.GameData game, Cards engine) {
			// Only engine.hasHints() decides; the piles and the card are not examined.
			if(!engine.hasHints())
				return PROGRESS_CANT;

			return PROGRESS_SOME;
		}
	}

	private static class MoveRunUndoAction extends Cards.Mover {
		@Override
		public void doMove(int fromStack, int toStack, int run, boolean local, GameState.GameData game, Cards engine) {
			// Same loop as MoveRunAction, with three differences: the first card's stack stays
			// locked for the whole loop, the fifth moveTopCard argument is false, and nextLevel
			// runs once after the run has moved.
			int firstId = engine.getStack(fromStack).originY;
			engine.lockStack(firstId, true);
			int cardId = firstId;

			do {
				// put the top card from current stack onto target stack
				int nextId = engine.getCard(cardId).row;
				int targetId = engine.getStack(toStack).originY;
				engine.moveTopCard(fromStack, cardId, toStack, targetId, false, local, true);
				if(cardId == run)
					break;

				cardId = nextId;
			} while(true);

			engine.unlockStack(firstId, true);
			engine.nextLevel();
		}
	}

	private static class WinCheck extends GameRules.WinCheck {
		@Override
		public boolean isWon(boolean moved, Cards engine) {
			// For example, with a starting rank of 5, each of stacks 2–5 must be non-empty and end
			// on a 4.
			for(int i = 2; i <= 5; ++i) {
				int last = engine.getStack(i).originY;
				if(last == 255)
					return false;

				if(rankOf(engine.getCard(last).cardValue) != getTargetRank(engine))
					return false;
			}

			return true;
		}
	}

	private static class SetupAction extends GameRules.MoveCallback {
		@Override
		public void onMove(Cards engine, GameState.GameData game, Board.ScoreTable score) {
			// the bottom card of the first foundation sets the starting rank
			int grandCardId = engine.getStack(2).originX;
			// Must run before any foundation check, because until then rankLimit holds 255 or a
			// value left from an earlier game in the process.
			rankLimit = rankOf(engine.getCard(grandCardId).cardValue);

			// show the starting rank on every foundation
			for(int i = 2; i <= 5; ++i) {
				// Each foundation gets the same seed, makeCard(0, 80, rank).
				engine.getStack(i).seed = makeCard(0, 80, getRankLimit(engine));
			}
		}
	}

	private static class SaveState extends GameRules.StateWriter {
		@Override
		public void write(ObjectOutputStream out) throws IOException {
			// Writes a 16-bit short, which holds 255 and every rank; LoadState must read the same
			// width at the same point in the stream.
			out.writeShort(rankLimit);
		}
	}

	private static class LoadState extends GameRules.StateReader {
		@Override
		public void read(ObjectInputStream in) throws IOException {
			rankLimit = in.readShort();
		}
	}

	private static class PreferencesSource extends GameRules.PreferenceSource {
		@Override
		public GameSettings.PileLimit getPreference() {
			// Supplies the PileLimit from getFourSeasonsRedeals() to the Snapshot in gameConfig,
			// read anew on each call.
			return TableView.optionsRegistry.getFourSeasonsRedeals();
		}
	}
}
