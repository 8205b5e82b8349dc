/*
 * Defines a solitaire for the shared engine with a deck plus 52 piles in one snaking line, where a
 * pile may be moved onto the pile one or three positions before it when their cards match in suit
 * or rank. After each such move the later occupied piles slide down one index, closing the gap. A
 * deal rule puts the deck's top card on the first empty pile, a redeal callback seeds piles from
 * the deck, and the game is won when the deck and every pile after index 1 are empty.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.Cards.DealDirection;
import com.brivavan.revisited.rules.engine.Cards.HelpKind;
import com.brivavan.revisited.rules.engine.Cards.Progress;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.rules.engine.GameRules.Difficulty;
import game.state.Board;
import game.state.GameState.Card;
import game.state.GameState.GameData;
import game.state.GameState.PileState;
import game.state.GameState.PileType;
import game.state.GameState.SpreadMode;

public class PyramidRules {

  /**
   * PILE_COUNT comes to 53: the deck at 0 and one pile per card at 1-52, so CARD_LAST is also the
   * highest pile index used by the loops below.
   */
  public static final int DECK_INDEX = 0;
  public static final int WASTE_INDEX = DECK_INDEX + 1;
  public static final int CARD_COUNT = 52;
  public static final int CARD_LAST = CARD_COUNT;
  public static final int PILE_COUNT = WASTE_INDEX + CARD_COUNT;

  /**
   * Entry order is pile order and traces a snake: row 0 runs x=2 to 22, pile 11 at (22,1) steps
   * down, row 2 runs back from x=20 to 2, pile 22 at (0,3) steps down again, and so on, so
   * consecutive indices sit next to each other on screen.
   */
  private static final Cards.StackSpec piles[] = new Cards.StackSpec[] {
        deckPile(0, 0),
        tableauPile( 2, 0),
        tableauPile( 4, 0),
        tableauPile( 6, 0),
        tableauPile( 8, 0),
        tableauPile(10, 0),
        tableauPile(12, 0),
        tableauPile(14, 0),
        tableauPile(16, 0),
        tableauPile(18, 0),
        tableauPile(20, 0),
        tableauPile(22, 1),
        tableauPile(20, 2),
        tableauPile(18, 2),
        tableauPile(16, 2),
        tableauPile(14, 2),
        tableauPile(12, 2),
        tableauPile(10, 2),
        tableauPile( 8, 2),
        tableauPile( 6, 2),
        tableauPile( 4, 2),
        tableauPile( 2, 2),
        tableauPile( 0, 3),
        tableauPile( 2, 4),
        tableauPile( 4, 4),
        tableauPile( 6, 4),
        tableauPile( 8, 4),
        tableauPile(10, 4),
        tableauPile(12, 4),
        tableauPile(14, 4),
        tableauPile(16, 4),
        tableauPile(18, 4),
        tableauPile(20, 4),
        tableauPile(22, 5),
        tableauPile(20, 6),
        tableauPile(18, 6),
        tableauPile(16, 6),
        tableauPile(14, 6),
        tableauPile(12, 6),
        tableauPile(10, 6),
        tableauPile( 8, 6),
        tableauPile( 6, 6),
        tableauPile( 4, 6),
        tableauPile( 2, 6),
        tableauPile( 0, 7),
        tableauPile( 2, 8),
        tableauPile( 4, 8),
        tableauPile( 6, 8),
        tableauPile( 8, 8),
        tableauPile(10, 8),
        tableauPile(12, 8),
        tableauPile(14, 8),
        tableauPile(16, 8)
      };

  private static PyramidPairRule pyramidRule = new PyramidPairRule();
  private static CascadeMoveAction tableauAction = new CascadeMoveAction();
  private static DealAvailableRule dealRule = new DealAvailableRule();
  private static FirstEmptyMoveAction dealAction = new FirstEmptyMoveAction();
  private static BoardClearedRule clearedRule = new BoardClearedRule();
  private static RedealAction redealAction = new RedealAction();

  /**
   * The first rule spans piles 1-52 for source and target; the deal rule's Range(0,0) ties it to
   * the deck alone, and its checker and mover work from DECK_INDEX directly.
   */
  private static Cards.Rule moves[] = {
                                         new Cards.Rule("table to table", new Cards.Range(WASTE_INDEX, CARD_LAST), new Cards.Range(WASTE_INDEX, CARD_LAST), new Cards.Range(WASTE_INDEX, CARD_LAST), HelpKind.HELPFUL, null, pyramidRule, tableauAction),
                                         new Cards.Rule("deal", new Cards.Range(DECK_INDEX, DECK_INDEX), new Cards.Range(DECK_INDEX, DECK_INDEX), new Cards.Range(DECK_INDEX, DECK_INDEX), HelpKind.HELPFUL, null, dealRule, dealAction)
                                       };

  private static final int moveCount = moves.length;

  public static GameRules game = new GameRules(R.string.pyramid,
      Cards.makeCard(0, 0, 1),                                  // deck card lo
      Cards.makeCard(0, 48, 13),                                // deck card hi
      1,                                                        // single deck
      PILE_COUNT,                                               // pile count
      clearedRule,                                              // clear the board to win
      redealAction,
      null,                                                     // no movement validator
      null, null, null, null,
      piles,                                                    // piles spec
      moveCount,                                                // move count
      moves,
      0, 0, false,
      2131689522,
      Difficulty.HARD, Difficulty.EASY, false, R.string._stalled,
      Cards.Snapshot.EMPTY,
      GameRules.NO_INTS,
      GameRules.NO_VARIANT);                                    // no variants

  private static Cards.StackSpec deckPile(int x, int y) {
    // The fourth argument is x+11, so a deck at x=0 gets 11.
    return new Cards.StackSpec(PileType.DECK,  x      , y, x + 11, y, Cards.STACK_KIND_80, SpreadMode.TOP, false, false,  0, DealDirection.DOWN,  0);
  }

  private static Cards.StackSpec tableauPile(int x, int y) {
    // Passes 22-x as the alternate x, mirroring the row across its width: x=4 gives 18 and x=22
    // gives 0; the trailing 2 selects the longer StackSpec constructor.
    return new Cards.StackSpec(PileType.TABLEAU, x, y, 22 - x, y, Cards.STACK_KIND_96, SpreadMode.TOP, false, false,  0, DealDirection.UP,  0, 2);
  }

  private static class PyramidPairRule extends Cards.Checker {

    @Override
    public Progress check(int n0, int n1, int c, GameData data, Cards cards) {
      Progress progress = Cards.PROGRESS_CANT;
      PileState pile0 = cards.getStack(n0);
      PileState pile1 = cards.getStack(n1);
      int lo = pile0.originY;
      if (lo == 255 || pile1.originY == 255) return progress;

      int n = n0 - n1;

      if (n != 1 && n != 3) return progress;

      Card card0 = cards.getCard(lo);
      Card card1 = cards.getCard(pile1.originY);
      if ((Cards.suitOf(card0.cardValue) == Cards.suitOf(card1.cardValue))
          || (Cards.rankOf(card0.cardValue) == Cards.rankOf(card1.cardValue))) {
        progress = Cards.PROGRESS_SOME;
      }
      return progress;
    }

  }

  private static class CascadeMoveAction extends Cards.Mover {

    @Override
    public void doMove(int n0, int n1, int c, boolean isDeal, GameData data, Cards cards) {
      PileState pile0 = cards.getStack(n0);
      PileState pile1 = cards.getStack(n1);
      // Moves pile n0's whole originX-to-originY span onto the top of n1; the loop below then
      // fills the gap at n0.
      cards.moveCardRange(n0, pile0.originX, pile0.originY, n1, pile1.originY, isDeal, true);
      // shift every following occupied pile down by one slot
      int n = n0 + 1;
      // The bound test runs first so getStack is never asked for index 53; with n0=5 and piles 6-9
      // occupied, 6 moves to 5, 7 to 6, 8 to 7 and 9 to 8, and the loop stops at the first empty
      // pile or after pile 52.
      if (n > DECK_INDEX + CARD_COUNT || cards.getStack(n).originY == 255) return;
      do {
        pile0 = cards.getStack(n);
        cards.moveCardRange(n, pile0.originX, pile0.originY, n0, 255, isDeal, true);
        ++n;
        ++n0;
      } while (n <= DECK_INDEX + CARD_COUNT && cards.getStack(n).originY != 255);
    }

  }

  private static class DealAvailableRule extends Cards.Checker {

    @Override
    public Progress check(int n, int p, int c, GameData data, Cards cards) {
      // Deals are offered only while the deck's originY is not the 255 empty marker.
      return (cards.getStack(DECK_INDEX).originY != 255)
          ? Cards.PROGRESS_SOME : Cards.PROGRESS_CANT;
    }

  }

  private static class FirstEmptyMoveAction extends Cards.Mover {

    @Override
    public void doMove(int lo, int hi, int c, boolean isDeal, GameData data, Cards cards) {
      // Scans piles 1-52 and puts the deck's top card on the first with originY 255, then returns;
      // if no pile is empty nothing moves.
      for (int n = DECK_INDEX + 1; n <= DECK_INDEX + CARD_COUNT; ++n) {
        if (cards.getStack(n).originY == 255) {
          cards.moveTopCard(DECK_INDEX, cards.getStack(DECK_INDEX).originY, n, cards.getStack(n).originY, true, isDeal, true);
          return;
        }
      }
    }

  }

  private static class BoardClearedRule extends GameRules.WinCheck {

    @Override
    public boolean isWon(boolean isGuaranteed, Cards cards) {
      if (cards.getStack(DECK_INDEX).originY != 255) {
        return false;
      }
      // The loop starts at WASTE_INDEX+1, so pile 1 is never tested: the game counts as won once
      // the deck is empty and cards remain only in pile 1.
      for (int n = WASTE_INDEX + 1; n <= DECK_INDEX + CARD_COUNT; ++n) {
        if (cards.getStack(n).originY != 255) {
          return false;
        }
      }
      return true;
    }

  }

  private static class RedealAction extends GameRules.MoveCallback {

    @Override
    public void onMove(Cards cards, GameData data, Board.ScoreTable ignored) {
      // Always moves one deck card to pile 1; when the accordion deal setting is ALL it then moves
      // one more to each of piles 2-52 in order, 52 calls in all.
      cards.moveTopCard(DECK_INDEX, cards.getStack(DECK_INDEX).originY, WASTE_INDEX, cards.getStack(WASTE_INDEX).originY, false, true, false);
      if (TableView.optionsRegistry.getAccordionCardsToDeal() == GameSettings.CountScope.ALL) {
        for (int n = WASTE_INDEX + 1; n <= DECK_INDEX + CARD_COUNT; ++n) {
          cards.moveTopCard(DECK_INDEX, cards.getStack(DECK_INDEX).originY, n, cards.getStack(n).originY, false, true, false);
        }
      }
    }

  }

}
