/*
 * Assembles one game definition for the rules engine: a pile table with the deck at index 0, a
 * stock at 1, foundations at 2 to 5 and eighteen tableau piles at 6 to 23, whose order the Range
 * entries in the moves table must follow. The deal action shuffles the deck and adds an extra card
 * at index DECK_SIZE as a placeholder, which the redeal mover later uses as its stop marker.
 * Checkers, the redeal mover, the win check and a redeal-limit preference are all passed to a
 * single GameRules built in the static block. A top index of 255 marks an empty pile throughout.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.TableView;
import com.brivavan.revisited.exceptions.ReportException;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.Board;
import game.state.GameState;

/**
 * Rule definitions for La Belle Lucie.
*/
public class LaBelleLucieRules {

  public static final int ZERO_INDEX = 0;
  public static final int ONE_INDEX = 1;
  public static final int TWO_INDEX = 2;
  public static final int FOUR_INDEX = 4;
  public static final int FIVE_INDEX = 5;
  public static final int SIX_INDEX = 6;
  public static final int EIGHTEEN_INDEX = 18;
  public static final int TWENTY_THREE_INDEX = 23;
  public static final int TWENTY_FOUR_INDEX = 24;

  /**
   * Cards per full tableau pile in a redeal; RedealMove divides the gathered count by it to decide
   * how many piles to fill.
   */
  private static final int TABLEAU_COUNT = 3; // number of cards dealt to a tableau pile

  /**
   * Also the card index of the placeholder: addCard must return it for that card, and RedealMove
   * stops dealing when the deck's top card has this index.
   */
  private static final int DECK_SIZE = 52;

  // PILE LAYOUT
  private static Cards.StackSpec[] piles = {
   deckPile(0,0), stockPile(18,0), foundationPile(4,0), foundationPile(8,0),
   foundationPile(12,0), foundationPile(16,0),
   tableauPile(0,2,3), tableauPile(4,2,3), tableauPile(8,2,3),
   tableauPile(12,2,3), tableauPile(16,2,3),
   tableauPile(0,4,3), tableauPile(4,4,3), tableauPile(8,4,3),
   tableauPile(12,4,3), tableauPile(16,4,3),
   tableauPile(0,6,3), tableauPile(4,6,3), tableauPile(8,6,3),
   tableauPile(12,6,3), tableauPile(16,6,3),
   tableauPile(0,8,3), tableauPile(4,8,3), tableauPile(8,8,1),
  };

  /* construct stack definitions by name to make it easier */

  private static Cards.StackSpec foundationPile(int x, int y) {
    // The fourth argument is offset from x, so foundationPile(4,0) yields 0 and
    // foundationPile(16,0) yields 12.
    return new Cards.StackSpec(
         GameState.PileType.FOUNDATION, x, y, x - 4, y, Cards.STACK_KIND_80, GameState.SpreadMode.TOP, false, false, ZERO_INDEX, 
         Cards.DealDirection.UP, ZERO_INDEX, TWO_INDEX);
  }

  private static Cards.StackSpec stockPile(int x, int y) {
    return new Cards.StackSpec(
         GameState.PileType.STOCK, x, y, x - 18, y, Cards.STACK_KIND_80, GameState.SpreadMode.TOP_HIDDEN, 
         false, false, ZERO_INDEX, Cards.DealDirection.UP, ZERO_INDEX, TWO_INDEX);
  }

  private static Cards.StackSpec deckPile(int x, int y) {
    return new Cards.StackSpec(
         GameState.PileType.DECK, x, y, x + 9, y, Cards.STACK_KIND_80, GameState.SpreadMode.TOP, false, 
         false, ZERO_INDEX, Cards.DealDirection.DOWN, ZERO_INDEX);
  }

  /**
   * Tableau piles differ only in position and dir; the last entry in the table passes 1 where all
   * the others pass 3.
   */
  private static Cards.StackSpec tableauPile(int x, int y, int dir) {
    return new Cards.StackSpec(
         GameState.PileType.TABLEAU, x, y, x, y, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, true, false, dir, 
         Cards.DealDirection.UP, ZERO_INDEX, TWO_INDEX);
  }

  // MOVE RULES

  private static StockDropRule stockDropRule = new StockDropRule();

  /**
   * Used by the tableau-to-foundation rule; it reads the top of pile barIndex as the card to build
   * on and pos as the card being moved.
   */
  private static class StockDropRule extends Cards.Checker {

    public StockDropRule() {
    }

    @Override
    public Cards.Progress check(int index, int barIndex, int pos, GameState.GameData m, Cards g) {

      Cards.Progress res;
      int targetIndex = g.getStack(barIndex).originY;

      // Aces go on empty foundations
      if (targetIndex == 255) {
        if (Cards.rankOf(g.getCard(pos).cardValue) == 1) {
          res = Cards.PROGRESS_SOME;
        }
        else {
          res = Cards.PROGRESS_CANT;
        }
      }
      else if (g.isSuitedAscending(targetIndex, pos)) {
        // On a non-empty pile the moved card must pass isSuitedAscending with the pile's top card
        // as the first argument.
        res = Cards.PROGRESS_SOME;
      }
      else {
        res = Cards.PROGRESS_CANT;
      }
      return res;
    }
  }

  /**
   * Rule instances are created before the moves table, since static fields initialize in textual
   * order and the table would otherwise hold null.
   */
  private static TableauSourceRule tableauSourceRule = new TableauSourceRule();

  private static class TableauSourceRule extends Cards.Checker {

    public TableauSourceRule() {
    }

    @Override
    public Cards.Progress check(int index, int barIndex, int pos, GameState.GameData m, Cards g) {
      // Empty destination piles take nothing
      Cards.Progress res;
      // The arguments to isSuitedAscending are reversed from the foundation check, and the 255
      // test comes first so an empty target is refused without calling it.
      int targetIndex = g.getStack(barIndex).originY;
      if (targetIndex != 255 && g.isSuitedAscending(pos, targetIndex)) {
        res = Cards.PROGRESS_SOME;
      }
      else {
        res = Cards.PROGRESS_CANT;
      }
      return res;
    }
  }

  private static StockEmptyRule stockEmptyRule = new StockEmptyRule();

  /**
   * Gates the re-deal rule on g.hasHints(): the redeal is allowed only while that returns true.
   */
  private static class StockEmptyRule extends Cards.Checker {

    public StockEmptyRule() {
    }

    public Cards.Progress check(int index, int barIndex, int pos, GameState.GameData m, Cards g) {
      Cards.Progress res;
      if (g.hasHints()) {
        res = Cards.PROGRESS_SOME;
      }
      else { 
        res = Cards.PROGRESS_CANT;
      }
      return res;
    }
  }

  private static RedealMove redealMove = new RedealMove();

  private static class RedealMove extends Cards.Mover {
    public void doMove(int source, int target, int pos, boolean useAlt, GameState.GameData m,
        Cards g) {
      int curCard;
      // Move all tableau cards to the deck
      GameState.PileState src = g.getStack(ZERO_INDEX);
      // The deal below sizes its piles from this count; foundation cards are not gathered.
      int totalCards = 0;
      for (int i = SIX_INDEX; i <= TWENTY_THREE_INDEX; i++) {
        curCard = g.getStack(i).originY;
        // Each move changes the pile's top, so the top is re-read until the pile reports 255.
        while (curCard != 255) {
          g.moveTopCard(i, curCard, ZERO_INDEX, g.getStack(ZERO_INDEX).originY, false, useAlt, true);
          curCard = g.getStack(i).originY;
          totalCards++;
        }
      }

      // Shuffle the deck and move the placeholder card below the cards to deal
      g.shuffleStack(ZERO_INDEX, true);
      // Without this step the shuffle could leave the placeholder among the gathered cards, and
      // the loop below would stop as soon as it surfaced, leaving the rest undealt.
      g.moveCard(ZERO_INDEX, DECK_SIZE, ZERO_INDEX, 255, useAlt, true);

      // Deal the cards face up to as many tableau piles as needed
      int cardsToDeal = totalCards / TABLEAU_COUNT;
      // For 35 gathered cards: cardsToDeal 11, extraCards 2, extraColumn 17 then 18, so piles 6 to
      // 16 get three cards and pile 17 gets two; for 36 cards extraCards is 0 and piles 6 to 17
      // get three each.
      int extraCards = totalCards % TABLEAU_COUNT;
      int extraColumn = cardsToDeal + SIX_INDEX;
      // One more pile for the remaining cards
      if (extraCards > ZERO_INDEX) {
        extraColumn++;
      }
      // Deal from the top of the deck until the placeholder card is reached
      int source_card = src.originY;
      int rows_dealt = 0;
      int i = SIX_INDEX;
      while (source_card != DECK_SIZE) {
        // Deals round-robin over piles 6 to extraColumn - 1; the last pile is skipped once
        // rows_dealt reaches extraCards, and a skipped turn leaves source_card on the deck for the
        // next pile.
        if (extraCards == 0 || i != extraColumn - 1 || rows_dealt < extraCards) {
          g.moveTopCard(ZERO_INDEX, source_card, i, g.getStack(i).originY, true, useAlt, true);
        }
        i++;
        if (i >= extraColumn) {
          rows_dealt++;
          i = SIX_INDEX;
        }
        // src is fetched once before the loop, so the loop depends on its originY showing the
        // deck's current top after each move.
        source_card = src.originY;
      }

      g.nextLevel();
    }
  }


  // GAME PREFERENCE PROVIDERS

  private static SettingsProvider settingsProvider = new SettingsProvider();

  /**
   * Supplies the redeal limit from the options registry to the Cards.Snapshot passed to GameRules
   * below.
   */
  private static class SettingsProvider extends GameRules.PreferenceSource {
    public GameSettings.PileLimit getPreference() {
      return TableView.optionsRegistry.getLaBelleLucieRedeals();
    }
  }


  // DEALING/REDEAL RULES

  private static InitialDealAction initialDealAction = new InitialDealAction();

  /**
  * Shuffles the deck and adds the stock placeholder card.
  */
  private static class InitialDealAction extends GameRules.DealAction {
    public InitialDealAction() {
    }

    /**
     * Shuffling before the placeholder is added keeps that card out of this shuffle.
     */
    public void deal(Cards g, GameState.GameData m, Board.ScoreTable keepNote) {
      g.shuffleStack(ZERO_INDEX, false);
      initStockPlaceholder(g, m);
    }
  }


  /**
   * Helper method to set the initial king
   * in the stock pile.
   */
  private static void initStockPlaceholder(Cards g, GameState.GameData m) {
    // addCard returns the new card's index; any index other than DECK_SIZE would break
    // RedealMove's stop test, so the deal fails with a ReportException instead.
    int foundationCard = g.addCard(Cards.makeCard(ZERO_INDEX, 32, 13), m);
    if (foundationCard != DECK_SIZE) {
      throw new ReportException("LaBelleLucie: Stock placeholder card index doesn't match! Should be "
                                + DECK_SIZE + ", but is " + foundationCard);
    }
    // faceUp false is the face-down state, as in TableauDropCheck.
    g.getCard(DECK_SIZE).faceUp = false;
    // Add that card to the target stack
    g.pushCard(DECK_SIZE, ZERO_INDEX, m);
  }

  /**
  * The game is won when every foundation ends with a king.
  */
  private static FinishCheck finishCheck = new FinishCheck();

  private static class FinishCheck extends GameRules.WinCheck {
    public FinishCheck() {
    }

    /**
     * Only the foundation tops are checked: each of piles 2 to 5 must be non-empty with a rank-13
     * top, and the first empty pile or other rank returns false.
     */
    public boolean isWon(boolean useAlt, Cards g) {
      for (int i = TWO_INDEX; i <= FIVE_INDEX; i++) {
        int pos = g.getStack(i).originY;
        if (pos == 255) {
          return false;
        }
        int rank = Cards.rankOf(g.getCard(pos).cardValue);
        if (rank != CommonGameRules.THIRTEEN_RANK) { // King
          return false;
        }
      }
      return true;
    }
  }


  // MOVE RULE DEFINITIONS

  private static Cards.Rule[] moves = {
    // Tableau onto foundation
    new Cards.Rule("tableau to foundation",    new Cards.Range(SIX_INDEX, TWENTY_THREE_INDEX),// cards from tableau to foundation
                  new Cards.Range(SIX_INDEX, TWENTY_THREE_INDEX),
                  new Cards.Range(TWO_INDEX, FIVE_INDEX),
                  Cards.HelpKind.AUTO, null, stockDropRule, null),

    // Tableau onto tableau
    new Cards.Rule("table to table", new Cards.Range(SIX_INDEX, TWENTY_THREE_INDEX),// cards from tableau
                  new Cards.Range(SIX_INDEX, TWENTY_THREE_INDEX),// to tableau
                  new Cards.Range(SIX_INDEX, TWENTY_THREE_INDEX),
                  Cards.HelpKind.HELPFUL, null, tableauSourceRule, null),

    // Gather and re-deal the tableau
    new Cards.Rule("re-deal",
                  new Cards.Range(ZERO_INDEX, ZERO_INDEX),
                  new Cards.Range(ZERO_INDEX, ZERO_INDEX),
                  new Cards.Range(ZERO_INDEX, ZERO_INDEX),
                  Cards.HelpKind.HELPFUL, null, stockEmptyRule, redealMove)
  };


  /**
   * Derived from the table so the count given to GameRules always matches the rules listed.
   */
  private static final int moveCount = moves.length;

  public static GameRules game;

  static {
    // Runs after every static field above it, so piles, moves and the rule objects are already set
    // when GameRules receives them.
    game = new GameRules(2131689647,             // name
                        Cards.makeCard(ZERO_INDEX, ZERO_INDEX, 1),
                        Cards.makeCard(ZERO_INDEX, 48, 13),
                        1,
                        24,
                        finishCheck,                 // win check rule
                        null, null, initialDealAction,                // deal action
                        null, null, null,
                        piles,                      // piles
                        moveCount,                     // move count
                        moves, ZERO_INDEX, ZERO_INDEX,                    // moves
                        true, 2131689554, GameRules.Difficulty.MEDIUM, GameRules.Difficulty.EASY, false,
                        2131689768,
                        new Cards.Snapshot(1, ZERO_INDEX, 8, ZERO_INDEX, settingsProvider),
                        GameRules.NO_INTS,
                        GameRules.NO_VARIANT
                        );
  }
}
