/*
 * Defines a solitaire ruleset as static data for a shared rules engine: a fifteen-entry pile
 * layout, three move rules, and checker objects that the engine calls back. The single public
 * GameRules object bundles the card range, pile specs, move rules, the win check and a move
 * validator. It must stay declared after those statics, because Java runs static initialisers in
 * textual order and would otherwise hand it nulls. Each checker returns Cards.PROGRESS_SOME or
 * Cards.PROGRESS_CANT from the pile and card indices it is given, and reads state only through the
 * Cards instance.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.Cards.DealDirection;
import com.brivavan.revisited.rules.engine.Cards.HelpKind;
import com.brivavan.revisited.rules.engine.Cards.Progress;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.rules.engine.GameRules.Difficulty;
import game.state.GameState.Card;
import game.state.GameState.GameData;
import game.state.GameState.PileState;
import game.state.GameState.PileType;
import game.state.GameState.SpreadMode;

public class FreeCellRules {

  /**
   * Each index below is derived from the one before it, so editing one shifts every later value;
   * as written TABLEAU_START works out to 3 and CELL_LIMIT to 8.
   */
  public static final int DECK_INDEX = 0;
  public static final int CELL_INDEX = DECK_INDEX + 1;
  public static final int FOUNDATION_START = CELL_INDEX + 1;
  public static final int FOUNDATION_END = FOUNDATION_START;
  public static final int TABLEAU_START = FOUNDATION_END + 1;
  public static final int TABLEAU_MID = TABLEAU_START + 1;
  public static final int TABLEAU_LIMIT = TABLEAU_MID + 2;
  public static final int TABLEAU_LAST = TABLEAU_LIMIT + 1;
  public static final int CELL_LIMIT = TABLEAU_LAST + 1;

  /**
   * MAX_PILE_INDEX equals the 15 piles passed to GameRules, and MAX_CARD_INDEX is the position of
   * the last entry in piles.
   */
  public static final int MAX_CARD_INDEX = 14;
  public static final int MAX_PILE_INDEX = 15;

  /**
   * Array position is the pile index that the move ranges and win check hard-code: 0 is the deck,
   * 1-2 the two STOCK piles, 3-6 the four foundations and 7-14 the eight tableau columns, so
   * reordering entries silently retargets every rule.
   */
  private static Cards.StackSpec piles[] = {
    new Cards.StackSpec(PileType.DECK, 0, 0, 0, 0, Cards.STACK_KIND_80, SpreadMode.NONE, false, false, 0, DealDirection.DOWN, 0),
    new Cards.StackSpec(PileType.STOCK, 6, 0, 0, 0, Cards.STACK_KIND_112, SpreadMode.TOP, false, false, 0, DealDirection.UP, 0),
    new Cards.StackSpec(PileType.STOCK, 7, 0, 1, 0, Cards.STACK_KIND_112, SpreadMode.TOP, false, false, 0, DealDirection.UP, 0),
    new Cards.StackSpec(PileType.FOUNDATION, 1, 0, 3, 0, Cards.STACK_KIND_80, SpreadMode.TOP_COUNT, false, false, 1, DealDirection.UP, 0),
    new Cards.StackSpec(PileType.FOUNDATION, 2, 0, 4, 0, Cards.STACK_KIND_80, SpreadMode.TOP_COUNT, false, false, 1, DealDirection.UP, 0),
    new Cards.StackSpec(PileType.FOUNDATION, 3, 0, 5, 0, Cards.STACK_KIND_80, SpreadMode.TOP_COUNT, false, false, 1, DealDirection.UP, 0),
    new Cards.StackSpec(PileType.FOUNDATION, 4, 0, 6, 0, Cards.STACK_KIND_80, SpreadMode.TOP_COUNT, false, false, 1, DealDirection.UP, 0),
    new Cards.StackSpec(PileType.TABLEAU, 0, 1, 0, 1, Cards.STACK_KIND_96, SpreadMode.ALL, false, true, 6, DealDirection.UP, 0),
    new Cards.StackSpec(PileType.TABLEAU, 1, 1, 1, 1, Cards.STACK_KIND_96, SpreadMode.ALL, false, true, 6, DealDirection.UP, 0),
    new Cards.StackSpec(PileType.TABLEAU, 2, 1, 2, 1, Cards.STACK_KIND_96, SpreadMode.ALL, false, true, 6, DealDirection.UP, 0),
    new Cards.StackSpec(PileType.TABLEAU, 3, 1, 3, 1, Cards.STACK_KIND_96, SpreadMode.ALL, false, true, 6, DealDirection.UP, 0),
    new Cards.StackSpec(PileType.TABLEAU, 4, 1, 4, 1, Cards.STACK_KIND_96, SpreadMode.ALL, false, true, 6, DealDirection.UP, 0),
    new Cards.StackSpec(PileType.TABLEAU, 5, 1, 5, 1, Cards.STACK_KIND_96, SpreadMode.ALL, false, true, 6, DealDirection.UP, 0),
    new Cards.StackSpec(PileType.TABLEAU, 6, 1, 6, 1, Cards.STACK_KIND_96, SpreadMode.ALL, false, true, 6, DealDirection.UP, 0),
    new Cards.StackSpec(PileType.TABLEAU, 7, 1, 7, 1, Cards.STACK_KIND_96, SpreadMode.ALL, false, true, 6, DealDirection.UP, 0),
  };

  /**
   * These checker instances hold no fields, so one shared instance serves every rule that names
   * it.
   */
  private static ColorAlternateRule pileRule = new ColorAlternateRule();
  private static EmptyPileRule emptyRule = new EmptyPileRule();
  private static FoundationsFullRule completeRule = new FoundationsFullRule();
  private static MoveAllowedRule validRule = new MoveAllowedRule();

  /**
   * In each rule the first two ranges cover the same pile span and the third is the span its name
   * moves cards to: tableau columns and the STOCK piles feed foundations 3-6 under pileRule, and
   * tableau columns feed piles 1-2 under emptyRule.
   */
  private static Cards.Rule moves[] = new Cards.Rule[] {
                                          new Cards.Rule("table to pile", new Cards.Range(7, 14), new Cards.Range(7, 14), new Cards.Range(3, 6), HelpKind.AUTO,
                                                      null, pileRule, null),
                                          new Cards.Rule("temp to pile", new Cards.Range(1, 2), new Cards.Range(1, 2), new Cards.Range(3, 6), HelpKind.AUTO,
                                                      null, pileRule, null),
                                          new Cards.Rule("table to temp", new Cards.Range(7, 14), new Cards.Range(7, 14), new Cards.Range(1, 2), HelpKind.HELPFUL,
                                                      null, emptyRule, null)
                                      };

  private static final int moveCount = moves.length;

  public static GameRules game = new GameRules(R.string.freecell,
      Cards.makeCard(0, 0, 1),                                  // deck card lo
      Cards.makeCard(0, 48, 13),                                // deck card hi
      1,                                                        // single deck
      15,                                                       // pile count
      completeRule,
      null,
      validRule,                                                // validate action
      null, null, null, null,
      piles,                                                    // piles spec
      moveCount,                                                // move count
      moves,                                                    // move spec
      1, 1, true,
      2131689567,
      Difficulty.MEDIUM, Difficulty.MEDIUM, false, -1,
      Cards.Snapshot.EMPTY,
      GameRules.NO_INTS,
      GameRules.NO_VARIANT);                                    // no variants

  private static class ColorAlternateRule extends Cards.Checker {

    @Override
    public Progress check(int n, int p, int c, GameData data, Cards cards) {
      PileState pile = cards.getStack(p);
      Card lo = cards.getCard(pile.originX);
      return (Cards.rankOf(cards.getCard(c).cardValue) != Cards.rankOf(lo.cardValue)) &&
          cards.isRankSequence(pile.originY, c) ? Cards.PROGRESS_SOME : Cards.PROGRESS_CANT;
    }

  }

  private static class EmptyPileRule extends Cards.Checker {

    @Override
    public Progress check(int h, int f, int x, GameData data, Cards cards) {
      return (cards.getStack(f).originY == 255) ? Cards.PROGRESS_SOME : Cards.PROGRESS_CANT;
    }
  }

  private static class FoundationsFullRule extends GameRules.WinCheck {

    @Override
    public boolean isWon(boolean isGuaranteed, Cards cards) {
      PileState pile;
      // every foundation pile must hold a complete sequence
      for (int n = 3; n <= 6; ++n) {
        pile = cards.getStack(n);
        if (!cards.isRankSequence(pile.originY, pile.originX)) {
          return false;
        }
      }
      return true;
    }
  }

  protected static class MoveAllowedRule extends GameRules.MoveValidator {

        @Override
        public boolean isValid(int p, int f, Cards cards) {
          return cards.isAlternatingAscending(p, f);
        }

  }

}
