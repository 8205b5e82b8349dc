package com.brivavan.revisited.rules.games;

import static com.brivavan.revisited.rules.engine.Cards.ACE_KIND_80;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_CANT;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_SOME;
import static com.brivavan.revisited.rules.engine.Cards.STACK_KIND_80;
import static com.brivavan.revisited.rules.engine.Cards.STACK_KIND_96;
import static com.brivavan.revisited.rules.engine.Cards.makeCard;
import static com.brivavan.revisited.rules.engine.Cards.rankOf;
import static com.brivavan.revisited.rules.engine.GameRules.NO_INTS;
import static com.brivavan.revisited.rules.engine.GameRules.NO_VARIANT;

import com.brivavan.revisited.R;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.Cards.Checker;
import com.brivavan.revisited.rules.engine.Cards.DealDirection;
import com.brivavan.revisited.rules.engine.Cards.HelpKind;
import com.brivavan.revisited.rules.engine.Cards.Mover;
import com.brivavan.revisited.rules.engine.Cards.Progress;
import com.brivavan.revisited.rules.engine.Cards.Range;
import com.brivavan.revisited.rules.engine.Cards.Rule;
import com.brivavan.revisited.rules.engine.Cards.Snapshot;
import com.brivavan.revisited.rules.engine.Cards.StackSpec;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.rules.engine.GameRules.Difficulty;
import com.brivavan.revisited.rules.engine.GameRules.WinCheck;
import game.state.GameState;
import game.state.GameState.GameData;
import game.state.GameState.PileState;

/**
 * Rules for the ten column game.
 */
public class TenColumnGame
{
	/**
	 * Only FIRST_PILE is read in this class, as the score pile, which is index 0 (the deck) in the
	 * layout below.
	 */
	public static final int			FIRST_PILE					= 0;
	public static final int			SECOND_PILE					= 1;
	public static final int			THIRD_PILE					= 2;
	public static final int			FOURTH_PILE					= 4;
	public static final int			FIFTH_PILE					= 5;
	public static final int			SIXTH_PILE					= 6;
	public static final int			SEVENTH_PILE				= 20;
	public static final int			EIGHTH_PILE					= 25;
	public static final int			NINTH_PILE					= 26;

	// Game
	public static GameRules			definition;

	// ********************************************************************************
	// * Layout
	// ********************************************************************************

	private static StackSpec deckPile(int n, int col)
	{
		// x is 10 - n, so deckPile(10, 2) sits at x 0, column 2.
		return new StackSpec(GameState.PileType.DECK,	// type
			n, col,										// pile index, column
			10 - n, col,								// x, y
			STACK_KIND_80,								// kind
			GameState.SpreadMode.TOP_COUNT,				// spread style
			false,										// has back at cardset origin?
			false,										// show vertical slices?
			0,											// how many cards are moved
			DealDirection.DOWN,							// dealt from here to
			0,											// dealt here
			2											// rows
		);
	}

	private static StackSpec wastePile(int n, int col)
	{
		// Same x formula as the deck, so wastePile(10, 4) sits at x 0, column 4.
		return new StackSpec(GameState.PileType.WASTE,	// type
			n, col,										// pile index, column
			10 - n, col,								// x, y
			STACK_KIND_80,								// kind
			GameState.SpreadMode.TOP,					// spread style
			false,										// has back at cardset origin?
			false,										// show vertical slices?
			0,											// how many cards are moved
			DealDirection.LAST_UP,						// dealt from here to
			1,											// dealt here
			2											// rows
		);
	}

	private static StackSpec foundationPile(int i, int col)
	{
		// The index argument is used directly as x, so the foundations land at x 1, 3, 5 and 7 in
		// column 0.
		return new StackSpec(GameState.PileType.FOUNDATION,	// type
			i, col,											// pile index, column
			i, col,											// x, y
			ACE_KIND_80,									// kind
			GameState.SpreadMode.TOP,						// spread style
			false,											// has back at cardset origin?
			false,											// show vertical slices?
			0,												// how many cards are moved
			DealDirection.DOWN,								// dealt from here to
			0,												// dealt here
			2												// rows
		);
	}

	private static StackSpec tableauPile(int i, int column)
	{
		// x is i + 2, so the inputs 0-8 fill x 2-10 in each of columns 2, 4, 6 and 8.
		return new StackSpec(GameState.PileType.TABLEAU,// type
			i, column,									// pile index, column
			i + 2, column,								// x, y
			STACK_KIND_96,								// kind
			GameState.SpreadMode.TOP,					// spread style
			false,										// has back at cardset origin?
			false,										// show vertical slices?
			1,											// how many cards are moved
			DealDirection.LAST_UP,						// dealt from here to
			1,											// dealt here
			2											// rows
		);
	}

	/**
	 * Array order fixes the pile indices that the rule ranges and the win check rely on: deck 0,
	 * waste 1, foundations 2-5, tableau 6-25. The length must stay 26, the pile count passed to
	 * GameRules.
	 */
	private static StackSpec[]	pileDefinitions		= new StackSpec[] {
		// deck, waste, foundation, tableau
		deckPile(10, 2),
		wastePile(10, 4),
		foundationPile(1, 0),
		foundationPile(3, 0),
		foundationPile(5, 0),
		foundationPile(7, 0),

		tableauPile(0, 2),
		tableauPile(2, 2),
		tableauPile(4, 2),
		tableauPile(6, 2),
		tableauPile(8, 2),
		tableauPile(0, 4),
		tableauPile(2, 4),
		tableauPile(4, 4),
		tableauPile(6, 4),
		tableauPile(8, 4),
		tableauPile(0, 6),
		tableauPile(2, 6),
		tableauPile(4, 6),
		tableauPile(6, 6),
		tableauPile(8, 6),
		tableauPile(0, 8),
		tableauPile(2, 8),
		tableauPile(4, 8),
		tableauPile(6, 8),
		tableauPile(8, 8)
	};

	// ********************************************************************************
	// * Dropping Rules
	// ********************************************************************************

	private static class FoundationDropRule extends Checker
	{
		/**
		 * The second argument is passed to getStack, so it acts as the target pile, and the third
		 * is the card being dropped.
		 */
		@Override
		public Progress check(int sourcePile, int topCardIndex, int bottomCardIndex, GameData data, Cards cards)
		{
			// get Foundation pile in question, and its top card
			PileState pile = cards.getStack(topCardIndex);
			// originY holds the pile's top card index, or 255 when the pile is empty.
			// isSuitedAscending takes that top card first and the dropped card second.
			int card = pile.originY;

			// empty pile?
			if (card == 255)
			{
				// Only an ace (rank 1) may start an empty foundation.
				if (rankOf(cards.getCard(bottomCardIndex).cardValue) == 1)
				{
					return PROGRESS_SOME;
				}
			}

			// otherwise normal sequence
			else if (cards.isSuitedAscending(card, bottomCardIndex))
			{
				return PROGRESS_SOME;
			}

			// can't play anywhere else
			return PROGRESS_CANT;
		}
	}

	/**
	 * Only an empty tableau pile accepts a card, of any rank; only the waste-to-tableau rule uses
	 * this.
	 */
	private static class EmptyColumnRule extends Checker
	{
		@Override
		public Progress check(int sourcePile, int topCardIndex, int bottomCardIndex, GameData data, Cards cards)
		{
			PileState pile = cards.getStack(topCardIndex);
			return (pile.originY == 255 ? PROGRESS_SOME : PROGRESS_CANT);
		}
	}

	private static FoundationDropRule	foundationRule		= new FoundationDropRule();
	private static EmptyColumnRule		tableauRule			= new EmptyColumnRule();

	// ********************************************************************************
	// * Moving Rules
	// ********************************************************************************

	private static class RunMover extends Mover
	{
		@Override
		public void doMove(int sourcePile, int targetPile, int topCardIndex, boolean faceUp, GameData data, Cards cards)
		{
			// Walks from the source pile's top card along next links, moving one card per pass
			// until topCardIndex has moved. The do-while always moves at least one card.
			int card = cards.getStack(sourcePile).originY;
			int next;
			do
			{
				next = card;
				// The link is read before the move so that the walk continues through the source
				// pile.
				card = cards.getCard(next).row;
				// Re-read on every pass, because each move changes the target's top card.
				int at = cards.getStack(targetPile).originY;
				cards.moveTopCard(sourcePile, next, targetPile, at, true, faceUp, true);
			}
			while (next != topCardIndex);
		}
	}

	private static RunMover				moveApplier			= new RunMover();

	// ********************************************************************************
	// * Selecting Rules
	// ********************************************************************************

	private static Rule[]				moveRules			= new Rule[] {
		// move waste to foundation
		new Rule("waste to foundation", new Range(1, 1), new Range(1, 1), new Range(2, 5),
			HelpKind.HELPFUL, null, foundationRule, null),

		// move tableau cards to foundation
		new Rule("tableau to foundation", new Range(6, 25), new Range(6, 25), new Range(2, 5),
			HelpKind.HELPFUL, null, foundationRule, null),

		// move waste to tableau
		new Rule("waste to tableau", new Range(1, 1), new Range(1, 1), new Range(6, 25),
			HelpKind.HELPFUL, null, tableauRule, null),

		// Deals allowed from deck
		new Rule("deal", new Range(0, 0), new Range(0, 0), new Range(1, 1),
			HelpKind.HELPFUL, null, null, moveApplier),
	};

	/**
	 * moveRules is initialized above this line, so its length is ready here; keep this line after
	 * the array.
	 */
	private static final int			moveRuleCount		= moveRules.length;

	// ********************************************************************************
	// * Win Check
	// ********************************************************************************

	private static class KingStackWinCheck extends WinCheck
	{
		@Override
		public boolean isWon(boolean faceUp, Cards cards)
		{
			// Piles 2-5 are the foundations in the layout order.
			for(int i = 2; i <= 5; i++)
			{
				PileState pile = cards.getStack(i);
				int count = pile.originY;
				// 255 marks an empty pile
				if (count == 255)
					return false;
				// The game is won only when all four foundations are non-empty and each is topped
				// by a king (rank 13).
				if (rankOf(cards.getCard(count).cardValue) != 13)
					return false;
			}
			return true;
		}
	}

	private static KingStackWinCheck winChecker = new KingStackWinCheck();

	// ********************************************************************************
	// * GameRules
	// ********************************************************************************

	static
	{
		// Static fields above are initialized in textual order before this block runs, so
		// pileDefinitions, moveRules and winChecker are already set when they are passed here. The
		// pile count of 26 must match the layout length.
		definition = new GameRules(
			R.string.game_patience_ten_column,
			makeCard(0, 0, 1),
			makeCard(0, 48, 13),
			1,
			26,						// piles
			winChecker,				// win checker
			null, null, null, null, null, null,
			pileDefinitions,		// pile layout
			moveRuleCount, 			// move rules layout
			moveRules,				// move rules
			FIRST_PILE,				// score pile
			0,						// clock pile
			true,					// init needs state?
			R.string.help_five_rows,
			Difficulty.EASY,		// difficulty scoring
			Difficulty.EASY,
			false,					// canShuffle
			-1,						// shuffleMoveIndex
			Snapshot.EMPTY,			// template
			NO_INTS,				// templatePiles
			NO_VARIANT				// variant
		);

	}

}
