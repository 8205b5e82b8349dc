package com.brivavan.revisited.rules.games;

import static com.brivavan.revisited.rules.engine.Cards.ACE_KIND_80;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_BETTER;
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
import com.brivavan.revisited.rules.engine.Cards.Progress;
import com.brivavan.revisited.rules.engine.Cards.Range;
import com.brivavan.revisited.rules.engine.Cards.Rule;
import com.brivavan.revisited.rules.engine.Cards.Snapshot;
import com.brivavan.revisited.rules.engine.Cards.StackSpec;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.rules.engine.GameRules.Difficulty;
import game.state.GameState;
import game.state.GameState.GameData;
import game.state.GameState.PileState;
import game.state.Board.ScoreTable;

/**
 * Rules for Casket Solitaire
 */
public class CasketGame
{
	/**
	 * The code reads FIRST_PILE (deck 0), SECOND_PILE (waste 1), FIFTH to SEVENTH (foundations
	 * 5-12), EIGHTH to TENTH (caskets 13-20), ELEVENTH to THIRTEENTH (lids 21-25) and FOURTEENTH
	 * (stock 26).
	 */
	private final static int					FIRST_PILE			= 0;
	private final static int					SECOND_PILE			= 1;
	private final static int					THIRD_PILE			= 4;
	private final static int					FOURTH_PILE			= 4;
	private final static int					FIFTH_PILE			= 5;
	private final static int					SIXTH_PILE			= 8;
	private final static int					SEVENTH_PILE		= 12;
	private final static int					EIGHTH_PILE			= 13;
	private final static int					NINTH_PILE			= 8;
	private final static int					TENTH_PILE			= 20;
	private final static int					ELEVENTH_PILE		= 21;
	private final static int					TWELFTH_PILE		= 5;
	private final static int					THIRTEENTH_PILE		= 25;
	private final static int					FOURTEENTH_PILE		= 26;
	private final static int					FIFTEENTH_PILE		= 27;

	// ********************************************************************************
	// * Layout
	// ********************************************************************************

	private static StackSpec tableauPile(int i, int column)
	{
		// x is i - 12, so the inputs 26, 22, 18 and 14 give x 14, 10, 6 and 2.
		return new StackSpec(GameState.PileType.TABLEAU,// type
			i, column,									// pile index, column
			i - 12, column,								// x, y
			STACK_KIND_96,								// kind
			GameState.SpreadMode.TOP,					// spread style
			false,										// has back at cardset origin?
			false,										// show vertical slices?
			1,											// how many cards are moved
			DealDirection.UP,							// dealt from here to
			0,											// dealt to (dealt cards end up here)
			4											// rows
		);
	}

	private static StackSpec foundationPile(int i, int column)
	{
		return new StackSpec(GameState.PileType.FOUNDATION,// type
			i, column,									// pile index, column
			i, column,									// x, y
			ACE_KIND_80,								// kind
			GameState.SpreadMode.TOP,					// spread style
			false,										// has back at cardset origin?
			false,										// show vertical slices?
			0,											// how many cards are moved
			DealDirection.UP,							// dealt from here to
			0,											// dealt to (dealt cards end up here)
			4											// rows
		);
	}

	private static StackSpec stockPile(int i, int column)
	{
		// Moves 13 cards at a time. stockPile(20, 12) sits at x 8, column 12.
		return new StackSpec(GameState.PileType.STOCK, // type
			i, column,										// pile index, column
			i - 12, column,									// x, y
			STACK_KIND_80,									// kind
			GameState.SpreadMode.TOP_COUNT,					// spread style
			false,											// has back at cardset origin?
			false,											// show vertical slices?
			13,												// how many cards are moved
			DealDirection.DOWN,								// dealt from here to
			0,												// dealt to (dealt cards end up here)
			4												// rows
		);
	}

	private static StackSpec upStockPile(int i, int column)
	{
		// x is i - 12, so the lid inputs 12 to 28 give x 0, 4, 8, 12 and 16.
		return new StackSpec(GameState.PileType.STOCK, // type
			i, column,										// pile index, column
			i - 12, column,									// x, y
			STACK_KIND_96,									// kind
			GameState.SpreadMode.TOP,						// spread style
			false,											// has back at cardset origin?
			false,											// show vertical slices?
			1,												// how many cards are moved
			DealDirection.UP,								// dealt from here to
			0,												// dealt to (dealt cards end up here)
			4												// rows
		);
	}

	private static StackSpec deckPile(int i, int column)
	{
		// x is i + 24, so the deck sits at x 24, the waste at x 28 and the three top-count wastes
		// at x 26.
		return new StackSpec(GameState.PileType.DECK,	// type
			i, column,									// pile index, column
			i + 24, column,								// x, y
			STACK_KIND_80,								// kind
			GameState.SpreadMode.TOP_COUNT,				// spread style
			false,										// has back at cardset origin?
			false,										// show vertical slices?
			0,											// how many cards are moved
			DealDirection.DOWN,							// dealt from here to
			0,											// dealt here
			4											// rows
		);
	}

	private static StackSpec wastePile(int i, int column)
	{
		return new StackSpec(GameState.PileType.WASTE,	// type
			i, column,									// pile index, column
			i + 24, column,								// x, y
			STACK_KIND_80,								// kind
			GameState.SpreadMode.TOP,					// spread style
			false,										// has back at cardset origin?
			false,										// show vertical slices?
			0,											// how many cards are moved
			DealDirection.UP,							// dealt from here to
			0,											// dealt here
			4											// rows
		);
	}

	private static StackSpec topCountWastePile(int i, int column)
	{
		return new StackSpec(GameState.PileType.WASTE,	// type
			i, column,									// pile index, column
			i + 24, column,								// x, y
			STACK_KIND_80,								// kind
			GameState.SpreadMode.TOP_COUNT,				// spread style
			false,										// has back at cardset origin?
			false,										// show vertical slices?
			0,											// how many cards are moved
			DealDirection.UP,							// dealt from here to
			0,											// dealt here
			4											// rows
		);
	}

	/**
	 * Order fixes the pile indices used by the rule ranges and the constants above. The total of
	 * 27 must match the pile count given to GameRules.
	 */
	private static StackSpec[]					pileDefinitions		= new StackSpec[] {
		deckPile(0, 6),				// deck 0
		wastePile(4, 6),			// waste 1

		topCountWastePile(2, 10),		// waste 2-4
		topCountWastePile(2, 14),
		topCountWastePile(2, 18),

		foundationPile(0, 0),			// foundation 5-12
		foundationPile(4, 0),
		foundationPile(8, 0),
		foundationPile(12, 0),
		foundationPile(16, 0),
		foundationPile(20, 0),
		foundationPile(24, 0),
		foundationPile(28, 0),

		tableauPile(26, 10),			// tableau 13-20
		tableauPile(26, 14),
		tableauPile(26, 18),

		tableauPile(22, 18),
		tableauPile(18, 18),
		tableauPile(14, 18),

		tableauPile(14, 14),
		tableauPile(14, 10),

		upStockPile(12, 6),			// lids 21-25
		upStockPile(16, 5),
		upStockPile(20, 4),
		upStockPile(24, 5),
		upStockPile(28, 6),

		stockPile(20, 12)			// stock 26
	};

	// ********************************************************************************
	// * Dropping Rules
	// ********************************************************************************

	/**
	 * A face-up card can go onto a foundation: an ace onto an empty one, otherwise the next card in sequence.
	 */
	private static class LidDropRule extends Checker
	{
		@Override
		public Progress check(
			int sourcePile,
			int targetPile,
			int cardIndex,
			GameData data,
			Cards cards)
		{
			// Here the second argument is the target pile and the third is the card. A face-down
			// card is refused before anything else is checked.
			PileState pile = cards.getStack(targetPile);
			if (!cards.getCard(cardIndex).faceUp)
				return PROGRESS_CANT;
			int top = pile.originY;
			// 255 marks an empty pile
			if (top == 255)
			{
				// Only an ace (rank 1) may start an empty foundation.
				if (rankOf(cards.getCard(cardIndex).cardValue) == 1)
				{
					return PROGRESS_SOME;
				}
			}

			else if (cards.isSuitedAscending(top, cardIndex))
			{
				// Foundations build up in suit: the target's top card goes first, the dropped card
				// second.
				return PROGRESS_SOME;
			}

			return PROGRESS_CANT;
		}
	}

	/**
	 * Any card can go onto an empty casket; otherwise it has to fit the casket's top card.
	 */
	private static class StockDropRule extends Checker
	{
		@Override
		public Progress check(int sourcePile, int topCardIndex, int bottomCardIndex, GameData data, Cards cards)
		{
			// As in the foundation check, the second argument is used as the target pile.
			PileState pile = cards.getStack(topCardIndex);
			int top = pile.originY;
			if (top == 255)
				return PROGRESS_SOME;
			// The arguments are reversed from the foundation check: the dropped card comes first,
			// the target's top second. A fit returns PROGRESS_BETTER; an empty casket gets only
			// PROGRESS_SOME.
			if (cards.isSuitedAscending(bottomCardIndex, top))
				return PROGRESS_BETTER;
			return PROGRESS_CANT;
		}
	}

	/**
	 * A card can go onto an empty lid only when the stock pile is empty as well.
	 */
	private static class EmptyLidRule extends Checker
	{
		@Override
		public Progress check(int sourcePile, int topCardIndex, int bottomCardIndex, GameData data, Cards cards)
		{
			PileState pile = cards.getStack(topCardIndex);
			// FOURTEENTH_PILE is index 26, the stock.
			PileState handPile = cards.getStack(FOURTEENTH_PILE);
			if (pile.originY == 255 && handPile.originY == 255)
				return PROGRESS_SOME;
			return PROGRESS_CANT;
		}
	}

	private static LidDropRule		lidRule		= new LidDropRule();
	private static StockDropRule	stockRule	= new StockDropRule();
	private static EmptyLidRule		emptyLidRule	= new EmptyLidRule();

	// ********************************************************************************
	// * Moving Rules
	// ********************************************************************************

	/**
	 * Turns the top deck card onto the waste when the waste is empty.
	 * This does not check for valid moves itself.
	 */
	private static void autoMoveLid(boolean faceUp, boolean scores, Cards cards)
	{
		PileState reserve = cards.getStack(FIRST_PILE);
		// casket is the waste's top card, or 255 when empty. A card moves only when the waste is
		// empty and the deck has a card.
		int casket = cards.getStack(SECOND_PILE).originY;
		if (casket == 255)
		{
			int reserveCard = reserve.originY;
			if (reserveCard != 255)
			{
				// casket is still 255 here and is passed as the empty target's top.
				cards.moveTopCard(FIRST_PILE, reserveCard, SECOND_PILE, casket, true, faceUp, scores);
			}
		}
	}

	// ********************************************************************************
	// * Selecting Rules
	// ********************************************************************************

	private static Rule[]	moveRules		= new Rule[] {

		// lid cards to foundation
		new Rule("lid to foundation", new Range(21, 25), new Range(21, 25), new Range(5, 12),
			HelpKind.AUTO, null, lidRule, null),

		// casket to foundation
		new Rule("casket to foundation", new Range(13, 20), new Range(13, 20), new Range(5, 12),
			HelpKind.AUTO, null, lidRule, null),

		// waste to foundation
		new Rule("waste to foundation", new Range(1, 4), new Range(1, 4), new Range(5, 12),
			HelpKind.AUTO, null, lidRule, null),

		// lid to casket
		new Rule("lid to casket", new Range(21, 25), new Range(21, 25), new Range(13, 20),
			HelpKind.HELPFUL, null, stockRule, null),

		// casket to casket
		new Rule("casket to casket", new Range(13, 20), new Range(13, 20), new Range(13, 20),
			HelpKind.HELPFUL, null, stockRule, null),

		// waste to casket
		new Rule("waste to casket", new Range(1, 4), new Range(1, 4), new Range(13, 20),
			HelpKind.HELPFUL, null, stockRule, null),

		// casket to empty lid
		new Rule("casket to empty lid", new Range(13, 20), new Range(13, 20), new Range(21, 25),
			HelpKind.HELPFUL, null, emptyLidRule, null),

		// waste to empty lid
		new Rule("waste to empty lid", new Range(1, 4), new Range(1, 4), new Range(21, 25),
			HelpKind.HELPFUL, null, emptyLidRule, null),

		// first waste to the other waste piles
		new Rule("stock (first waste) to waste", new Range(1, 1), new Range(1, 1), new Range(2, 4),
			HelpKind.HELPFUL, null, null, null)
	};

	private static final int moveRuleCount	= moveRules.length;

	// ********************************************************************************
	// * Win Check
	// ********************************************************************************

	/**
	 * Fills empty caskets from the waste and empty lids from the stock,
	 * then checks that every foundation ends in a king.
	 */
	private static class AutoMoveFinisher extends GameRules.WinCheck
	{
		@Override
		public boolean isWon(boolean faceUp, Cards cards)
		{
			// This check moves cards. Each call may refill the waste and fill empty caskets and
			// lids, and these moves score (scores is true).
			autoMoveLid(faceUp, true, cards);

			// Caskets 13-20: each empty one takes the waste's top card. The waste is refilled from
			// the deck right after, so the next empty casket can get a card too.
			for(int i = EIGHTH_PILE; i <= TENTH_PILE; i++)
			{
				PileState pile1 = cards.getStack(i);
				if (pile1.originY == 255)
				{
					int casket = cards.getStack(SECOND_PILE).originY;
					if (casket != 255)
					{
						// pile1.originY is 255 here, the empty marker.
						cards.moveCard(SECOND_PILE, casket, i, pile1.originY, faceUp, true);
						autoMoveLid(faceUp, true, cards);
					}
				}
			}
			// Lids 21-25 are filled from the stock's top card. The top is re-read on each pass
			// because every move uncovers a new card.
			for(int i = ELEVENTH_PILE; i <= THIRTEENTH_PILE; i++)
			{
				PileState pile1 = cards.getStack(i);
				if (pile1.originY == 255)
				{
					int casket = cards.getStack(FOURTEENTH_PILE).originY;
					if (casket != 255)
					{
						cards.moveTopCard(FOURTEENTH_PILE, casket, i, pile1.originY, true, faceUp, true);
					}
				}
			}
			// Foundations 5-12 are checked only after the refills; the game is won when each one
			// ends in a king (rank 13).
			for(int i = FIFTH_PILE; i <= SEVENTH_PILE; i++)
			{
				int count = cards.getStack(i).originY;
				if (count == 255)
					return false;
				if (rankOf(cards.getCard(count).cardValue) != 13)
					return false;
			}
			return true;
		}
	}

	private static AutoMoveFinisher	autoMover		= new AutoMoveFinisher();

	/**
	 * Refills the empty waste from the deck.
	 */
	private static class LidAutoMover extends GameRules.MoveCallback
	{
		@Override
		public void onMove(Cards cards, GameData data, ScoreTable score)
		{
			// Runs after a move with scores set to false, so this waste refill adds no score.
			autoMoveLid(true, false, cards);
		}
	}

	private static LidAutoMover		lidMover		= new LidAutoMover();

	// ********************************************************************************
	// * GameRules
	// ********************************************************************************

	static
	{
		// Static initializers run in textual order, so pileDefinitions, moveRules, autoMover and
		// lidMover are set before this block. definition is declared below; assigning it here is
		// legal Java, and because its declaration has no initializer, the value set here stays.
		definition = new GameRules(
			R.string.game_patience_casket,
			makeCard(0, 0, 1),	// Sets Ace
			makeCard(0, 48, 13),// Kings
			2,
			27,							// piles
			autoMover,					// win Checker
			lidMover,					// move callback
			null, null, null, null, null,
			pileDefinitions,				// piles
			moveRuleCount, 					// move rules layout
			moveRules,						// move rules
			1,								// score pile
			0,								// clock pile
			true,							// init needs state?
			R.string.help_casket,
			Difficulty.MEDIUM,				// difficulty scoring
			Difficulty.EASY,
			false,							// canShuffle
			-1,								// shuffleMoveIndex
			Snapshot.EMPTY,					// template
			NO_INTS,						// templatePiles
			NO_VARIANT						// variant
		);

	}

	// Game
	public static GameRules						definition;

}
