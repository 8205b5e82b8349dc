/*
 * Shared static rules for a layout with eight foundations. The piles array builds its pile specs
 * from the private factories, and the index constants name positions in that array. canMoveToPile
 * and checkPileMove test a card against a foundation's seed rank and suited-ascending order.
 * autoMoveToFoundations uses canMoveToPile while it cycles cards from pile 0 through the tableau
 * piles. dealStockRound gathers the tableau tops back onto pile 0, reshuffles it and redeals
 * through autoMoveToFoundations. The nested checker, validator and win-check classes plug these
 * tests into the engine's rule types.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class FoundationGameBase {
  /**
   * Indexes into piles: 0 is the deck spec, 1 to 4 the ascending foundations, 5 to 8 the
   * descending ones, 9 to 20 the tableau, and 21 the stock spec.
   */
  protected static final int FOUNDATION_PILE = 0;
  protected static final int STOCK_PILE = 1;
  protected static final int FOUNDATION_COUNT = 8;
  protected static final int FOUNDATION_TOP = 8;
  protected static final int TABLEAU_FIRST = 9;
  protected static final int TABLEAU_SECOND = 12;
  protected static final int TABLEAU_THIRD = 20;
  protected static final int WASTE_PILE = 21;
  protected static final int DECK_PILE = 22;

  /**
   * Each factory passes its row and column as both position pairs and differs only in pile type,
   * seed constant, spread mode and deal direction.
   */
  private static Cards.StackSpec newAscendingFoundation(int nRow, int nColumn) {
    return new Cards.StackSpec(GameState.PileType.FOUNDATION, nRow, nColumn, nRow, nColumn, Cards.ACE_KIND_80,
        GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.UP, 0, 2);
  }

  private static Cards.StackSpec newStockPile(int nRow, int nColumn) {
    return new Cards.StackSpec(GameState.PileType.STOCK, nRow, nColumn, nRow, nColumn, Cards.STACK_KIND_112,
        GameState.SpreadMode.NONE, false, false, 0, Cards.DealDirection.DOWN, 0, 2);
  }

  private static Cards.StackSpec newDescendingFoundation(int nRow, int nColumn) {
    return new Cards.StackSpec(GameState.PileType.FOUNDATION, nRow, nColumn, nRow, nColumn, Cards.KING_KIND_80,
        GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.UP, 0, 2);
  }

  private static Cards.StackSpec newDeckPile(int nRow, int nColumn) {
    return new Cards.StackSpec(GameState.PileType.DECK, nRow, nColumn, nRow, nColumn, Cards.STACK_KIND_96,
        GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.DOWN, 0, 2);
  }

  private static Cards.StackSpec newTableauPile(int nRow, int nColumn) {
    return new Cards.StackSpec(GameState.PileType.TABLEAU, nRow, nColumn, nRow, nColumn, Cards.STACK_KIND_96,
        GameState.SpreadMode.PACK, false, false, 0, Cards.DealDirection.UP, 0, 2);
  }

  /**
   * Decides whether the card at nPosFrom may go onto pile nToIdx. If the pile's originY is 255,
   * the card must match the rank of the pile's seed and must not equal the card that any
   * foundation 1 to 8 names by originX. Otherwise, a seed of rank 1 needs isSuitedAscending(pile
   * card, new card), a seed of rank 13 needs the reverse order, and any other seed refuses.
   */
  private static boolean canMoveToPile(int nPosFrom, int nToIdx, Cards cards) {
    GameState.PileState pile = cards.getStack(nToIdx);
    GameState.Card from = cards.getCard(nPosFrom);
    int nRank = Cards.rankOf(from.cardValue);
    int nSuit = Cards.suitOf(from.cardValue);
    if (pile.originY == 255) {
      if (nRank != Cards.rankOf(pile.seed)) {
        return false;
      }
      // refuse a card whose twin already starts another foundation
      for (int i = 1; i <= FOUNDATION_TOP; i++) {
        int nTop = cards.getStack(i).originX;
        if (nTop != 255) {
          int nTopValue = cards.getCard(nTop).cardValue;
          if (nSuit == Cards.suitOf(nTopValue) &&
              nRank == Cards.rankOf(nTopValue)) {
            return false;
          }
        }
      }
      return true;
    } else if (Cards.rankOf(pile.seed) == 1) {
      if (cards.isSuitedAscending(pile.originY, nPosFrom)) {
        return true;
      }
    } else if (Cards.rankOf(pile.seed) == 13) {
      if (cards.isSuitedAscending(nPosFrom, pile.originY)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns PROGRESS_SOME when the card at nToPos passes the same seed-rank tests as
   * canMoveToPile, without the duplicate scan, and returns PROGRESS_CANT otherwise.
   */
  protected static Cards.Progress checkPileMove(int nFrom, int nToIdx, int nToPos,
                                                Cards cards, boolean bAllowEmptyTableau) {
    // Unless bAllowEmptyTableau is set, a move from any foundation, index 1 to 8, is refused
    // before the target pile is read.
    if (!bAllowEmptyTableau) {
      if (nFrom >= 1 && nFrom <= FOUNDATION_TOP) {
        return Cards.PROGRESS_CANT;
      }
    }
    GameState.PileState pile = cards.getStack(nToIdx);
    if (pile.originY == 255){
      if (Cards.rankOf(cards.getCard(nToPos).cardValue) == Cards.rankOf(pile.seed)) {
        return Cards.PROGRESS_SOME;
      }
    } else if (Cards.rankOf(pile.seed) == 1) {
      if (cards.isSuitedAscending(pile.originY, nToPos)) {
        return Cards.PROGRESS_SOME;
      }
    } else if (Cards.rankOf(pile.seed) == 13) {
      if (cards.isSuitedAscending(nToPos, pile.originY)) {
        return Cards.PROGRESS_SOME;
      }
    }
    return Cards.PROGRESS_CANT;
  }

  /**
   * readShort sign-extends two bytes into an int, so a value above 32767 written by
   * writeShortValue comes back negative; for example, 40000 is read as -25536.
   */
  public static int readShortValue(ObjectInputStream in) throws IOException {
    return in.readShort();
  }

  /**
   * Only the low 16 bits of nVal are written.
   */
  public static void writeShortValue(ObjectOutputStream out, int nVal) throws IOException {
    out.writeShort(nVal);
  }

  /**
   * Keeps dealing from pile 0 onto a rotating tableau pile, then offers each dealt card to
   * foundations 1 to 8 in order and plays it on the first that canMoveToPile accepts.
   */
  private static void autoMoveToFoundations(Cards cards,
                                             int nStopPos, boolean bUseEmptyTableau ) {
    GameState.PileState wasted = cards.getStack(FOUNDATION_PILE);
    int nPos = wasted.originY;
    int nToIdx = TABLEAU_FIRST;
    // nPos is reread from pile 0 at the end of each pass, so the loop ends once pile 0's top is
    // 255 or equals nStopPos.
    while (nPos != 255 && nPos != nStopPos) {
       int nTop = cards.getStack(nToIdx).originY;
       cards.moveTopCard(FOUNDATION_PILE, nPos, nToIdx, nTop, false, true, false );
       boolean bPlayed = false;
       for ( int i = FOUNDATION_PILE + 1; i <= FOUNDATION_TOP; i++) {
         GameState.PileState pile = cards.getStack(i);
         // The card now sits on pile nToIdx, so a match moves it from there rather than from pile
         // 0.
         if (canMoveToPile(nPos, i, cards)) {
           cards.moveCard(nToIdx, nPos, i, pile.originY, true, false);
           bPlayed = true;
           break;
         }
       }
       // a played card leaves its tableau pile free for the next one
       if (!bPlayed || !bUseEmptyTableau) {
         nToIdx++;
         if (nToIdx > TABLEAU_THIRD) {
           nToIdx = TABLEAU_FIRST;
         }
       }
       nPos = wasted.originY;
    }
  }

  /**
   * Public entry that runs autoMoveToFoundations with the caller's stop position and tableau
   * setting.
   */
  public static void autoFinish(Cards cards, int nStopPos, boolean bUseEmptyTableau) {
    autoMoveToFoundations(cards, nStopPos, bUseEmptyTableau);
  }


  /**
   * Returns every tableau card to pile 0 and then sets the card at nStopPos aside on pile 21. The
   * shuffle of pile 0 therefore cannot move that card, and it is put back before
   * autoMoveToFoundations redeals up to it. nextLevel runs last, after the redeal.
   */
  public static void dealStockRound(boolean bMinimumImproves, Cards cards,
                                    int nStopPos, boolean bUseEmptyTableau) {
    // Each pass takes only one card from each tableau pile, so passes repeat until a pass finds
    // every tableau pile's originY at 255.
    while (true) {
      boolean didDeal = false;
      for (int i = TABLEAU_FIRST; i <= TABLEAU_THIRD; i++) {
        int top = cards.getStack(i).originY;
        if (top != 255) {
          didDeal = true;
          int nStock = cards.getStack(FOUNDATION_PILE).originY;
          cards.moveTopCard(i, top, FOUNDATION_PILE, nStock, false, bMinimumImproves, true );
        }
      }
      if (!didDeal) {
        break;
      }
    }
    cards.moveCard(FOUNDATION_PILE, nStopPos, WASTE_PILE, cards.getStack(WASTE_PILE).originY, false, true);
    cards.shuffleStack(FOUNDATION_PILE,true);
    cards.moveCard(WASTE_PILE, nStopPos, FOUNDATION_PILE, 255, false, true);
    autoMoveToFoundations(cards, nStopPos, bUseEmptyTableau);
    cards.nextLevel();
  }

  /**
   * Shuffles pile 0 before adding the new card, so the shuffle does not mix in the new card. The
   * card is added to gameState face down, pushed onto pile 0, and its position is returned.
   */
  public static int dealCard(Cards cards, GameState.GameData gameState) {
    cards.shuffleStack(FOUNDATION_PILE, false);
    int nPos = cards.addCard(Cards.makeCard(0, 32, 13),
        gameState);
    cards.getCard(nPos).faceUp = false;
    cards.pushCard(nPos,FOUNDATION_PILE,gameState);
    return nPos;
  }

  /**
   * Any move onto a pile whose originY is 255 gives PROGRESS_SOME. Otherwise, the card at position
   * nCount must be suited-ascending with the pile's card in either order to give PROGRESS_BETTER,
   * or the move is PROGRESS_CANT.
   */
  protected static class FoundationMoveRule extends Cards.Checker {
    @Override
    public Cards.Progress check(int nFrom, int nTo, int nCount,
                                GameState.GameData gameState,Cards cards) {
      GameState.PileState pile = cards.getStack(nTo);
      int nTopPos = pile.originY;
      if (nTopPos == 255) {
        return Cards.PROGRESS_SOME;
      }
      if (!cards.isSuitedAscending(nCount,nTopPos) &&
          !cards.isSuitedAscending(pile.originY,nCount)) {
        return Cards.PROGRESS_CANT;
      }
      return Cards.PROGRESS_BETTER;
    }
  }

  /**
   * Holds only when isSuitedAscending is true from nFrom to nTo, in that order.
   */
  protected static class AdjacentCardRule extends GameRules.MoveValidator {
    @Override
    public boolean isValid(int nFrom, int nTo, Cards cards) {
      return cards.isSuitedAscending(nFrom, nTo);
    }
  }

  /**
   * Ignores its arguments and returns PROGRESS_SOME exactly when cards.hasHints() is true.
   */
  protected static class OpenCardRule extends Cards.Checker {
    @Override
    public Cards.Progress check(int nFrom, int nTo, int nCount, GameState.GameData gameState,
                                Cards cards) {
      if (cards.hasHints()) {
        return Cards.PROGRESS_SOME;
      }
      return Cards.PROGRESS_CANT;
    }
  }

  /**
   * Won when each tableau pile 9 to 20 has originY 255; bDidPlay is not consulted.
   */
  protected static class EmptyTableauCheck extends GameRules.WinCheck {
    @Override
    public boolean isWon(boolean bDidPlay, Cards cards) {
      for (int i = TABLEAU_FIRST; i <= TABLEAU_THIRD; i++) {
        if (cards.getStack(i).originY != 255)
          return false;
      }
      return true;
    }
  }

  /**
   * Each entry's array index is the pile number the constants above use, so inserting an entry
   * would shift every later pile.
   */
  static Cards.StackSpec[] piles = new Cards.StackSpec[] {

          // deck
          newDeckPile(16, 14),

          // ascending foundations
          newAscendingFoundation(0, 0),
          newAscendingFoundation(0, 3),
          newAscendingFoundation(0, 7),
          newAscendingFoundation(0, 10),

          // descending foundations
          newDescendingFoundation(16, 0),
          newDescendingFoundation(16, 3),
          newDescendingFoundation(16, 7),
          newDescendingFoundation(16, 10),

          // tableau
          newTableauPile(3, 0),
          newTableauPile(5, 0),
          newTableauPile(7, 0),
          newTableauPile(9, 0),
          newTableauPile(11, 0),
          newTableauPile(13, 0),

          newTableauPile(3, 7),
          newTableauPile(5, 7),
          newTableauPile(7, 7),
          newTableauPile(9, 7),
          newTableauPile(11, 7),
          newTableauPile(13, 7),

          // stock
          newStockPile(0, 14)
  };
}
