/*
 * Builds the static rule set for an eleven-pile game. The constructor lays out pile indices and
 * stack specs, the static fields wire shared inner-class rule objects into a table of named moves,
 * and gameConfig bundles the table, the specs and the handlers into one GameRules object. Static
 * fields are initialized top to bottom, so `instance` must be constructed before any rule object
 * or range that reads its index fields. Index ranges are chained in the constructor, so the rule
 * table and the pile specs stay in step as long as both are built from the same fields.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState;

public class FoundationTableauRules extends AbstractGameRules {
    /**
     * This is created first because every rule object below is an inner-class instance bound to
     * it, and every range reads its constructor-computed indices. If this line moved lower,
     * `instance` would still be null when those initializers run.
     */
    protected static FoundationTableauRules instance = new FoundationTableauRules();
    /**
     * Shared by the three to-foundation rules below, so any change to it changes all three.
     */
    private static AbstractGameRules.SourceMoveRule foundationRuleSource = instance.new SourceMoveRule();
    /**
     * The pick rule and the drop check for tableau moves each get their own SuitChain.
     */
    private static AbstractGameRules.ChainPickRule tableauMoveSource = instance.new ChainPickRule(new AbstractGameRules.SuitChain());
    /**
     * Shared as the target check by the four rules whose destination range is
     * wasteStart..wasteEnd.
     */
    private static AbstractGameRules.TableauMoveRule tableauDestinationSource = instance.new TableauMoveRule(new AbstractGameRules.SuitChain());
    private static AbstractGameRules.TopCardPickRule dealSource = instance.new TopCardPickRule();
    private static AbstractGameRules.RedealAllowedCheck resetSource = instance.new RedealAllowedCheck();
    private static AbstractGameRules.MoveChainWithUndo dealHandler = instance.new MoveChainWithUndo();
    private static AbstractGameRules.SingleCardPickRule resetRule = instance.new SingleCardPickRule();
    private static AbstractGameRules.MoveChainAction resetHandler = instance.new MoveChainAction();
    private static AbstractGameRules.AutoFinishCheck drawHandler = instance.new AutoFinishCheck();
    private static AbstractGameRules.InitFoundationRank stockHandler = instance.new InitFoundationRank();
    private static AbstractGameRules.WriteState selectHandler = instance.new WriteState();
    private static AbstractGameRules.ReadState dropHandler = instance.new ReadState();
    /**
     * Each rule gives a name, two source ranges, a destination range, a help level, then an
     * optional pick rule, target check and handler, with null where a rule supplies none. With the
     * constructor's values, wasteStart..wasteEnd is 6..9 (the four tableauPile specs),
     * tableauStart..tableauEnd is 10..10 (the stockPile spec), the foundations are 2..5,
     * wasteIndex is 1 and stockIndex is 0. Only "reset" has a second range that differs from its
     * first: it starts at 0, reads 1 and lands on 0.
     */
    private static Cards.Rule[] pileSpecs2 = new Cards.Rule[] {
            new Cards.Rule("tableau to foundation", new Cards.Range(instance.wasteStart, instance.wasteEnd), new Cards.Range(instance.wasteStart, instance.wasteEnd), new Cards.Range(instance.foundationStart, instance.foundationEnd), Cards.HelpKind.AUTO, null, foundationRuleSource, null),
            new Cards.Rule("reserve to foundation", new Cards.Range(instance.tableauStart, instance.tableauEnd), new Cards.Range(instance.tableauStart, instance.tableauEnd), new Cards.Range(instance.foundationStart, instance.foundationEnd), Cards.HelpKind.AUTO, null, foundationRuleSource, null),
            new Cards.Rule("waste to foundation", new Cards.Range(instance.wasteIndex, instance.wasteIndex), new Cards.Range(instance.wasteIndex, instance.wasteIndex), new Cards.Range(instance.foundationStart, instance.foundationEnd), Cards.HelpKind.AUTO, null, foundationRuleSource, null),
            new Cards.Rule("tableau to tableau", new Cards.Range(instance.wasteStart, instance.wasteEnd), new Cards.Range(instance.wasteStart, instance.wasteEnd), new Cards.Range(instance.wasteStart, instance.wasteEnd), Cards.HelpKind.HELPFUL, tableauMoveSource, tableauDestinationSource, null),
            new Cards.Rule("reserve to tableau", new Cards.Range(instance.tableauStart, instance.tableauEnd), new Cards.Range(instance.tableauStart, instance.tableauEnd), new Cards.Range(instance.wasteStart, instance.wasteEnd), Cards.HelpKind.AUTO, null, tableauDestinationSource, null),
            new Cards.Rule("waste to tableau", new Cards.Range(instance.wasteIndex, instance.wasteIndex), new Cards.Range(instance.wasteIndex, instance.wasteIndex), new Cards.Range(instance.wasteStart, instance.wasteEnd), Cards.HelpKind.HELPFUL, null, tableauDestinationSource, null),
            new Cards.Rule("deal", new Cards.Range(instance.stockIndex, instance.stockIndex), new Cards.Range(instance.stockIndex, instance.stockIndex), new Cards.Range(instance.wasteIndex, instance.wasteIndex), Cards.HelpKind.HELPFUL, dealSource, null, dealHandler),
            new Cards.Rule("reset", new Cards.Range(instance.stockIndex, instance.stockIndex), new Cards.Range(instance.wasteIndex, instance.wasteIndex), new Cards.Range(instance.stockIndex, instance.stockIndex), Cards.HelpKind.HELPFUL, resetRule, resetSource, resetHandler),
            new Cards.Rule("foundation to tableau", new Cards.Range(instance.foundationStart, instance.foundationEnd), new Cards.Range(instance.foundationStart, instance.foundationEnd), new Cards.Range(instance.wasteStart, instance.wasteEnd), Cards.HelpKind.NO_HELP, null, tableauDestinationSource, null)
    };

    /**
     * Taken from the array length, so adding or removing a rule keeps the count passed to
     * gameConfig correct.
     */
    private static final int pileSpecCount = FoundationTableauRules.pileSpecs2.length;

    /**
     * Reads instance.columnCount (11) and instance.pileSpecs, so it depends on the constructor
     * having already run, which the declaration order above ensures.
     */
    public static GameRules gameConfig = new GameRules(2131689625, Cards.makeCard(0, 0, 1), Cards.makeCard(0, 48, 13), 1, instance.columnCount, drawHandler, stockHandler, null, null, null, selectHandler, dropHandler, instance.pileSpecs, pileSpecCount, FoundationTableauRules.pileSpecs2, 1, 1, true, 2131689531, GameRules.Difficulty.MEDIUM, GameRules.Difficulty.EASY, true, 2131689702, Cards.Snapshot.EMPTY, new int[]{2131689603}, GameRules.NO_VARIANT);

    /**
     * Each group of indices starts one past the previous group's end: 0, 1, foundations 2..5 (2 +
     * 4 - 1), then 6..9, then 10..10, giving columnCount 11, which equals the pileSpecs length.
     * Changing pileCount, slotCount or rowCount shifts every later index and every rule range with
     * it. The array size and the literal slots below do not follow such a change and must be
     * edited by hand.
     */
    public FoundationTableauRules() {
        this.rankCount = 13;
        this.stockIndex = 0;
        this.wasteIndex = 1;
        this.foundationStart = this.wasteIndex + 1;
        this.pileCount = 4;
        this.foundationEnd = (this.foundationStart + this.pileCount) - 1;
        this.wasteStart = this.foundationEnd + 1;
        this.slotCount = 4;
        this.wasteEnd = this.wasteStart + this.slotCount - 1;
        this.tableauStart = this.wasteEnd + 1;
        this.rowCount = 1;
        this.tableauEnd = this.tableauStart + this.rowCount - 1;
        this.columnCount = this.tableauEnd + 1;
        this.emptyValue = 255;
        this.pileSpecs = new Cards.StackSpec[11];
        // Deck, waste and stock pass 5 - x as their fourth argument, so column 5 gives 0 and
        // column 4 gives 1. Foundation and tableau piles pass x + 2 instead, turning 0..3 into
        // 2..5.
        this.pileSpecs[0] = deckPile(5, 0);
        this.pileSpecs[1] = wastePile(4, 0);
        // Only the first foundation passes 1 as its tenth argument; the other three pass 0.
        this.pileSpecs[2] = foundationPile(0, 0, 1);
        this.pileSpecs[3] = foundationPile(1, 0, 0);
        this.pileSpecs[4] = foundationPile(2, 0, 0);
        this.pileSpecs[5] = foundationPile(3, 0, 0);
        this.pileSpecs[6] = tableauPile(0, 1);
        this.pileSpecs[7] = tableauPile(1, 1);
        this.pileSpecs[8] = tableauPile(2, 1);
        this.pileSpecs[9] = tableauPile(3, 1);
        // Slot 10, the last index, is built by stockPile, which passes rankCount (13) in the tenth
        // position where the tableau piles pass 1.
        this.pileSpecs[10] = stockPile(5, 1);
    }

    /**
     * The deck is the only spec using SpreadMode.TOP_COUNT and DealDirection.DOWN; every other
     * builder uses UP.
     */
    private Cards.StackSpec deckPile(int x, int y) {
        return new Cards.StackSpec(GameState.PileType.DECK,
                x,
                y,
                5 - x,
                y,
                Cards.STACK_KIND_80,
                GameState.SpreadMode.TOP_COUNT,
                false,
                false,
                0,
                Cards.DealDirection.DOWN,
                0);
    }

    private Cards.StackSpec foundationPile(int x, int y, int left) {
        return new Cards.StackSpec(GameState.PileType.FOUNDATION,
                x,
                y,
                2 + x,
                y,
                Cards.STACK_KIND_80,
                GameState.SpreadMode.TOP,
                false,
                false,
                left,
                Cards.DealDirection.UP,
                0);
    }

    private Cards.StackSpec stockPile(int c, int r) {
        return new Cards.StackSpec(GameState.PileType.STOCK,
                c,
                r,
                5 - c,
                r,
                Cards.STACK_KIND_80,
                GameState.SpreadMode.TOP,
                false,
                false,
                this.rankCount,
                Cards.DealDirection.UP,
                0);
    }

    /**
     * Tableau piles differ from every other builder by using STACK_KIND_96 and SpreadMode.ALL.
     */
    private Cards.StackSpec tableauPile(int c, int r) {
        return new Cards.StackSpec(GameState.PileType.TABLEAU,
                c,
                r,
                c + 2,
                r,
                Cards.STACK_KIND_96,
                GameState.SpreadMode.ALL,
                false,
                false,
                1,
                Cards.DealDirection.UP, 0);
    }

    private Cards.StackSpec wastePile(int c, int r) {
        return new Cards.StackSpec(GameState.PileType.WASTE,
                c,
                r,
                5 - c,
                r,
                Cards.STACK_KIND_80,
                GameState.SpreadMode.TOP,
                false,
                false,
                0,
                Cards.DealDirection.UP,
                0);
    }

    /**
     * Looked up in the global options registry on every call rather than stored, so whatever
     * Canfield cards-dealt setting holds at that moment is returned.
     */
    @Override
    protected GameSettings.RedealCount getDrawMode() {
        return TableView.optionsRegistry.getCanfieldCardsDealt();
    }

}
