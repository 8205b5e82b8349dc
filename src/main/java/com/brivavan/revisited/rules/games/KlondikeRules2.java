/*
 * Defines a solitaire layout of nineteen piles (deck, waste, eight foundations, eight tableau
 * columns and a stock) and nine move rules over them, all built once in the static initializer.
 * That block first creates the single instance, whose constructor fixes the pile index ranges and
 * pile specs. It then makes the inner-class rule objects from that instance, binds them to those
 * ranges in Cards.Rule entries, and packs everything into the public settings object. The redeal
 * limit comes from a preference source that reads the shared options registry, and
 * getOccupiedIndex scans the last index range for a stack whose originY is not 255.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import com.brivavan.revisited.rules.engine.Variant;
import game.state.GameState;

/**
 * Rules for a game with a deck, a waste pile, eight foundations, eight tableau piles and a stock.
 */

public class KlondikeRules2 extends AbstractGameRules {

    /** The instance. */
    protected static KlondikeRules2 instance;

    // Rule instances
    private static TopCardPickRule dealer;

    private static MoveChainWithUndo dealMover;

    private static SingleCardPickRule resetter;

    private static TableauMoveRule toTableau;

    private static ChainPickRule tableauMover;
    /**
     * Holds the AutoFinishCheck that is passed into settings in the slot after the column count.
     */
    private static AutoFinishCheck scoring;

    private static SourceMoveRule toFoundation;
    private static InitFoundationRank wasteDealer;
    private static MoveChainAction resetOptions;
    private static RedealAllowedCheck resetMover;
    private static WriteState wasteRules;
    private static ReadState stockRules;
    private static GameOptions options;

    /** The rules. */
    private static Cards.Rule[] rules;

    /** The Constant RULE_COUNT. */
    private static final int RULE_COUNT;

    /**
     * Built once at class load from the rule table and the instance's pile specs; every field it
     * needs must already be set when the constructor is called.
     */
    public static GameRules settings;

    static {
        // Must come first: every rule below is an inner-class object bound to this instance, and
        // every Range reads its index fields, so moving this line down would dereference null.
        instance = new KlondikeRules2();

        // toFoundation is shared by the three foundation rules, and toTableau by the four rules
        // that end on indices 10–17; each chain rule gets its own OppositeColorChain.
        toFoundation = instance.new SourceMoveRule();
        tableauMover = instance.new ChainPickRule(new OppositeColorChain());
        toTableau = instance.new TableauMoveRule(new OppositeColorChain());

        dealer = instance.new TopCardPickRule();
        resetMover = instance.new RedealAllowedCheck();
        dealMover = instance.new MoveChainWithUndo();
        resetter = instance.new SingleCardPickRule();
        resetOptions = instance.new MoveChainAction();
        scoring = instance.new AutoFinishCheck();
        wasteDealer = instance.new InitFoundationRank();
        wasteRules = instance.new WriteState();
        stockRules = instance.new ReadState();
        options = instance.new GameOptions();


        // The constructor's numbers give these ranges: 0 is the createDeck pile, 1 the waste, 2–9
        // the foundations, 10–17 the createTableau piles and 18 the createStock pile. So "tableau
        // to foundation" runs from 10–17 to 2–9, and "stock to foundation" runs from 18. "reset"
        // is the one entry whose second range (1) differs from its source (0).
        Cards.Rule[] temp = {
                new Cards.Rule("tableau to foundation", new Cards.Range(instance.wasteStart, instance.wasteEnd), new Cards.Range(instance.wasteStart, instance.wasteEnd), new Cards.Range(instance.foundationStart, instance.foundationEnd), Cards.HelpKind.AUTO, null, toFoundation, null),
                new Cards.Rule("stock to foundation", new Cards.Range(instance.tableauStart, instance.tableauEnd), new Cards.Range(instance.tableauStart, instance.tableauEnd), new Cards.Range(instance.foundationStart, instance.foundationEnd), Cards.HelpKind.AUTO, null, toFoundation, null),
                new Cards.Rule("discard to foundation", new Cards.Range(instance.wasteIndex, instance.wasteIndex), new Cards.Range(instance.wasteIndex, instance.wasteIndex), new Cards.Range(instance.foundationStart, instance.foundationEnd), Cards.HelpKind.AUTO, null, toFoundation, null),
                new Cards.Rule("tableau to tableau", new Cards.Range(instance.wasteStart, instance.wasteEnd), new Cards.Range(instance.wasteStart, instance.wasteEnd), new Cards.Range(instance.wasteStart, instance.wasteEnd), Cards.HelpKind.HELPFUL, tableauMover, toTableau, null),
                new Cards.Rule("stock to tableau", new Cards.Range(instance.tableauStart, instance.tableauEnd), new Cards.Range(instance.tableauStart, instance.tableauEnd), new Cards.Range(instance.wasteStart, instance.wasteEnd), Cards.HelpKind.AUTO, null, toTableau, null),
                new Cards.Rule("discard to tableau", new Cards.Range(instance.wasteIndex, instance.wasteIndex), new Cards.Range(instance.wasteIndex, instance.wasteIndex), new Cards.Range(instance.wasteStart, instance.wasteEnd), Cards.HelpKind.HELPFUL, null, toTableau, null),
                new Cards.Rule("deal", new Cards.Range(instance.stockIndex, instance.stockIndex), new Cards.Range(instance.stockIndex, instance.stockIndex), new Cards.Range(instance.wasteIndex, instance.wasteIndex), Cards.HelpKind.HELPFUL, dealer, null, dealMover),
                new Cards.Rule("reset", new Cards.Range(instance.stockIndex, instance.stockIndex), new Cards.Range(instance.wasteIndex, instance.wasteIndex), new Cards.Range(instance.stockIndex, instance.stockIndex), Cards.HelpKind.HELPFUL, resetter, resetMover, resetOptions),
                new Cards.Rule("foundation to tableau", new Cards.Range(instance.foundationStart, instance.foundationEnd), new Cards.Range(instance.foundationStart, instance.foundationEnd), new Cards.Range(instance.wasteStart, instance.wasteEnd), Cards.HelpKind.NO_HELP, null, toTableau, null)
        };
        int gameIndex = 2131689526;
        int seedVal = 2131689620;
        int seedMin = Cards.makeCard(0, 0, 1);
        int seedMax = Cards.makeCard(0, 48, 13);
        int seedDefault = 2;
        int displayNameId = 2131689692;
        Variant styleSuffix = GameRules.NO_VARIANT;


        // RULE_COUNT becomes 9, the length of temp, and the same array goes to GameRules so the
        // count and the table cannot drift apart.
        rules = temp;
        RULE_COUNT = rules.length;
        // The three nulls leave those hooks unset, and the Snapshot carries the options source, so
        // the redeal preference reaches the engine through settings.
        settings = new GameRules(
                seedVal, seedMin, seedMax,
                seedDefault,
                instance.columnCount,
                scoring,
                wasteDealer,
                null,
                null,
                null,
                wasteRules,
                stockRules,
                instance.pileSpecs,
                RULE_COUNT,
                temp,
                2,
                1,
                true,
                gameIndex,
                GameRules.Difficulty.EASY,
                GameRules.Difficulty.EASY,
                false,
                displayNameId,
                new Cards.Snapshot(8, 2, 1, 2, options),
                GameRules.NO_INTS,
                styleSuffix
        );
    }

    /**
     * This game has no draw mode setting.
     */
    @Override
    protected GameSettings.RedealCount getDrawMode() {
        return null;
    }

    /**
     * Constructor
     */
    public KlondikeRules2() {
        // Set before pileSpecs is built because createStock reads it as that pile's count
        // argument.
        this.descendingStart = 19;
        this.stockIndex = 0;
        // Each start is chained from the previous end: stock 0, waste 1, foundations 2, "waste"
        // range 10 to 17, tableau 18.
        this.wasteIndex = this.stockIndex + 1;
        this.foundationStart = this.wasteIndex + 1;
        this.foundationCount = 8;
        this.foundationEnd = this.foundationStart + 7;  // 2-9
        this.wasteStart = this.foundationEnd + 1;       // 10-17
        this.wasteCount = 8;
        this.wasteEnd = this.wasteStart + 7;
        this.tableauStart = this.wasteEnd + 1;
        this.tableauCount = 1;
        // Works out to 18 + 1 - 1 = 18, a one-pile range, so columnCount is 1 + 18 = 19, which
        // matches the nineteen specs below.
        this.tableauEnd = this.tableauStart + 1 - 1;
        this.columnCount = 1 + this.tableauEnd;
        // Same value that getOccupiedIndex compares originY with.
        this.emptyValue = 255;

        // Spec order must follow the index fields above (deck, waste, eight foundations, eight
        // tableau columns, stock last) or the rule ranges would point at the wrong piles.
        this.pileSpecs = new Cards.StackSpec[]{
                createDeck(9, 1),
                createWaste(8, 1),
                createFoundation(0, 1, 1),
                createFoundation(1, 1, 0),
                createFoundation(2, 1, 0),
                createFoundation(3, 1, 0),
                createFoundation(4, 1, 0),
                createFoundation(5, 1, 0),
                createFoundation(6, 1, 0),
                createFoundation(7, 1, 0),
                createTableau(0, 2),
                createTableau(1, 2),
                createTableau(2, 2),
                createTableau(3, 2),
                createTableau(4, 2),
                createTableau(5, 2),
                createTableau(6, 2),
                createTableau(7, 2),
                createStock(0, 0)};
    }

    /**
     * Creates the deck pile spec.
     *
     * @param column the column
     * @param rows   the rows
     * @return the pile spec.
     */
    private Cards.StackSpec createDeck(int column, int rows) {
        // The fourth argument mirrors the column as 9 - column, so createDeck(9, 1) gives 0.
        return new Cards.StackSpec(GameState.PileType.DECK, column, rows, 9 - column, rows, Cards.STACK_KIND_80, GameState.SpreadMode.TOP_COUNT, false, false, 0, Cards.DealDirection.DOWN, 0);
    }

    private class GameOptions extends GameRules.PreferenceSource {

        @Override
        public GameSettings.PileLimit getPreference() {
            // Looked up through the shared registry each time getPreference is called, rather than
            // cached.
            return TableView.optionsRegistry.getAmericanToadRedeals();
        }
    }

    /**
     * Creates a foundation pile spec.
     *
     * @param column the column
     * @param rows   the rows
     * @param count  the count
     * @return the pile spec.
     */
    private Cards.StackSpec createFoundation(int column, int rows, int count) {
        // The fourth argument is column + 2, so foundations 0 to 7 give 2 to 9; only foundation 0
        // is created with count 1.
        return new Cards.StackSpec(GameState.PileType.FOUNDATION, column, rows, column + 2, rows, Cards.STACK_KIND_80, GameState.SpreadMode.TOP, false, false, count, Cards.DealDirection.UP, 0);
    }

    /**
     * Creates the stock pile spec.
     *
     * @param X    the x
     * @param rows the rows
     * @return the pile spec.
     */
    private Cards.StackSpec createStock(int X, int rows) {
        // Passes descendingStart (19) in the slot where foundations pass their count, and is the
        // only spec here with the first flag set to true; createStock(0, 0) gives 9 - 0 = 9.
        return new Cards.StackSpec(GameState.PileType.STOCK, X, rows, 9 - X, rows, Cards.STACK_KIND_80, GameState.SpreadMode.ALL, true, false, descendingStart, Cards.DealDirection.UP, 0);
    }

    /**
     * Creates a tableau pile spec.
     *
     * @param col the col
     * @param row the row
     * @return the pile spec.
     */
    private Cards.StackSpec createTableau(int col, int row) {
        // Uses STACK_KIND_96 where every other helper uses STACK_KIND_80; col + 2 maps columns 0
        // to 7 onto 2 to 9, the same values the foundations get.
        return new Cards.StackSpec(GameState.PileType.TABLEAU, col, row, col + 2, row, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, false, 1, Cards.DealDirection.UP, 0);
    }

    /**
     * Creates the waste pile spec.
     *
     * @param column the column
     * @param rows   the rows
     * @return the pile spec.
     */
    private Cards.StackSpec createWaste(int column, int rows) {
        // createWaste(8, 1) gives 9 - 8 = 1 for the mirrored column.
        return new Cards.StackSpec(GameState.PileType.WASTE, column, rows, 9 - column, rows, Cards.STACK_KIND_80, GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.UP, 0);
    }

    /**
     * Scans tableauStart through tableauEnd in order and returns the first index whose stack's
     * originY is not 255, or -1 when every stack there has originY 255; with both ends at 18, only
     * index 18 is checked.
     */
    @Override
    protected int getOccupiedIndex(Cards state) {
        int index = tableauStart;
        while (index <= tableauEnd) {
            if (state.getStack(index).originY != 255) {
                return index;
            }
            index++;
        }
        return -1;
    }
}
