package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.GameController;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState;

/**
* Pile layout and rule definitions shared by several games.
*/
public abstract class CommonGameRules {
  
  // Constants for array indexing
  public static final int ZERO_INDEX = 0;
  public static final int ONE_INDEX = 1;
  public static final int TWO_INDEX = 2;
  public static final int FOUR_INDEX = 4;
  public static final int FIVE_INDEX = 5;
  public static final int SIX_INDEX = 6;
  public static final int SEVEN_INDEX = 7;
  public static final int TWELVE_INDEX = 12;

  // rank of a king
  public static final short THIRTEEN_RANK = 13;

  // STACK LAYOUT
  protected static Cards.StackSpec[] layouts = {
    new Cards.StackSpec(GameState.PileType.DECK, SIX_INDEX, ZERO_INDEX, ZERO_INDEX, ZERO_INDEX,
                        Cards.STACK_KIND_80, GameState.SpreadMode.TOP_COUNT, false, false, ZERO_INDEX, Cards.DealDirection.DOWN, ZERO_INDEX),    // deck pile
    new Cards.StackSpec(GameState.PileType.WASTE, FIVE_INDEX, ZERO_INDEX, ONE_INDEX, ZERO_INDEX,
                        Cards.STACK_KIND_80, GameState.SpreadMode.TOP, false, false, ZERO_INDEX, Cards.DealDirection.DOWN, ZERO_INDEX),   // waste pile
    new Cards.StackSpec(GameState.PileType.FOUNDATION, ZERO_INDEX, ZERO_INDEX, 3, ZERO_INDEX,
                        Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false, ZERO_INDEX, Cards.DealDirection.DOWN, ZERO_INDEX),      // foundation 1
    new Cards.StackSpec(GameState.PileType.FOUNDATION, ONE_INDEX, ZERO_INDEX, FOUR_INDEX, ZERO_INDEX,
                        Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false, ZERO_INDEX, Cards.DealDirection.DOWN, ZERO_INDEX),      // foundation 2
    new Cards.StackSpec(GameState.PileType.FOUNDATION, TWO_INDEX, ZERO_INDEX, FIVE_INDEX, ZERO_INDEX,
                        Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false, ZERO_INDEX, Cards.DealDirection.DOWN, ZERO_INDEX),      // foundation 3
    new Cards.StackSpec(GameState.PileType.FOUNDATION, 3, ZERO_INDEX, SIX_INDEX, ZERO_INDEX,
                        Cards.ACE_KIND_80, GameState.SpreadMode.TOP, false, false, ZERO_INDEX, Cards.DealDirection.DOWN, ZERO_INDEX),      // foundation 4
    new Cards.StackSpec(GameState.PileType.TABLEAU, ZERO_INDEX, ONE_INDEX, ZERO_INDEX, ONE_INDEX,
                        Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, false, ONE_INDEX, Cards.DealDirection.LAST_UP, ONE_INDEX),    // tableau 1
    new Cards.StackSpec(GameState.PileType.TABLEAU, ONE_INDEX, ONE_INDEX, ONE_INDEX, ONE_INDEX,
                        Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, false, TWO_INDEX, Cards.DealDirection.LAST_UP, ONE_INDEX),    // tableau 2
    new Cards.StackSpec(GameState.PileType.TABLEAU, TWO_INDEX, ONE_INDEX, TWO_INDEX, ONE_INDEX,
                        Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, false, 3, Cards.DealDirection.LAST_UP, ONE_INDEX),    // tableau 3
    new Cards.StackSpec(GameState.PileType.TABLEAU, 3, ONE_INDEX, 3, ONE_INDEX,
                        Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, false, FOUR_INDEX, Cards.DealDirection.LAST_UP, ONE_INDEX),    // tableau 4
    new Cards.StackSpec(GameState.PileType.TABLEAU, FOUR_INDEX, ONE_INDEX, FOUR_INDEX, ONE_INDEX,
                        Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, false, FIVE_INDEX, Cards.DealDirection.LAST_UP, ONE_INDEX),    // tableau 5
    new Cards.StackSpec(GameState.PileType.TABLEAU, FIVE_INDEX, ONE_INDEX, FIVE_INDEX, ONE_INDEX,
                        Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, false, SIX_INDEX, Cards.DealDirection.LAST_UP, ONE_INDEX),    // tableau 6
    new Cards.StackSpec(GameState.PileType.TABLEAU, SIX_INDEX, ONE_INDEX, SIX_INDEX, ONE_INDEX, 
                        Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, false, SEVEN_INDEX, Cards.DealDirection.LAST_UP, ONE_INDEX),  // tableau 7
  };


  /**
  * Selector that puts the stack's flags value into both slots,
  * but only while the deck pile is empty.
  */
  protected static class FoundationAcceptRule extends Cards.Selector {
    
    public FoundationAcceptRule() {
    }
    
    /**
     * Returns false unless stack 0 (the deck pile in layouts) shows 255, the empty-stack value;
     * only then are both slots filled with the flags of the stack at index.
     */
    public boolean select(int index, GameController.Slot start, GameController.Slot res, Cards g) {
      // Only while the deck pile is empty
      if (g.getStack(0).originY != 255) {
        return false;
      }
      a:
      start.value = res.value = g.getStack(index).originX;
      return true;
    }
  }
  
  
  /**
  * Mover that moves the cards of the source stack, from its top card down to
  * the given card, onto the target stack, keeping the top card locked meanwhile.
  */
  protected static class RunMove extends Cards.Mover {
    @Override
    public void doMove(int source, int target, int cardPos, boolean useSource, GameState.GameData gs, 
                       Cards g) {
      // Lock the source's top card while the run is moved
      int sourceTop = g.getStack(source).originY;
      // The lock and the unlock both use the card index read here, so the same card is released
      // even though it has moved to the target by then.
      g.lockStack(sourceTop, true);
      
      int posLastAbove;
      // Move the cards from the source's top down to (and including) the given card to the target stack
      int curCard = sourceTop;
      while (true) {
        // Read before the card is moved, so that the walk continues down the source rather than
        // the target.
        posLastAbove = g.getCard(curCard).row;
        // Each card is placed on the target's current top card, so the source's top card, moved
        // first, ends up lowest in the moved group.
        g.moveTopCard(source, curCard, target, g.getStack(target).originY, false, useSource,
                          true);
        // cardPos must lie in the source stack at or below its top card; the loop stops only on
        // reaching it.
        if (curCard == cardPos) {
          break;
        }
        curCard = posLastAbove;
      }
      // Unlock the top card and advance the level
      g.unlockStack(sourceTop, true);
      // Called only after the unlock, so the whole run counts as one step.
      g.nextLevel();
    }
  }


  /**
  * Mover that moves the cards of the source stack, from its top card down to
  * the given card, onto the target stack face up.
  * When undo is enabled, the given card is locked meanwhile.
  */
  protected static class ConditionalRunMove extends Cards.Mover {
    @Override
    public void doMove(int source, int target, int cardPos, boolean useSource, GameState.GameData gs, 
                       Cards g) {
      // Read once so the lock and the unlock always pair up, even if the setting changes during
      // the move.
      boolean undoRun = TableView.settings.isStackLockEnabled();
      // Lock the last card of the run while the run is moved
      if (undoRun) {
        g.lockStack(cardPos, true);
      }
      
      int curCard = g.getStack(source).originY;
      while (true) {
        int posLastAbove = g.getCard(curCard).row;
        // Move the card to the target pile
        g.moveTopCard(source, curCard, target, g.getStack(target).originY, true, useSource, true);
        if (curCard == cardPos) {
          break;
        }
        curCard = posLastAbove;
      }
      
      // Unlock the last card of the run
      if (undoRun) {
        g.unlockStack(cardPos, true);
      }
    }
  }
  
  
  /**
  * Selector that puts the stack's top card into the first slot and the
  * bottom of its ascending run into the second slot.
  */
  protected static class SingleCardTargetRule extends Cards.Selector {
    public boolean select(int index, GameController.Slot start, GameController.Slot res, Cards g) {
      // The top card of the stack
      start.value = g.getStack(index).originY;
      // The bottom card of the ascending run ending at that card
      res.value = g.findBottomAscending(start.value);
      return true;
    }
  }
  
  
  /**
  * Checker that accepts a face-up card on an empty stack when it is an ace,
  * or on a card it builds on.
  */
  protected static class TableauDropCheck extends Cards.Checker {
    /**
     * The stack at srcIndex provides the card being built on, and pos is the card being dropped;
     * index is not read.
     */
    public Cards.Progress check(int index, int srcIndex, int pos, GameState.GameData gs, Cards g) {
      GameState.PileState src = g.getStack(srcIndex);
      // Disallow face-down cards
      if (!g.getCard(pos).faceUp) {
        return Cards.PROGRESS_CANT;
      }

      Cards.Progress res;
      int targetCard = src.originY;
      int cardTo = pos;
      // Empty stacks only take aces
      if (targetCard == 255) {
        if (Cards.rankOf(g.getCard(cardTo).cardValue) == 1) {
          res = Cards.PROGRESS_SOME;
        }
        else {
          res = Cards.PROGRESS_CANT;
        }
      }
      // Otherwise the card must build on the target card
      else {
        // The target's top card is passed first and the dropped card second.
        if (g.isSuitedAscending(targetCard, cardTo)) {
          res = Cards.PROGRESS_SOME;
        }
        else {
          res = Cards.PROGRESS_CANT;
        }
      }
      return res;
    }
  }
  
  
  /**
  * Turns up the face-down top cards of the tableau piles, then reports a win
  * when every foundation ends with a king.
  */
  protected static class KingsCompleteCheck extends GameRules.WinCheck {
    
    public KingsCompleteCheck() { 
    }
    
    /**
     * Flips cards even when the result is false, so each call can change the table.
     */
    public boolean isWon(boolean useAlt, Cards g) {
      // Stacks 6 to 12 are the seven tableau piles in layouts.
      for (int i = SIX_INDEX; i <= TWELVE_INDEX; i++) {
        // Turn up a face-down top card
        int pos = g.getStack(i).originY;
        if (pos != 255 && !g.getCard(pos).faceUp) {
          g.flipCard(i, pos, true, useAlt, true);
        }
      }
      // Check foundations for result
      for (int i = TWO_INDEX; i <= FIVE_INDEX; i++) {
        int pos = g.getStack(i).originY;
        // An empty foundation means the game is not won.
        if (pos == 255) {
          return false;
        }
        int rank = Cards.rankOf(g.getCard(pos).cardValue);
        // Each foundation is judged only by its top card, which must be a king (rank 13).
        if (rank != THIRTEEN_RANK) {
          return false;
        }
      }
      return true;
    }
  }

}
