/*
 * Defines a solitaire layout of 55 piles and the move rules between them, then packages both into
 * the public static GameRules object. Static initialization runs in source order. The instance is
 * built first, and its constructor fixes the pile index ranges and the StackSpec array.
 * Inner-class selectors are then bound to that instance, and finally the static block builds the
 * eight Rule entries from those ranges and hands them to GameRules. EmptyPileRule, the source
 * selector for the two cell piles, lets a cell be used only when the four reserve piles beside it
 * all have originY 255.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.GameController.Slot;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.Cards.DealDirection;
import com.brivavan.revisited.rules.engine.Cards.HelpKind;
import com.brivavan.revisited.rules.engine.Cards.Range;
import com.brivavan.revisited.rules.engine.Cards.Rule;
import com.brivavan.revisited.rules.engine.Cards.Selector;
import com.brivavan.revisited.rules.engine.Cards.Snapshot;
import com.brivavan.revisited.rules.engine.Cards.StackSpec;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.rules.engine.Variant;
import game.state.GameState;

public class SolitaireRules extends AbstractSolitaire {
  /**
   * This must stay the first static field. Every later static initializer and the static block
   * read this instance, and Java runs them in source order, so declaring it lower would leave them
   * seeing null.
   */
  protected static SolitaireRules instance = new SolitaireRules();

  /**
   * Inner-class selectors are created through instance so their methods read that object's pile
   * ranges. pileChooser and cardPicker are shared by all three foundation rules.
   */
  private static CheckPairMove pileChooser = instance.new CheckPairMove();
  private static MoveCardsAction cardPicker = instance.new MoveCardsAction();

  private static MatchSuitEnd tableauSource = instance.new MatchSuitEnd();
  /**
   * This is the source selector for both cell rules, covering piles wasteStart to stockCount (53
   * and 54).
   */
  private static EmptyPileRule cellSource = instance.new EmptyPileRule();
  private static MatchRunEnd reserveSource = instance.new MatchRunEnd();

  private static CheckSequenceMove tableauTarget = instance.new CheckSequenceMove();
  private static CheckEmptyTarget cellTarget = instance.new CheckEmptyTarget();

  private static ValidateFinish stockSource = instance.new ValidateFinish();
  private static SetupDeal stockTarget = instance.new SetupDeal();

  private static WriteState foundationSource = instance.new WriteState();
  private static ReadState foundationTarget = instance.new ReadState();

  private static Rule[] moveTypes;
  private static final int moveCount;

  public static GameRules game;

  static {
    // Each Rule takes a name, two equal source ranges, a target range, a help kind, a source
    // selector, a target selector and an action. With the constructor's values the ranges are
    // tableau 5–44, reserve 45–52, cells 53–54 and foundations 1–4 (instance.firstCard to
    // instance.lastCard). Only the first rule is AUTO, and only the foundation rules carry
    // cardPicker; the rest pass null as the action.
    moveTypes = new Rule[] {
        new Rule("tableau to foundation",
                new Range(instance.extraStart, instance.extraEnd),
                new Range(instance.extraStart, instance.extraEnd),
                new Range(instance.firstCard, instance.lastCard),
                HelpKind.AUTO,
                tableauSource, pileChooser, cardPicker),

        new Rule("reserve to foundation",
                new Range(instance.reserveStart, instance.reserveEnd),
                new Range(instance.reserveStart, instance.reserveEnd),
                new Range(instance.firstCard, instance.lastCard),
                HelpKind.HELPFUL,
                reserveSource, pileChooser, cardPicker),

        new Rule("cell to foundation",
                new Range(instance.wasteStart, instance.stockCount),
                new Range(instance.wasteStart, instance.stockCount),
                new Range(instance.firstCard, instance.lastCard),
                HelpKind.HELPFUL,
                cellSource, pileChooser, cardPicker),

        new Rule("tableau to tableau",
                new Range(instance.extraStart, instance.extraEnd),
                new Range(instance.extraStart, instance.extraEnd),
                new Range(instance.extraStart, instance.extraEnd),
                HelpKind.HELPFUL,
                tableauSource, tableauTarget, null),

        new Rule("reserve to tableau",
                new Range(instance.reserveStart, instance.reserveEnd),
                new Range(instance.reserveStart, instance.reserveEnd),
                new Range(instance.extraStart, instance.extraEnd),
                HelpKind.HELPFUL,
                reserveSource, tableauTarget, null),

        new Rule("cell to tableau",
                new Range(instance.wasteStart, instance.stockCount),
                new Range(instance.wasteStart, instance.stockCount),
                new Range(instance.extraStart, instance.extraEnd),
                HelpKind.HELPFUL,
                cellSource, tableauTarget, null),

        new Rule("tableau to cell",
                new Range(instance.extraStart, instance.extraEnd),
                new Range(instance.extraStart, instance.extraEnd),
                new Range(instance.wasteStart, instance.stockCount),
                HelpKind.HELPFUL,
                tableauSource, cellTarget, null),

        new Rule("reserve to cell",
                new Range(instance.reserveStart, instance.reserveEnd),
                new Range(instance.reserveStart, instance.reserveEnd),
                new Range(instance.wasteStart, instance.stockCount),
                HelpKind.HELPFUL,
                reserveSource, cellTarget, null),

    };
    // There are eight rules, so moveCount is 8, and it is passed to GameRules together with the
    // array it counts.
    moveCount = moveTypes.length;

    int basePile = 0;
    // These locals shadow the instance fields of the same names and serve only as the GameRules
    // card bounds, never as pile indices.
    int firstCard = Cards.makeCard(basePile, 0, 1);
    int lastCard = Cards.makeCard(basePile, 48, 13);

    GameRules.Difficulty easyLevel = GameRules.Difficulty.MEDIUM;
    GameRules.Difficulty hardLevel = GameRules.Difficulty.MEDIUM;
    boolean victoryNoUndo = false;

    Variant variants = GameRules.NO_VARIANT;

    Snapshot undoLimit = Snapshot.EMPTY;
    int undoIcon = -1;
    int[] minBackground = GameRules.NO_INTS;

    int suitGold = 0;
    boolean warnGold = false;

    // instance.stockStart is 55, one past the last piles2 entry. The stock and foundation
    // selectors are registered here rather than through moveTypes, and the three null slots
    // receive no selector.
    game = new GameRules(R.string.title_solitaire, firstCard, lastCard, 1,
        instance.stockStart, stockSource, stockTarget,
        null, null, null, foundationSource, foundationTarget,
        instance.piles2, moveCount, moveTypes,
        suitGold, 0, warnGold, 2131689558, easyLevel, hardLevel,
        victoryNoUndo, undoIcon, undoLimit, minBackground, variants);
  }

  /**
   * Pile indices are laid out back to back: foundations 1–4, tableau 5–44, reserve 45–52, cells
   * 53–54, and stockStart 55. Each range starts one after the previous end, so changing any count
   * shifts every later range and must be matched in piles2, whose array position is the pile
   * index. Tableau left values run 4 down to 0, then 6 to 10, over rows 0–3. Reserves sit in row 4
   * at left 3..0 and 7..10, with the two cells at left 4 and 6 between them.
   */
  public SolitaireRules() {
    this.basePile = 0;

    int reserveCount = 4;
    this.firstCard = this.basePile + 1;

    this.emptyCount = reserveCount;
    this.lastCard = this.emptyCount + this.firstCard - 1;

    int extraCount = 4 * 10;
    this.extraStart = this.lastCard + 1;
    this.extraCount = extraCount;
    this.extraEnd = this.extraStart + extraCount - 1;

    this.reserveStart = this.extraStart + extraCount;
    this.reserveCount = 8;
    this.reserveEnd = this.reserveStart + this.reserveCount - 1;

    this.wasteStart = this.reserveStart + this.reserveCount;
    this.wasteCount = 2;

    // stockCount holds the index of the last cell (53 + 2 - 1 = 54), not a count, and the cell
    // rules use it as an inclusive upper bound.
    this.stockCount = this.wasteStart + this.wasteCount - 1;

    this.stockStart = this.stockCount + 1;

    this.topRank = 255;

    // Deck, 4 foundations, 40 tableau piles, 8 stock piles, 2 waste piles.
    this.piles2 = new StackSpec[] {
        deckSpec(0, 0),
        foundationSpec(5, 0),
        foundationSpec(5, 1),
        foundationSpec(5, 2),
        foundationSpec(5, 3),

        tableauSpec(4, 0),
        tableauSpec(3, 0),
        tableauSpec(2, 0),
        tableauSpec(1, 0),
        tableauSpec(0, 0),
        tableauSpec(4, 1),
        tableauSpec(3, 1),
        tableauSpec(2, 1),
        tableauSpec(1, 1),
        tableauSpec(0, 1),
        tableauSpec(4, 2),
        tableauSpec(3, 2),
        tableauSpec(2, 2),
        tableauSpec(1, 2),
        tableauSpec(0, 2),
        tableauSpec(4, 3),
        tableauSpec(3, 3),
        tableauSpec(2, 3),
        tableauSpec(1, 3),
        tableauSpec(0, 3),

        tableauSpec(6, 0),
        tableauSpec(7, 0),
        tableauSpec(8, 0),
        tableauSpec(9, 0),
        tableauSpec(10, 0),
        tableauSpec(6, 1),
        tableauSpec(7, 1),
        tableauSpec(8, 1),
        tableauSpec(9, 1),
        tableauSpec(10, 1),
        tableauSpec(6, 2),
        tableauSpec(7, 2),
        tableauSpec(8, 2),
        tableauSpec(9, 2),
        tableauSpec(10, 2),
        tableauSpec(6, 3),
        tableauSpec(7, 3),
        tableauSpec(8, 3),
        tableauSpec(9, 3),
        tableauSpec(10, 3),

        stockSpec(3, 4),
        stockSpec(2, 4),
        stockSpec(1, 4),
        stockSpec(0, 4),

        stockSpec(7, 4),
        stockSpec(8, 4),
        stockSpec(9, 4),
        stockSpec(10, 4),

        wastePileSpec(4, 4),
        wastePileSpec(6, 4),
    };
  }

  /**
   * Waste, foundation and stock specs differ only in pile type: each uses STACK_KIND_80, spread
   * TOP and deal UP. Every helper passes left and top twice, as both position pairs.
   */
  private StackSpec wastePileSpec(int left, int top) {
    return new StackSpec(GameState.PileType.WASTE,
        left, top, left, top, Cards.STACK_KIND_80,
        GameState.SpreadMode.TOP,
        false, false, 0, DealDirection.UP, 0);
  }

  /**
   * The deck is the only pile dealt DOWN with SpreadMode.NONE.
   */
  private StackSpec deckSpec(int left, int top) {
    return new StackSpec(GameState.PileType.DECK,
        left, top, left, top, Cards.STACK_KIND_80,
        GameState.SpreadMode.NONE,
        false, false, 0, DealDirection.DOWN, 0);
  }

  private StackSpec foundationSpec(int left, int top) {
    return new StackSpec(GameState.PileType.FOUNDATION,
        left, top, left, top, Cards.STACK_KIND_80,
        GameState.SpreadMode.TOP,
        false, false, 0, DealDirection.UP, 0);
  }

  private StackSpec stockSpec(int left, int top) {
    return new StackSpec(GameState.PileType.STOCK,
        left, top, left, top, Cards.STACK_KIND_80,
        GameState.SpreadMode.TOP,
        false, false, 0, DealDirection.UP, 0);
  }

  /**
   * Only tableau piles use STACK_KIND_96, SpreadMode.ALL and true for the first flag.
   */
  private StackSpec tableauSpec(int left, int top) {
    return new StackSpec(GameState.PileType.TABLEAU,
        left, top, left, top, Cards.STACK_KIND_96,
        GameState.SpreadMode.ALL,
        true, false, 0, DealDirection.UP, 0);
  }

  @Override
  protected GameSettings.RedealCount getSettings() {
    return null;
  }

  /**
   * Source selector for the cells. It reports the pile's originY as both start and position, then
   * accepts the move only if each reserve pile on the cell's side has originY 255.
   */
  protected class EmptyPileRule extends Selector {

    @Override
    public boolean select(int pileId, Slot start, Slot position, Cards cards) {

      start.value = cards.getStack(pileId).originY;
      position.value = start.value;

      // A cell may only be used once the half of the reserve on its side is empty.
      int firstPile = pileId == wasteStart ? reserveStart : reserveEnd - reserveCount / 2 + 1;
      // For pile 53 (wasteStart) the checked range is 45 to 45 + 4 - 1 = 48. For any other pile it
      // is 52 - 4 + 1 = 49 up to 52, so every pile other than 53 is treated as the second cell.
      // These are the reserves at left 0–3 and 7–10, beside the cells at left 4 and 6.
      int lastPile = pileId == wasteStart ? firstPile + reserveCount / 2 - 1 : reserveEnd;
      for (int i = firstPile; i <= lastPile; ++i) {
        // A single reserve whose originY is not 255 rejects the move, although start and position
        // have already been written by then.
        if (cards.getStack(i).originY != 255)
          return false;
      }
      return true;
    }
  }

}
