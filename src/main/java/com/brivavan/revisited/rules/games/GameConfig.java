/*
 * Configures a single-deck matching layout in which pile 0 is the deck and piles 1 to 8 form the
 * tableau. One rule lets a card on a tableau pile be matched against the top card of another
 * tableau pile of the same rank. SameRankMoveRule approves the match, MoveCardsAction sends both
 * cards to pile 0, and TableauClearedCheck ends the game once all eight tableau piles are empty.
 * Everything is built once in the static initializer, which hands the piles, rule and win check to
 * a GameRules instance exposed through settings.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.Cards.Checker;
import com.brivavan.revisited.rules.engine.Cards.DealDirection;
import com.brivavan.revisited.rules.engine.Cards.Mover;
import com.brivavan.revisited.rules.engine.Cards.Progress;
import com.brivavan.revisited.rules.engine.Cards.Range;
import com.brivavan.revisited.rules.engine.Cards.Rule;
import com.brivavan.revisited.rules.engine.Cards.Snapshot;
import com.brivavan.revisited.rules.engine.Cards.StackSpec;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState.Card;
import game.state.GameState.GameData;
import game.state.GameState.PileState;

import static com.brivavan.revisited.rules.engine.Cards.DealDirection.LAST_UP;
import static com.brivavan.revisited.rules.engine.Cards.HelpKind.HELPFUL;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_CANT;
import static com.brivavan.revisited.rules.engine.Cards.PROGRESS_SOME;
import static com.brivavan.revisited.rules.engine.Cards.STACK_KIND_80;
import static com.brivavan.revisited.rules.engine.Cards.STACK_KIND_96;
import static com.brivavan.revisited.rules.engine.Cards.makeCard;
import static com.brivavan.revisited.rules.engine.Cards.rankOf;
import static com.brivavan.revisited.rules.engine.GameRules.Difficulty.EASY;
import static com.brivavan.revisited.rules.engine.GameRules.Difficulty.MEDIUM;
import static com.brivavan.revisited.rules.engine.GameRules.NO_INTS;
import static com.brivavan.revisited.rules.engine.GameRules.NO_VARIANT;
import static game.state.GameState.SpreadMode.ALL;
import static game.state.GameState.SpreadMode.TOP;
import static game.state.GameState.PileType.DECK;
import static game.state.GameState.PileType.TABLEAU;

public class GameConfig {
	private static StackSpec[] piles;
	private static SameRankMoveRule moveRule;
	private static MoveCardsAction moveAction;
	private static TableauClearedCheck winCheck;
	private static Rule[] rules;
	private static final int ruleCount;
	public static GameRules settings;

	/**
	 * FIRST_PILE and SECOND_PILE are indexes into the piles array: index 0 holds the deck, and the
	 * tableau runs from SECOND_PILE for TABLEAU_COUNT piles, that is, indexes 1 to 8.
	 */
	public static final int FIRST_PILE = 0;
	public static final int SECOND_PILE = 1;
	public static final int TABLEAU_COUNT = 8;
	public static final int FOUNDATION_COUNT = 8;
	public static final short DEAL_COUNT = 9;

	static {
		// Array position is the pile index the rules refer to, so the deck spec must stay first
		// and the eight tableau specs must follow it.
		piles = new StackSpec[] {
				/* first pile is the deck */
				new StackSpec(DECK, 2, 2, 2, 2, STACK_KIND_80, TOP, false, false,
						0, DealDirection.UP, FIRST_PILE),
				/* next are the 8 tableau piles */
				new StackSpec(TABLEAU, 3, 0, 3, 0, STACK_KIND_96, ALL, false, false,
						4, LAST_UP, SECOND_PILE),
				new StackSpec(TABLEAU, 4, 1, 4, 1, STACK_KIND_96, ALL, false, false,
						4, LAST_UP, SECOND_PILE),
				new StackSpec(TABLEAU, 4, 3, 4, 3, STACK_KIND_96, ALL, false, false,
						4, LAST_UP, SECOND_PILE),
				new StackSpec(TABLEAU, 3, 4, 3, 4, STACK_KIND_96, ALL, false, false,
						4, LAST_UP, SECOND_PILE),
				new StackSpec(TABLEAU, 1, 4, 1, 4, STACK_KIND_96, ALL, false, false,
						4, LAST_UP, SECOND_PILE),
				new StackSpec(TABLEAU, 0, 3, 0, 3, STACK_KIND_96, ALL, false, false,
						4, LAST_UP, SECOND_PILE),
				new StackSpec(TABLEAU, 0, 1, 0, 1, STACK_KIND_96, ALL, false, false,
						4, LAST_UP, SECOND_PILE),
				new StackSpec(TABLEAU, 1, 0, 1, 0, STACK_KIND_96, ALL, false, false,
						4, LAST_UP, SECOND_PILE) };

		moveRule = new SameRankMoveRule();
		moveAction = new MoveCardsAction();
		winCheck = new TableauClearedCheck();
		// The single rule uses the same range, SECOND_PILE to SECOND_PILE + TABLEAU_COUNT - 1
		// (piles 1 to 8), for all three Range arguments, so every range it checks covers only
		// tableau piles.
		rules = new Rule[] {
				new Rule("match to deck", new Range(SECOND_PILE,
								SECOND_PILE + TABLEAU_COUNT - 1),
						new Range(SECOND_PILE,
								SECOND_PILE + TABLEAU_COUNT - 1), new Range(SECOND_PILE,
								SECOND_PILE + TABLEAU_COUNT - 1), HELPFUL, null,
						moveRule, moveAction) };
		// ruleCount is taken from the array length, so it always equals the number of rules passed
		// to GameRules.
		ruleCount = rules.length;

		// The layout, rules and win check are passed in here, so the static fields above must be
		// assigned before this constructor call, as they are.
		settings = new GameRules(R.string.game_rules_idnum,
				makeCard(0, 0, 7),
				makeCard(0, 48, 14),
				1,
				DEAL_COUNT,
				winCheck, /* win test */
				null,
				null,
				null,
				null,
				null,
				null,
				piles, /* layout */
				ruleCount, rules, 1,
				0,
				true,
				R.string.game_type_Skyjacks,
				MEDIUM,
				EASY,
				false,
				-1,
				Snapshot.EMPTY,
				NO_INTS,
				NO_VARIANT
		);
	}

    /** Allows a card to be matched with a top card of the same rank. */
    private static class SameRankMoveRule extends Checker
        {
        @Override
		public Progress check( int srcIx, int tgtIx, int cardIx,
            GameData data, Cards c )
        {
        PileState tgtPS = c.getStack(tgtIx);

        // A card cannot be matched against its own pile; this also guarantees that MoveCardsAction
        // always works on two different piles.
        if ( srcIx == tgtIx )
            return PROGRESS_CANT;

        int topIx = tgtPS.originY;
        // An empty target pile has no card to match against, so the move is refused.
        if( topIx == 255 )
        	return PROGRESS_CANT;

        Card topCard = c.getCard(topIx);
        Card moveCard = c.getCard(cardIx);
        
        // Only ranks are compared, so a 7 of any suit matches any other 7, while a 7 against an 8
        // is refused.
        if (rankOf(topCard.cardValue) != rankOf(moveCard.cardValue))
        	return PROGRESS_CANT;
 
        return PROGRESS_SOME;
            
        }
        
        }

    /** Sends both matched cards to the first pile. */
    private static class MoveCardsAction extends Mover
        {
        @Override
		public void doMove( int srcIx, int tgtIx, int cardIx, boolean undo,
                GameData data, Cards c )
            {
            PileState tgtPS = c.getStack(tgtIx);
            // The target's top index is captured before either move. Because srcIx and tgtIx
            // differ, as SameRankMoveRule requires, the first move does not disturb the target
            // pile.
            int move = tgtPS.originY;
            // Both cards go to FIRST_PILE, the deck, with the undo flag passed through unchanged.
            c.moveCardsToStack(srcIx, cardIx, FIRST_PILE, undo, true);
            c.moveCardsToStack(tgtIx, move, FIRST_PILE, undo, true);
            
            }
        }


    /** Won once every tableau pile is empty; face-down top cards get turned up. */
    private static class TableauClearedCheck
        extends GameRules.WinCheck
        {
        @Override
		public boolean isWon( boolean animate, Cards c )
            {
            // Starts true and is cleared by any tableau pile whose top is not 255.
            boolean allEmpty = true;
            
            for ( int i = SECOND_PILE; i < SECOND_PILE + TABLEAU_COUNT; ++i )
                {
                int topIx = c.getStack(i).originY;
                if ( topIx != 255 )
                    {
                    allEmpty = false;
                    // Face-down tops are flipped on every call, even when the game is not yet won,
                    // with animate passed through.
                    if ( !c.getCard(topIx).faceUp )
                        c.flipCard(i, topIx, true, animate, true);
                    }
                }

            return allEmpty;
            }
        }
    }
