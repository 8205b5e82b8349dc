/*
 * Defines one game as a GameRules value built from a 39-entry pile layout, a deal action, a win
 * check and two move rules. At deal time WasteSweepRule shuffles pile 0 and walks its cards along
 * each card's column link, moving every card of rank 8, 9 or 10 onto pile 2. The first rule covers
 * tableau piles 3 to 38: ColumnMoveRule checks the move and MoveTransfer swaps the top cards. The
 * second rule works on pile 0, with LinkPairRule as linker and SequenceMoveRule moving a run of
 * cards.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.GameController;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.Board;
import game.state.GameState;

public class StockWasteGame {
  /**
   * Indexes into pileLayout: 0 holds the deck spec, 1 the waste spec, 2 the stock spec and 3 to 38
   * the tableau; the loops and ranges below start the tableau at 3.
   */
  public static final int STOCK_PILE = 0;
  public static final int WASTE_PILE = 1;
  public static final int FOUNDATION_FIRST = 2;
  public static final int FOUNDATION_LAST = 3;
  public static final int TABLEAU_FIRST = 36;
  public static final int TABLEAU_LAST = 38;
  public static final int DECK_PILE = 39;

  /**
   * The stock, deck and waste factories mirror the column to 8 - column in the second position
   * pair, while tableauPile repeats the column; for example, deckPile(8, 0) gets 0 and
   * wastePile(7, 0) gets 1.
   */
  protected static Cards.StackSpec stockPile(int column, int row) {
    return new Cards.StackSpec(GameState.PileType.STOCK, column, row, 8 - column, row, Cards.STACK_KIND_80, GameState.SpreadMode.NONE, false, false, 0, Cards.DealDirection.UP, 0);
  }

  protected static Cards.StackSpec deckPile(int column, int row) {
    return new Cards.StackSpec(GameState.PileType.DECK, column, row, 8 - column, row, Cards.STACK_KIND_80, GameState.SpreadMode.TOP_COUNT, false, false, 0, Cards.DealDirection.DOWN, 0);
  }

  private static Cards.StackSpec tableauPile(int column, int row) {
    return new Cards.StackSpec(GameState.PileType.TABLEAU, column, row, column, row, Cards.STACK_KIND_96, GameState.SpreadMode.TOP, false, false, 1, Cards.DealDirection.DOWN, 0);
  }

  protected static Cards.StackSpec wastePile(int column, int row) {
    return new Cards.StackSpec(GameState.PileType.WASTE, column, row, 8 - column, row, Cards.STACK_KIND_80, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.UP, 0);
  }

  /**
   * Tableau entries run row by row, nine per row, so tableauPile(column, row) sits at index 3 + 9
   * * (row - 1) + column; for example, tableauPile(4, 2) is pile 16.
   */
  private static Cards.StackSpec[] pileLayout = new Cards.StackSpec[] {
      deckPile(8, 0),
      wastePile(7, 0),
      stockPile(6, 0),
      tableauPile(0, 1), tableauPile(1, 1), tableauPile(2, 1), tableauPile(3, 1), tableauPile(4, 1), tableauPile(5, 1), tableauPile(6, 1), tableauPile(7, 1), tableauPile(8, 1),
      tableauPile(0, 2), tableauPile(1, 2), tableauPile(2, 2), tableauPile(3, 2), tableauPile(4, 2), tableauPile(5, 2), tableauPile(6, 2), tableauPile(7, 2), tableauPile(8, 2),
      tableauPile(0, 3), tableauPile(1, 3), tableauPile(2, 3), tableauPile(3, 3), tableauPile(4, 3), tableauPile(5, 3), tableauPile(6, 3), tableauPile(7, 3), tableauPile(8, 3),
      tableauPile(0, 4), tableauPile(1, 4), tableauPile(2, 4), tableauPile(3, 4), tableauPile(4, 4), tableauPile(5, 4), tableauPile(6, 4), tableauPile(7, 4), tableauPile(8, 4)
  };

  /**
   * Accepts a move only when the target has a top card other than 255, that card's rank is not 13
   * and equals tableauColumn(nFrom), and every face-up tableau top shares the target's suit inside
   * nFrom's row and differs from it elsewhere.
   */
  private static class ColumnMoveRule extends Cards.Checker {
    @Override
    public Cards.Progress check(int nFrom, int nTo, int nCount, GameState.GameData roundState, Cards game) {
      GameState.PileState pileFrom = game.getStack(nFrom);
      GameState.PileState pileTo = game.getStack(nTo);

      int nTopCardIdx = pileTo.originY;
      if (nTopCardIdx == 255) {
        return Cards.PROGRESS_CANT;
      }
      GameState.Card topCard = game.getCard(nTopCardIdx);
      // nSuit holds the value from rankOf, so this step refuses a target top of rank 13.
      int nSuit = Cards.rankOf(topCard.cardValue);
      if (nSuit == 13) {
        return Cards.PROGRESS_CANT;
      }

      int nColumn = tableauColumn(nFrom);
      if (Cards.rankOf(topCard.cardValue) != nColumn) {
        return Cards.PROGRESS_CANT;
      }

      // the nine tableau piles of the row that holds nFrom
      int nFirstInColumn = nFrom - (nFrom - 3) % 9;
      // For nFrom 17, (17 - 3) % 9 is 5, so the row spans piles 12 to 20.
      int nLastInColumn = nFirstInColumn + 8;
      int nColorPos = Cards.suitOf(topCard.cardValue);
      for (int i = 3; i <= TABLEAU_LAST; i++) {
        int nCard = game.getStack(i).originY;
        topCard = game.getCard(nCard);
        if (topCard.faceUp) {
          if (i >= nFirstInColumn && i <= nLastInColumn) {
            if (Cards.suitOf(topCard.cardValue) != nColorPos) {
              return Cards.PROGRESS_CANT;
            }
          } else {
            if (Cards.suitOf(topCard.cardValue) == nColorPos) {
              return Cards.PROGRESS_CANT;
            }
          }
        }
      }
      return Cards.PROGRESS_SOME;
    }

  }

  /**
   * Won once the top card of every tableau pile is face up.
   */
  private static class AllFaceUpCheck extends GameRules.WinCheck {
    @Override
    public boolean isWon(boolean bCheck, Cards game) {
      GameState.PileState tb;
      for (int i = 3; i <= TABLEAU_LAST; i++) {
        tb = game.getStack(i);
        if (!game.getCard(tb.originY).faceUp)
          return false;
      }
      return true;
    }
  }

  /**
   * Shuffles pile 0, then walks its cards from originX, following each card's column field until
   * it reaches 0xff.
   */
  private static class WasteSweepRule extends GameRules.DealAction {
    @Override
    public void deal(Cards game, GameState.GameData roundState, Board.ScoreTable score) {

      game.shuffleStack(0, false);
      int nPos = game.getStack(0).originX;

      while (nPos != 0xff) {
        GameState.Card card = game.getCard(nPos);
        // The next link is read before the card may be moved, so the walk still follows pile 0's
        // chain after a move.
        int nNextPos = card.column;
        int nRank = Cards.rankOf(card.cardValue);
        // A card of rank 9 goes onto pile 2 under that pile's current top; a card of rank 7 or 11
        // stays in pile 0.
        if (nRank == 8 || nRank == 9 || nRank == 10) {
          int nLastWaste = game.getStack(FOUNDATION_FIRST + 0).originY;
          game.moveCard(0, nPos, FOUNDATION_FIRST + 0, nLastWaste, false, false);
        }
        nPos = nNextPos;
      }
    }
  }

  /**
   * Swaps two tops: the card atop nTo goes onto nFrom first, then the card at nFrom's originX goes
   * onto nTo; nCount is not read.
   */
  private static class MoveTransfer extends Cards.Mover {
    @Override
    public void doMove(int nFrom, int nTo, int nCount, boolean bFaceUp,
        GameState.GameData roundState, Cards game) {

      GameState.PileState pileFrom = game.getStack(nFrom);
      GameState.PileState pileTo = game.getStack(nTo);
      game.moveCard(nTo, pileTo.originY, nFrom, pileFrom.originY, bFaceUp, true);
      game.moveTopCard(nFrom, pileFrom.originX, nTo, pileTo.originY, true,
          bFaceUp, true);
    }
  }

  /**
   * Points both slots at the top card of pile nIndex and always accepts.
   */
  private static class LinkPairRule extends Cards.Selector {
    @Override
    public boolean select(int nIndex, GameController.Slot slotRef,
        GameController.Slot slotCur, Cards game) {

      slotCur.value = slotRef.value = game.getStack(nIndex).originY;
      return true;
    }
  }

  /**
   * Moves cards one at a time from nFrom onto nTo's current top, following each card's row field,
   * and stops after moving the card at position nCount; here nCount is a card position, not a
   * count.
   */
  private static class SequenceMoveRule extends Cards.Mover {
    @Override
    public void doMove(int nFrom, int nTo, int nCount, boolean bFaceUp,
        GameState.GameData roundState, Cards game) {

      int nCurr = game.getStack(nFrom).originY;
      while (true) {
        GameState.Card card = game.getCard(nCurr);
        // The row link is saved before moveTopCard, so the walk continues from the moved card's
        // old neighbour.
        int nNext = card.row;
        game.moveTopCard(nFrom, nCurr, nTo, game.getStack(nTo).originY, true,
            bFaceUp, true);
        if (nCurr == nCount)
          break;
        nCurr = nNext;
      }
    }
  }

  private static MoveTransfer moveTransfer = new MoveTransfer();
  private static SequenceMoveRule sequenceMove = new SequenceMoveRule();
  private static LinkPairRule linkPairRule = new LinkPairRule();
  private static ColumnMoveRule columnMove = new ColumnMoveRule();
  private static WasteSweepRule wasteSweep = new WasteSweepRule();
  private static AllFaceUpCheck isWon = new AllFaceUpCheck();

  /**
   * Each Rule takes a name, two pile ranges, a third range limited to pile 1, a help kind, and
   * then its linker, checker and mover.
   */
  private static Cards.Rule[] rounds = new Cards.Rule[] {
      new Cards.Rule(
          "swap waste and tableau",
          new Cards.Range(3, TABLEAU_LAST), // tableau
          new Cards.Range(3, TABLEAU_LAST), // tableau
          new Cards.Range(WASTE_PILE, WASTE_PILE), // waste only
          Cards.HelpKind.HELPFUL,
          null, // linker
          columnMove, // checkers
          moveTransfer), // movers
      new Cards.Rule(
          "deal",
          new Cards.Range(0, 0),
          new Cards.Range(0, 0),
          new Cards.Range(WASTE_PILE, WASTE_PILE), // waste only
          Cards.HelpKind.HELPFUL, // help
          linkPairRule, // linker
          null, // checkers
          sequenceMove) // movers
  };

  /**
   * roundCount comes from rounds.length, so adding a rule to rounds also changes the count passed
   * to GameRules.
   */
  private static final int roundCount = rounds.length;
  public static GameRules gameDefinition = new GameRules(
      2131689673,
      Cards.makeCard(0, 0, 1),
      Cards.makeCard(0, 48, 13),
      1,
      DECK_PILE,
      isWon,
      null,
      null,
      wasteSweep,
      null,
      null,
      null,
      pileLayout,
      roundCount, rounds,
      0, 0,
      true,
      2131689578, GameRules.Difficulty.EASY, GameRules.Difficulty.EASY,
      false, -1, Cards.Snapshot.EMPTY, GameRules.NO_INTS, GameRules.NO_VARIANT);

  /**
   * Maps a tableau pile to its place in its row, 1 to 9, then raises 8 and 9 by three. For
   * example, pile 10 gives (7 % 9) + 1 = 8, which becomes 11, and pile 38 gives (35 % 9) + 1 = 9,
   * which becomes 12.
   */
  private static int tableauColumn(int nFrom) {
    int nColumn = (nFrom - 3) % 9 + 1;
    // ranks 8 to 10 are taken out by the deal, so the last two columns take 11 and 12
    if (nColumn > 7)
      nColumn += 3;
    return nColumn;
  }
}
