/*
 * Describes a solitaire layout of sixteen piles (deck, waste, eight foundations, four tableau
 * piles and two stock piles) and builds from it the single public GameRules object. Each entry of
 * moveRules pairs pile ranges with a Checker that decides whether a move is legal and, optionally,
 * a Mover that carries it out. The tableau and waste movers then refill emptied piles by calling
 * the shared DealMover directly. Checkers and movers hold no state of their own and act only on
 * the Cards board passed in. The game counts as won when the first four foundations are topped by
 * rank 13 and the last four by rank 1.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.GameController;
import com.brivavan.revisited.R;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState;

/*
 * Stock
 */

public class StockRules {

	// Pile indexes
	
	public static final int DECK_INDEX = 0;
	public static final int WASTE_INDEX = 1;
	public static final int FOUNDATION_START = 2;
	public static final int FOUNDATION_COUNT = 8;
	/**
	 * Works out to 2 + 8 - 1 = 9, so the foundations span indexes 2 through 9 and end just below
	 * TABLEAU_START.
	 */
	public static final int FOUNDATION_LAST = FOUNDATION_START+FOUNDATION_COUNT-1;
	public static final int TABLEAU_START = 10;
	public static final int TABLEAU_COUNT = 4;
	/**
	 * Works out to 10 + 4 - 1 = 13; rule ranges use it as an inclusive upper bound.
	 */
	public static final int TABLEAU_END = TABLEAU_START + TABLEAU_COUNT - 1;
	public static final int STOCK_START = 14;
	
	// Conversion from stack to foundation index
	public static final int FOUNDATION_BASE = 2;
	
	/**
	 * With STOCK_START at 14 this gives two stock piles, 14 and 15, which match the last two
	 * stackSpecs entries and bring the total to STOCK_LIMIT's 16.
	 */
	public static final int STOCK_END = 15;
	
	// Number of piles
	public static final int STOCK_LIMIT = 16;
	
	
	// Stack specifications
	
	private static Cards.StackSpec[] stackSpecs = {
		
		// Deck
		new Cards.StackSpec(GameState.PileType.DECK,
				6,4,DECK_INDEX,4, Cards.STACK_KIND_80, GameState.SpreadMode.TOP_COUNT, false, false,0,
				Cards.DealDirection.DOWN,0),

		// Waste
		new Cards.StackSpec(GameState.PileType.WASTE,
				5,4,1,4, Cards.STACK_KIND_80, GameState.SpreadMode.TOP_COUNT, false, false,0,
				Cards.DealDirection.UP,0),
		
		// Foundations
		new Cards.StackSpec(GameState.PileType.FOUNDATION,
				1,2,1,2, Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false,0,
				Cards.DealDirection.DOWN,0),
		new Cards.StackSpec(GameState.PileType.FOUNDATION,
				2,2,2,2, Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false,0,
				Cards.DealDirection.DOWN,0),
		new Cards.StackSpec(GameState.PileType.FOUNDATION,
				3,2,3,2, Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false,0,
				Cards.DealDirection.DOWN,0),
		new Cards.StackSpec(GameState.PileType.FOUNDATION,
				4,2,4,2, Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false,0,
				Cards.DealDirection.DOWN,0),
		new Cards.StackSpec(GameState.PileType.FOUNDATION,
				1,3,1,3, Cards.KING_KIND_80, GameState.SpreadMode.TOP, false, false,0,
				Cards.DealDirection.DOWN,0),
		new Cards.StackSpec(GameState.PileType.FOUNDATION,
				2,3,2,3, Cards.KING_KIND_80, GameState.SpreadMode.TOP, false, false,0,
				Cards.DealDirection.DOWN,0),
		new Cards.StackSpec(GameState.PileType.FOUNDATION,
				3,3,3,3, Cards.KING_KIND_80, GameState.SpreadMode.TOP, false, false,0,
				Cards.DealDirection.DOWN,0),
		new Cards.StackSpec(GameState.PileType.FOUNDATION,
				4,3,4,3, Cards.KING_KIND_80, GameState.SpreadMode.TOP, false, false,0,
				Cards.DealDirection.DOWN,0),
		
		// Tableau
		new Cards.StackSpec(GameState.PileType.TABLEAU,
				0,4,3,4, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, false,1,
				Cards.DealDirection.UP,0),
		new Cards.StackSpec(GameState.PileType.TABLEAU,
				1,4,4,4, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, false,1,
				Cards.DealDirection.UP,0),
		new Cards.StackSpec(GameState.PileType.TABLEAU,
				2,4,5,4, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, false,1,
				Cards.DealDirection.UP,0),
		new Cards.StackSpec(GameState.PileType.TABLEAU,
				3,4,6,4, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, false,1,
				Cards.DealDirection.UP,0),

		// Stock piles
		new Cards.StackSpec(GameState.PileType.STOCK,
				1,0,1,0, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, true, false,13,
				Cards.DealDirection.UP,0),
		new Cards.StackSpec(GameState.PileType.STOCK,
				1,1,1,1, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, true, false,13,
				Cards.DealDirection.UP,0)

	};
	
	// Checkers and movers

	private static class PileFitChecker extends Cards.Checker {
		/**
		 * Tests whether card d fits on pile o. When the pile's originY is 255, d must share its
		 * seed's rank. Otherwise the pile builds away from its seed: upward from a rank-1 seed and
		 * downward from a rank-13 seed. Any other seed rank is refused.
		 */
		@Override
		public Cards.Progress check(int c,int o,int d,GameState.GameData done,Cards b) {
			GameState.PileState dr = b.getStack(o);
			if (dr.originY==255) {
				// For example, with a rank-1 seed and originY 255, only a rank-1 card is accepted.
				if (Cards.rankOf(b.getCard(d).cardValue)==Cards.rankOf(dr.seed)) {
					return Cards.PROGRESS_SOME;
				}
			} else {

				if (Cards.rankOf(dr.seed)==1) {
					// The top card is passed first here and d is passed first below, so the same
					// isAscendingRank test checks opposite directions.
					if (b.isAscendingRank(dr.originY, d)) { return Cards.PROGRESS_SOME; }
				} else if (Cards.rankOf(dr.seed)==13) {
					if (b.isAscendingRank(d, dr.originY)) { return Cards.PROGRESS_SOME; }
				}
			}
			return Cards.PROGRESS_CANT;
		}
	}

	/**
	 * Checkers and movers keep no fields, so one shared instance of each serves every rule that
	 * names it; pileFitChecker backs four rules.
	 */
	private static PileFitChecker pileFitChecker = new PileFitChecker();
	
	private static class EmptyBoardChecker extends Cards.Checker {
		/**
		 * Allows the move only when both the deck (pile 0) and target pile o have originY 255.
		 */
		@Override
		public Cards.Progress check(int c,int o,int d,GameState.GameData done,Cards b) {
			GameState.PileState dr = b.getStack(o);
			if (b.getStack(0).originY==255 && dr.originY==255) {
				return Cards.PROGRESS_SOME;
			}
			return Cards.PROGRESS_CANT;
		}
	}

	private static EmptyBoardChecker emptyBoardChecker = new EmptyBoardChecker();

	private static class TableauMover extends Cards.Mover {
		/**
		 * Makes the move, then scans the tableau piles in order and gives each one whose originY
		 * is 255 a single card, taking it from the waste top first and from the deck top when the
		 * waste also reads 255.
		 */
		@Override
		public void doMove(int c,int o,int d,boolean show,GameState.GameData done,Cards b) {
			b.moveCardsToStack(c,d,o,show,true);
			for (int i = TABLEAU_START; i<=TABLEAU_END; i++) {
				if (b.getStack(i).originY==255) {
					int g = b.getStack(WASTE_INDEX).originY;
					int pg = WASTE_INDEX;
					if (g==255) {
						g = b.getStack(DECK_INDEX).originY;
						// When both waste and deck read 255 the method returns at once, so any
						// later tableau piles in the scan are left as they are.
						if (g==255) { return; }
						pg = DECK_INDEX;
					}
					// The card's face-up state selects between moveCard and moveTopCard; the
					// latter gets the same true flag that DealMover passes.
					if (b.getCard(g).faceUp) {
						b.moveCard(pg,g,i,b.getStack(i).originY,show,true);
					} else {
						b.moveTopCard(pg,g,i,b.getStack(i).originY,true,show,true);
					}
					// Tops up the waste from the deck after each refill, so the next pile in the
					// loop again draws from the waste first.
					if(b.getStack(WASTE_INDEX).originY==255) {
						dealMover.doMove(DECK_INDEX, WASTE_INDEX, 0, show, done, b); 
					}
				}
			}
		}
	}
	
	private static TableauMover tableauMover = new TableauMover();

	private static class WasteMover extends Cards.Mover {
		/**
		 * After the move, deals one deck card onto the waste whenever the waste's originY has
		 * become 255.
		 */
		@Override
		public void doMove(int c,int o,int d,boolean show,GameState.GameData done,Cards b) {
			b.moveCardsToStack(c,d,o,show,true);
			if(b.getStack(WASTE_INDEX).originY==255) { dealMover.doMove(DECK_INDEX, WASTE_INDEX, 0, show, done, b); }
		}
	}
	
	private static WasteMover wasteMover = new WasteMover();

	private static class DealMover extends Cards.Mover {
		/**
		 * Moves the top card of pile c onto pile o and does nothing when pile c's originY is 255.
		 * The other movers call it with c as DECK_INDEX and o as WASTE_INDEX, while the deal rule
		 * passes the engine's own arguments.
		 */
		@Override
		public void doMove(int c,int o,int d,boolean show,GameState.GameData done,Cards b) {
			int g = b.getStack(c).originY;
			if (g!=255) { b.moveTopCard(c,g,o,b.getStack(o).originY,true,show,true); }
		}
	}
	
	/**
	 * Declared after the movers that use it, but they reach it only inside doMove, which runs
	 * after class initialisation has assigned it.
	 */
	private static DealMover dealMover = new DealMover();

	private static class CompletionCheck extends GameRules.WinCheck {
		/**
		 * Walks foundations 2 to 9 while f counts from 1 to 8. Piles 2 to 5, whose specs use
		 * ACE_KIND_80, must show rank 13 on top. Piles 6 to 9, which use KING_KIND_80, must show
		 * rank 1. A pile reading 255 means not won.
		 */
		@Override
		public boolean isWon(boolean finish,Cards b) {
			int f = 1;
			for (int i=FOUNDATION_START; i<=FOUNDATION_LAST; i++) {
				int g = b.getStack(i).originY;
				if (g==255) { return false; }
				GameState.Card c = b.getCard(g);
				if (f<=4) {
					if ((Cards.rankOf(c.cardValue))!=13) { return false; }
				} else {
					if ((Cards.rankOf(c.cardValue))!=1) { return false; }
				}
				f++;
			}
			return true;
		}
	}
	
	private static CompletionCheck completionCheck = new CompletionCheck();

	private static class DifficultyPreference extends GameRules.PreferenceSource {
		/**
		 * Feeds the acesAndKingsRedeals option into the Snapshot passed to GameRules.
		 */
		@Override
		public GameSettings.PileLimit getPreference() { return TableView.optionsRegistry.getAcesAndKingsRedeals(); }
	}
	
	private static DifficultyPreference difficultyPreference = new DifficultyPreference(); 
		
	private static class PileSelector extends Cards.Selector {
		/**
		 * Refuses while the deck's originY is not 255; otherwise it sets both the source and the
		 * destination slot to the originX of stack s.
		 */
		@Override
		public boolean select(int s,GameController.Slot source,GameController.Slot dest,Cards b) {
			if (b.getStack(DECK_INDEX).originY!=255) { return false; }
			source.value = dest.value = b.getStack(s).originX;
			return true;
		}
	}
	
	private static PileSelector pileSelector = new PileSelector();
	
	private static class HintChecker extends Cards.Checker {
		/**
		 * Permits its rule, the reset, only while the board reports hints.
		 */
		@Override
		public Cards.Progress check(int c,int o,int d,GameState.GameData done,Cards b) {
			if (b.hasHints()) { return Cards.PROGRESS_SOME; }
			return Cards.PROGRESS_CANT;
		}
	}

	private static HintChecker hintChecker = new HintChecker();

	private static class ResetMover extends Cards.Mover {
		/**
		 * Moves cards one at a time from pile c to pile o. The walk starts at c's originY and
		 * follows each card's row field until card d has gone. Pile c is locked around the walk
		 * through its first card, and the board then advances with nextLevel.
		 */
		@Override
		public void doMove(int c,int o,int d,boolean show,GameState.GameData done,Cards b) {
			int first = b.getStack(c).originY;
			b.lockStack(first, true);
			int g = first;
			// Move cards one by one until card d has been moved
			while (true) {
				// The next card is taken before the move, so the walk does not depend on what
				// moveTopCard does to card g.
				int next = b.getCard(g).row;
				// Passes false where DealMover and TableauMover pass true.
				b.moveTopCard(c,g,o,b.getStack(o).originY,false,show,true);
				// Card d is moved before the loop stops, so if d is the first card only that one
				// card moves.
				if (g==d) { break; }
				g = next;
			}
			// Unlocks through the same first index that was locked, even though that card now lies
			// in pile o.
			b.unlockStack(first, true);
			b.nextLevel();
		}
	}

	private static ResetMover resetMover = new ResetMover();
 	
	// Valid moves
	private static Cards.Rule[] moveRules = {
		new Cards.Rule("stock to pile",new Cards.Range(STOCK_START,STOCK_END),new Cards.Range(STOCK_START,STOCK_END),
			new Cards.Range(FOUNDATION_BASE,FOUNDATION_LAST),Cards.HelpKind.HELPFUL,null,pileFitChecker,null),
		new Cards.Rule("table to pile",new Cards.Range(TABLEAU_START,TABLEAU_END),new Cards.Range(TABLEAU_START,TABLEAU_END),
			new Cards.Range(FOUNDATION_BASE,FOUNDATION_LAST),Cards.HelpKind.AUTO,null,pileFitChecker,tableauMover),
		new Cards.Rule("discard to pile",new Cards.Range(WASTE_INDEX,WASTE_INDEX),new Cards.Range(WASTE_INDEX,WASTE_INDEX),
			new Cards.Range(FOUNDATION_BASE,FOUNDATION_LAST),Cards.HelpKind.AUTO,null,pileFitChecker,wasteMover),
		new Cards.Rule("pile to pile",new Cards.Range(FOUNDATION_BASE,FOUNDATION_LAST),new Cards.Range(FOUNDATION_BASE,FOUNDATION_LAST),
			new Cards.Range(FOUNDATION_BASE,FOUNDATION_LAST),Cards.HelpKind.HELPFUL,null,pileFitChecker,null),
		new Cards.Rule("deal",new Cards.Range(DECK_INDEX,DECK_INDEX),new Cards.Range(DECK_INDEX,DECK_INDEX),
			new Cards.Range(WASTE_INDEX,WASTE_INDEX),Cards.HelpKind.HELPFUL,null,null,dealMover),
		new Cards.Rule("anywhere to table",new Cards.Range(WASTE_INDEX,TABLEAU_END),new Cards.Range(WASTE_INDEX,TABLEAU_END),
			new Cards.Range(TABLEAU_START,TABLEAU_END),Cards.HelpKind.HELPFUL,null,emptyBoardChecker,null),
		new Cards.Rule("reset",new Cards.Range(DECK_INDEX,DECK_INDEX),new Cards.Range(WASTE_INDEX,WASTE_INDEX),
			new Cards.Range(DECK_INDEX,DECK_INDEX),Cards.HelpKind.HELPFUL,pileSelector,hintChecker,resetMover)

	};
	
	/**
	 * Taken from the array length, so the count handed to GameRules stays equal to the number of
	 * rules. In each rule, the third Range is the target named in the rule's label.
	 */
	private static final int ruleCount = moveRules.length;

	/**
	 * The only public member: it bundles the name, the two card bounds, FOUNDATION_BASE, the pile
	 * count, the win check, the specs, the rules, the difficulty levels and the Snapshot tied to
	 * difficultyPreference.
	 */
	public static GameRules rules = new GameRules(R.string.stockName,
			Cards.makeCard(0, 0, 1),
			Cards.makeCard(0, 48, 13), FOUNDATION_BASE,
			STOCK_LIMIT, completionCheck, null, null, null, null, null, null, stackSpecs,
			ruleCount, moveRules, 0, 0, false, R.string.allTableau,
			GameRules.Difficulty.HARD, GameRules.Difficulty.MEDIUM, false, R.string.stockStages,
			new Cards.Snapshot(6,3,0,3,difficultyPreference),  
			GameRules.NO_INTS,GameRules.NO_VARIANT);
	
}
