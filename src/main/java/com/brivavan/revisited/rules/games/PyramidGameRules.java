/*
 * Defines Pyramid solitaire for the card engine: 33 stack layouts (a deck pile, a waste pile,
 * three stock-type slots and a 28-pile triangle), three move rules, and callbacks for the opening
 * deal, the win test and saved state. Free cards are found by geometry: getCoverState probes the
 * two grid cells one row below a pile through isCoveredAt. PairSumRule uses that result to allow a
 * king alone, or two exposed cards whose ranks add to 13. The mover actions then send removed
 * cards to the waste pile and, in one-card mode, refill slot 2 from the stock. The static
 * threeCardDraw flag is set from preferences by DrawModeUpdater and kept by the state writer and
 * reader; it switches dealing, refilling and the win test between one-card and three-card modes.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;

import game.state.Board;
import game.state.GameState;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PyramidGameRules {

  private static final int KING_RANK = 13;
  private static final int TABLEAU_COUNT = 7;
  private static final int LAST_ROW_INDEX = TABLEAU_COUNT - 1;
  private static final int HIDDEN_DEPTH_ONE = 1;

  private static final int STOCK_SLOT = 0;
  private static final int WASTE_SLOT = 1;
  private static final int PAIR_SLOT = 2;

  /**
   * Evaluates to 28 (7 * 8 / 2), the number of piles in a seven-row triangle.
   */
  private static final int PYRAMID_SIZE = triangularNumber(TABLEAU_COUNT);
  private static final int FIRST_SLOT_INDEX = PYRAMID_SIZE;

  /**
   * Ordinals act as additive flags: NONE 0, SW 1, SE 2, and SW + SE equals BOTH 3, so reordering
   * these constants changes what getCoverState returns and every comparison made against it.
   */
  private enum PyramidCoverState { NONE, SW, SE, BOTH }

  /**
   * WASTE_INDEX is 32, the last pyramid pile, so the move-rule ranges 2..32 span the three slots
   * and all 28 pyramid piles; STOCK_INDEX is 33, the number of entries in slotLayouts.
   */
  private static final int WASTE_INDEX = FIRST_SLOT_INDEX + 4;
  private static final int STOCK_INDEX = FIRST_SLOT_INDEX + 5;

  /**
   * Static, so it is shared by all users of this class; DealAction, TableToDiscardAction,
   * ResetDeckAction, InitialLayoutAction and WinCheck all branch on it.
   */
  private static boolean threeCardDraw = false;

  /**
   * The array index is the stack index: 0 is the deck, 1 the waste, 2 to 4 the three stock-type
   * slots, and 5 to 32 the pyramid read row by row from the apex, so row r, position k is stack 5
   * + r(r+1)/2 + k.
   */
  private static Cards.StackSpec[] slotLayouts = {
      makeDeckLayout(6, 0), makeWasteLayout(0, 0),
      makeStockLayout(5, 0), makeStockLayout(4, 0), makeStockLayout(3, 0),
      makePileLayout(3.0, 1.0),
      makePileLayout(2.5, 1.5), makePileLayout(3.5, 1.5),
      makePileLayout(2.0, 2.0), makePileLayout(3.0, 2.0), makePileLayout(4.0, 2.0),
      makePileLayout(1.5, 2.5), makePileLayout(2.5, 2.5), makePileLayout(3.5, 2.5), makePileLayout(4.5, 2.5),
      makePileLayout(1.0, 3.0), makePileLayout(2.0, 3.0), makePileLayout(3.0, 3.0), makePileLayout(4.0, 3.0), makePileLayout(5.0, 3.0),
      makePileLayout(0.5, 3.5), makePileLayout(1.5, 3.5), makePileLayout(2.5, 3.5), makePileLayout(3.5, 3.5),
          makePileLayout(4.5, 3.5), makePileLayout(5.5, 3.5),
      makePileLayout(0.0, 4.0), makePileLayout(1.0, 4.0), makePileLayout(2.0, 4.0), makePileLayout(3.0, 4.0),
          makePileLayout(4.0, 4.0), makePileLayout(5.0, 4.0), makePileLayout(6.0, 4.0)
  };

  private static Cards.StackSpec makeDeckLayout(int col, int row) {
   // The second column mirrors the first across 0..6, so the deck at column 6 gets 0 and the waste
   // at column 0 gets 6.
   return new Cards.StackSpec(GameState.PileType.DECK, col, row, LAST_ROW_INDEX - col, row, Cards.STACK_KIND_80,
       GameState.SpreadMode.TOP_COUNT, false, false, 0, Cards.DealDirection.DOWN, 0);
  }

  private static Cards.StackSpec makeWasteLayout(int col, int row) {
   return new Cards.StackSpec(GameState.PileType.WASTE, col, row, LAST_ROW_INDEX - col, row, Cards.STACK_KIND_80,
       GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.DOWN, 0);
  }

  private static Cards.StackSpec makeStockLayout(int col, int row) {
   return new Cards.StackSpec(GameState.PileType.STOCK, col, row, LAST_ROW_INDEX - col, row, Cards.STACK_KIND_112,
       GameState.SpreadMode.TOP_COUNT, false, false, 0, Cards.DealDirection.DOWN, 0);
  }

  // Pyramid positions are given in half steps, so they are doubled to grid units.
  private static Cards.StackSpec makePileLayout(double colF, double row) {
    // For (2.5, 1.5) this gives column 5, row 3; every input is a multiple of 0.5, so the cast
    // loses nothing.
    int col = (int) (2 * colF);
    int deckRow = (int) (2 * row);
    return new Cards.StackSpec(GameState.PileType.TABLEAU, col, deckRow, col, deckRow, Cards.STACK_KIND_80,
        GameState.SpreadMode.TOP_HIDDEN, false, false, HIDDEN_DEPTH_ONE, Cards.DealDirection.UP, 0, HIDDEN_DEPTH_ONE + 1);
  }

  // True when the grid position lies outside the pyramid or its pile holds no card.
  private static boolean isCoveredAt(Cards cards, int col, int row) {
    // The apex pile, stack 5, anchors the grid, and all positions are measured from its offset.
    GameState.PileState lastSpec = cards.getStack(5);
    int rowOffset = row - lastSpec.offset.y;
    // On the makePileLayout grid, row r, position k sits at apex.x - r + 2k, so adding rowOffset
    // and halving recovers k; with the apex at (6, 2), column 5 and row 3 give rowOffset 1 and
    // colIndex (5 - 6 + 1) / 2 = 0, which is stack 5 + 1 + 0 = 6.
    int colIndex = (col - lastSpec.offset.x + rowOffset) / 2;

    // Rows below the seventh land here, so bottom-row cards see both lower cells as empty.
    if ((colIndex < 0) || (colIndex >= TABLEAU_COUNT) || (rowOffset < 0) || (rowOffset >= TABLEAU_COUNT)) {
      return true;
    }

    // Cells right of a row's last pile, such as colIndex 3 in row 1, lie outside the triangle.
    if (colIndex > rowOffset) {
      return true;
    }

    int stackIndex = triangularNumber(rowOffset) + 5 + colIndex;
    // An originY of 255 marks a pile with no card, and the same value is tested throughout.
    return cards.getStack(stackIndex).originY == 255;
  }

  /**
   * Sums the SW and SE ordinals for whichever of the two cells one row down and one column to
   * either side are empty or off the pyramid: 0 means both still hold cards, 1 only the left is
   * clear, 2 only the right, 3 both.
   */
  private static int getCoverState(Cards cards, int stackIndex) {
    // The three slots at 2..4 have nothing beneath them, so they always count as fully exposed.
    if ((stackIndex == PAIR_SLOT) || (stackIndex == PAIR_SLOT + 1) || (stackIndex == PAIR_SLOT + 2)) {
      return PyramidCoverState.BOTH.ordinal();
    }

    GameState.Point spPos = cards.getStack(stackIndex).offset;
    int nextCol = spPos.x;
    int nextRow = spPos.y + 1;
    int coverState = PyramidCoverState.NONE.ordinal();

    if (isCoveredAt(cards, nextCol - 1, nextRow)) {
      coverState += PyramidCoverState.SW.ordinal();
    }

    if (isCoveredAt(cards, nextCol + 1, nextRow)) {
      coverState += PyramidCoverState.SE.ordinal();
    }

    return coverState;
  }

  /**
   * Called only with SW or SE, when dest still has one occupied side; it accepts the pair only if
   * that side holds the covering stack itself, so taking both cards leaves nothing over dest.
   */
  private static boolean isValidPyramidMove(Cards cards, int coveredStack, int coveringStack, int coverState) {
    GameState.PileState spCovered = cards.getStack(coveredStack);
    GameState.PileState spCovering = cards.getStack(coveringStack);
    // With only one side free, the other card must be the one still covering coveredStack. If SW
    // is free, that card sits at x + 1 on the next row; if SE is free, at x - 1.
    int offsetCol = (coverState == PyramidCoverState.SW.ordinal()) ? 1 : ((coverState == PyramidCoverState.SE.ordinal()) ? -1 : 0);
    return (spCovered.offset.y + 1 == spCovering.offset.y) && (spCovered.offset.x + offsetCol == spCovering.offset.x);
  }

  private static PairSumRule pairSumRule = new PairSumRule();

  /**
   * Allows a king alone, or two face-up cards whose ranks sum to 13, such as a queen (12) with an
   * ace (1) or a jack (11) with a two.
   */
  private static class PairSumRule extends Cards.Checker {
    @Override
    public Cards.Progress check(int src, int dest, int card, GameState.GameData data, Cards cards) {
      if (!cards.getCard(card).faceUp) return Cards.PROGRESS_CANT;
      // The source must be fully exposed.
      if (getCoverState(cards, src) < PyramidCoverState.BOTH.ordinal()) return Cards.PROGRESS_CANT;
      int rank = Cards.rankOf(cards.getCard(card).cardValue);
      // A king is removed by itself, so it must target its own stack; any other destination
      // returns PROGRESS_NO_HINT.
      if (rank == KING_RANK) return (src == dest) ? Cards.PROGRESS_SOME : Cards.PROGRESS_NO_HINT;
      int coverState = getCoverState(cards, dest);
      // When both lower neighbours are present, the destination cannot pair with anything.
      if (coverState == PyramidCoverState.NONE.ordinal()) {
        return Cards.PROGRESS_CANT;
      } else if ((coverState == PyramidCoverState.SW.ordinal()) || (coverState == PyramidCoverState.SE.ordinal())) {
        if (!isValidPyramidMove(cards, dest, src, coverState)) {
          return Cards.PROGRESS_CANT;
        }
      }
      // The partner is the top card of dest, taken by its index in originY.
      int partnerCard = cards.getStack(dest).originY;
      if (partnerCard == 255) return Cards.PROGRESS_CANT;
      if (!cards.getCard(partnerCard).faceUp) return Cards.PROGRESS_CANT;
      return (rank + Cards.rankOf(cards.getCard(partnerCard).cardValue)) == 13 ? Cards.PROGRESS_SOME : Cards.PROGRESS_CANT;
    }
  }

  private static TableToDiscardAction tableToDiscardAction = new TableToDiscardAction();

  /**
   * Moves the chosen card onto the waste pile (stack 1), then the destination's top card after it.
   */
  private static class TableToDiscardAction extends Cards.Mover {
    @Override
    public void doMove(int mover, int dest, int card, boolean checkIfLegal, GameState.GameData data, Cards cards) {
      cards.moveTopCard(mover, card, WASTE_SLOT, cards.getStack(WASTE_SLOT).originY, true, checkIfLegal, true);

      // Skipped for a king because src and dest are then the same stack, and dest's top, read
      // after the first move, would be the card beneath the king.
      if (Cards.rankOf(cards.getCard(card).cardValue) != KING_RANK) {
        cards.moveTopCard(dest, cards.getStack(dest).originY, WASTE_SLOT, cards.getStack(WASTE_SLOT).originY,
            true, checkIfLegal, true);
      }

      // In one-card mode the slot 2 card may have just been removed, so it is refilled from the
      // stock.
      if (!threeCardDraw) {
        autoFillFromTableau(checkIfLegal, cards);
      }
    }
  }

  private static DealAction dealAction = new DealAction();

  private static class DealAction extends Cards.Mover {
    @Override
    public void doMove(int mover, int dest, int card, boolean checkIfLegal, GameState.GameData data, Cards cards) {
      // Fills slots 2, 3 and 4 with up to three stock cards, stopping when the stock runs out;
      // each later card is re-read from the stock top after the previous move.
      if (threeCardDraw) {
        cards.moveTopCard(STOCK_SLOT, card, PAIR_SLOT, cards.getStack(PAIR_SLOT).originY, true, checkIfLegal, true);
        card = cards.getStack(STOCK_SLOT).originY;
        if (card != 255) {
          cards.moveTopCard(STOCK_SLOT, card, PAIR_SLOT + 1, cards.getStack(PAIR_SLOT + 1).originY,
              true, checkIfLegal, true);
        }
        card = cards.getStack(STOCK_SLOT).originY;
        if (card != 255) {
          cards.moveTopCard(STOCK_SLOT, card, PAIR_SLOT + 2, cards.getStack(PAIR_SLOT + 2).originY,
              true, checkIfLegal, true);
        }
      } else {
        // Shifts the current slot 2 card onto slot 3 first, so slot 2 is empty before it takes the
        // next stock card.
        int waste = cards.getStack(PAIR_SLOT).originY;
        if (waste != 255) {
          cards.moveCard(PAIR_SLOT, waste, PAIR_SLOT + 1, cards.getStack(PAIR_SLOT + 1).originY, checkIfLegal, true);
        }
        if (cards.getStack(STOCK_SLOT).originY != 255) {
          cards.moveTopCard(STOCK_SLOT, card, PAIR_SLOT, cards.getStack(PAIR_SLOT).originY, true, checkIfLegal, true);
        }
      }
    }
  }

  private static ResetDeckRule resetDeckRule = new ResetDeckRule();

  private static class ResetDeckRule extends Cards.Checker {
    @Override
    public Cards.Progress check(int dest, int src, int card, GameState.GameData data, Cards cards) {
      // Permitted only while cards.hasHints() is true; the card and stack arguments are ignored.
      return cards.hasHints() ? Cards.PROGRESS_SOME : Cards.PROGRESS_CANT;
    }
  }

  private static ResetDeckAction resetDeckAction = new ResetDeckAction();

  private static class ResetDeckAction extends Cards.Mover {
    @Override
    public void doMove(int mover, int dest, int card, boolean checkIfLegal, GameState.GameData data, Cards cards) {
      // The slots are cleared before the refill, so autoFillFromTableau finds slot 2 empty and can
      // place a stock card; nextLevel is called after both steps.
      cards.emptyStack(PAIR_SLOT, true, checkIfLegal);
      cards.emptyStack(PAIR_SLOT + 1, true, checkIfLegal);
      cards.emptyStack(PAIR_SLOT + 2, true, checkIfLegal);

      if (!threeCardDraw) {
        autoFillFromTableau(checkIfLegal, cards);
      }

      cards.nextLevel();
    }
  }

  /**
   * Moves the stock's top card only when the stock has a card and slot 2 is empty, so repeated
   * calls never put a second card there.
   */
  private static void autoFillFromTableau(boolean checkIfLegal, Cards cards) {
    int stockCard = cards.getStack(STOCK_SLOT).originY;
    int pairCard = cards.getStack(PAIR_SLOT).originY;
    if ((stockCard != 255) && (pairCard == 255)) {
      cards.moveTopCard(STOCK_SLOT, stockCard, PAIR_SLOT, cards.getStack(PAIR_SLOT).originY, true, checkIfLegal, true);
    }
  }

  private static WinCheck winCheck = new WinCheck();

  private static class WinCheck extends GameRules.WinCheck {
    @Override
    public boolean isWon(boolean unregistering, Cards cards) {
      // PYRAMID is won once the apex, stack 5, is empty, which needs every pile below it gone
      // first, since each of them covers it directly or indirectly.
      GameSettings.ClearTarget winCond = TableView.optionsRegistry.getPyramidConditionToWin();

      switch (winCond) {
        case PYRAMID -> {
          return cards.getStack(5).originY == 255;
        }
        case ALL_CARDS -> {
          // ALL_CARDS also needs the stock and slots 2 and 3 empty, plus slot 4 in three-card
          // mode; any other goal never counts as won.
          boolean won = (cards.getStack(STOCK_SLOT).originY == 255) && (cards.getStack(PAIR_SLOT).originY == 255) &&
              (cards.getStack(PAIR_SLOT + 1).originY == 255) &&
              (cards.getStack(5).originY == 255);

          if (threeCardDraw) {
            return won && (cards.getStack(PAIR_SLOT + 1).originY == 255) &&
                (cards.getStack(PAIR_SLOT + 2).originY == 255);
          } else {
            return won;
          }
        }
        default -> {
          return false;
        }
      }
    }
  }

  private static InitialLayoutAction initialLayoutAction = new InitialLayoutAction();

  private static class InitialLayoutAction extends GameRules.MoveCallback {
    @Override
    public void onMove(Cards cards, GameState.GameData dataBefore, Board.ScoreTable scoreTable) {
      // One-card mode opens with a stock card already in slot 2; three-card mode waits for the
      // first deal.
      if (!threeCardDraw) {
       cards.moveTopCard(STOCK_SLOT, cards.getStack(STOCK_SLOT).originY, PAIR_SLOT,
            cards.getStack(PAIR_SLOT).originY, true, true, false);
      }
    }
  }

  /**
   * Returns n(n+1)/2; for example 3 gives 6, the pile count of the first three rows.
   */
  private static int triangularNumber(int n) {
    return (n * (n + 1)) / 2;
  }

  private static DrawModeUpdater drawModeUpdater = new DrawModeUpdater();

  private static class DrawModeUpdater extends GameRules.UndoAction {
    @Override
    public void undo(Cards cards, GameState.GameData data, Board.ScoreTable scoreTable) {
      GameSettings.DrawCount drawType = TableView.optionsRegistry.getPyramidReserves();

      // Reset first, so every reserves value other than THREE means one-card mode.
      threeCardDraw = false;
      switch (drawType) {
        case THREE -> {
          threeCardDraw = true;
        }
      }

      // Slot 4 is only filled in three-card mode, and only then is it shown with a count.
      if (threeCardDraw) {
        data.piles[PAIR_SLOT + 2].spreadMode = GameState.SpreadMode.TOP_COUNT;
      } else {
        data.piles[PAIR_SLOT + 2].spreadMode = GameState.SpreadMode.TOP_HIDDEN;
      }
    }
  }

  private static DrawModeSource drawModeSource = new DrawModeSource();

  private static class DrawModeSource extends GameRules.PreferenceSource {
    @Override
    public GameSettings.PileLimit getPreference() {
      // Supplies the redeal limit preference to the Snapshot built in GAME_DEFINITION.
      return TableView.optionsRegistry.getPyramidRedeals();
    }
  }

  private static StateWriter stateWriter = new StateWriter();

  private static class StateWriter extends GameRules.StateWriter {
    @Override
    public void write(ObjectOutputStream out) throws IOException {
      // Writes a single boolean, which StateReader must read back as the same single value.
      out.writeBoolean(threeCardDraw);
    }
  }

  private static StateReader stateReader = new StateReader();

  private static class StateReader extends GameRules.StateReader {
    @Override
    public void read(ObjectInputStream in) throws IOException {
      threeCardDraw = in.readBoolean();
    }
  }

  /**
   * Rules in order: pairing or king removal across stacks 2..32, dealing from the stock, and
   * resetting the three slots.
   */
  private static Cards.Rule[] moveTypes = {
      new Cards.Rule("table to discard",
          new Cards.Range(PAIR_SLOT, WASTE_INDEX), new Cards.Range(PAIR_SLOT, WASTE_INDEX),
          new Cards.Range(PAIR_SLOT, WASTE_INDEX), Cards.HelpKind.HELPFUL,
          null, pairSumRule, tableToDiscardAction),

      new Cards.Rule("deal",
          new Cards.Range(STOCK_SLOT, STOCK_SLOT), new Cards.Range(STOCK_SLOT, STOCK_SLOT),
          new Cards.Range(PAIR_SLOT, PAIR_SLOT), Cards.HelpKind.HELPFUL,
          null, null, dealAction),

      new Cards.Rule("reset deck",
          new Cards.Range(STOCK_SLOT, STOCK_SLOT), new Cards.Range(PAIR_SLOT, PAIR_SLOT + 2),
          new Cards.Range(STOCK_SLOT, STOCK_SLOT), Cards.HelpKind.HELPFUL,
          null, resetDeckRule, resetDeckAction)
  };

  private static final int moveTypeCount = moveTypes.length;

  /**
   * STOCK_INDEX here is 33, equal to the length of slotLayouts.
   */
  public static GameRules GAME_DEFINITION = new GameRules(
      R.string.game_pyramid, Cards.makeCard(0, 0, 1), Cards.makeCard(0, 48, KING_RANK),
      1, STOCK_INDEX, winCheck, initialLayoutAction, null, null, drawModeUpdater, stateWriter, stateReader,
      slotLayouts, moveTypeCount, moveTypes, 0, 0, true, R.string.bca_pyramid,
      GameRules.Difficulty.MEDIUM, GameRules.Difficulty.EASY, false, R.string.variant_deal_button_title,
      new Cards.Snapshot(6, 1, 0, 1, drawModeSource),
      GameRules.NO_INTS, GameRules.NO_VARIANT);
}
