/*
 * Builds the rules for a ten-pile solitaire layout: one shared instance whose constructor fixes
 * every pile index and pile spec, inner rule objects bound to that instance, a nine-entry move
 * table that pairs pile ranges with those objects, and the GameRules descriptor that gathers them
 * all. Static fields initialise in textual order, so each initialiser relies on the fields
 * declared above it. PreferenceLookup passes a setting from the shared options registry into the
 * descriptor's snapshot.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState;

public class KlondikeRules3 extends AbstractGameRules {

    /**
     * This must stay the first static field. The instance.new creations and Range bounds below
     * dereference it, and they would throw NullPointerException if it were still null.
     */
    protected static KlondikeRules3 instance = new KlondikeRules3();
    /**
     * One checker serves all three foundation-bound rules, and tableauCheck serves all four rules
     * that land on piles 6-8, so any state these objects keep is shared across those rules.
     */
    private static SourceMoveRule foundationCheck = instance.new SourceMoveRule();
    private static ChainPickRule tableauSetup = instance.new ChainPickRule(new SameSuitRunChain());
    private static TableauMoveRule tableauCheck = instance.new TableauMoveRule(new SameSuitRunChain());
    private static TopCardPickRule dealSetup = instance.new TopCardPickRule();
    private static RedealAllowedCheck resetCheck = instance.new RedealAllowedCheck();
    private static MoveChainWithUndo dealMover = instance.new MoveChainWithUndo();
    private static SingleCardPickRule resetSetup = instance.new SingleCardPickRule();
    private static MoveChainAction resetMover = instance.new MoveChainAction();
    private static AutoFinishCheck winCheck = instance.new AutoFinishCheck();
    private static InitFoundationRank moveCallback = instance.new InitFoundationRank();
    private static WriteState stateWriter = instance.new WriteState();
    private static ReadState stateReader = instance.new ReadState();
    private static PreferenceLookup preferenceLookup = instance.new PreferenceLookup();

    /**
     * Each entry is a name, three pile ranges, a help kind, then an optional pick rule, checker
     * and mover. With the constructor's indices, wasteStart..wasteEnd is piles 6-8 (made by
     * createTableauPile), tableauStart..tableauEnd is pile 9 alone (made by createStockPile),
     * wasteIndex is 1 and stockIndex is 0. Only "reset" has differing first two ranges: 0 then 1,
     * landing on 0.
     */
    private static Cards.Rule[] moves = {
            new Cards.Rule("tableau to foundation",
                    new Cards.Range(instance.wasteStart, instance.wasteEnd),
                    new Cards.Range(instance.wasteStart, instance.wasteEnd),
                    new Cards.Range(instance.foundationStart, instance.foundationEnd),
                    Cards.HelpKind.AUTO, null, foundationCheck, null
            ),
            new Cards.Rule("stock to foundation",
                    new Cards.Range(instance.tableauStart, instance.tableauEnd),
                    new Cards.Range(instance.tableauStart, instance.tableauEnd),
                    new Cards.Range(instance.foundationStart, instance.foundationEnd),
                    Cards.HelpKind.AUTO, null, foundationCheck, null
            ),
            new Cards.Rule("discard to foundation",
                    new Cards.Range(instance.wasteIndex, instance.wasteIndex),
                    new Cards.Range(instance.wasteIndex, instance.wasteIndex),
                    new Cards.Range(instance.foundationStart, instance.foundationEnd),
                    Cards.HelpKind.AUTO, null, foundationCheck, null
            ),
            new Cards.Rule("tableau to tableau",
                    new Cards.Range(instance.wasteStart, instance.wasteEnd),
                    new Cards.Range(instance.wasteStart, instance.wasteEnd),
                    new Cards.Range(instance.wasteStart, instance.wasteEnd),
                    Cards.HelpKind.HELPFUL, tableauSetup, tableauCheck, null
            ),
            new Cards.Rule("stock to tableau",
                    new Cards.Range(instance.tableauStart, instance.tableauEnd),
                    new Cards.Range(instance.tableauStart, instance.tableauEnd),
                    new Cards.Range(instance.wasteStart, instance.wasteEnd),
                    Cards.HelpKind.AUTO, null, tableauCheck, null
            ),
            new Cards.Rule("discard to tableau",
                    new Cards.Range(instance.wasteIndex, instance.wasteIndex),
                    new Cards.Range(instance.wasteIndex, instance.wasteIndex),
                    new Cards.Range(instance.wasteStart, instance.wasteEnd),
                    Cards.HelpKind.HELPFUL, null, tableauCheck, null
            ),
            new Cards.Rule("deal",
                    new Cards.Range(instance.stockIndex, instance.stockIndex),
                    new Cards.Range(instance.stockIndex, instance.stockIndex),
                    new Cards.Range(instance.wasteIndex, instance.wasteIndex),
                    Cards.HelpKind.HELPFUL, dealSetup, null, dealMover
            ),
            new Cards.Rule("reset",
                    new Cards.Range(instance.stockIndex, instance.stockIndex),
                    new Cards.Range(instance.wasteIndex, instance.wasteIndex),
                    new Cards.Range(instance.stockIndex, instance.stockIndex),
                    Cards.HelpKind.HELPFUL, resetSetup, resetCheck, resetMover
            ),
            new Cards.Rule("foundation to tableau",
                    new Cards.Range(instance.foundationStart, instance.foundationEnd),
                    new Cards.Range(instance.foundationStart, instance.foundationEnd),
                    new Cards.Range(instance.wasteStart, instance.wasteEnd),
                    Cards.HelpKind.NO_HELP, null, tableauCheck, null
            )};

    private static final int MOVE_COUNT = moves.length;

    /**
     * Created last because it reads moves, MOVE_COUNT, the rule objects, and instance.pileCount
     * and pileSpecs. The pile count it receives (10) has to agree with the ten specs.
     */
    public static GameRules game = new GameRules(
            2131689629, Cards.makeCard(0, 0, 1),
            Cards.makeCard(0, 48, 13), 1,
            instance.pileCount, winCheck, moveCallback, null, null, null, stateWriter,
            stateReader,
            instance.pileSpecs,
            MOVE_COUNT, moves, 1, 1, true, 2131689535, GameRules.Difficulty.HARD, GameRules.Difficulty.EASY, false,
            2131689710, new Cards.Snapshot(4, 1, 1, 1, preferenceLookup), GameRules.NO_INTS, GameRules.NO_VARIANT
    );

    // Pile layout: deck, waste, four foundations, three tableau piles and the stock.
    public KlondikeRules3() {
        // Assigned before pileSpecs is built, since createStockPile reads it as the stock pile's
        // value argument.
        rankCount = 12;
        stockIndex = 0;
        wasteIndex = 1;
        foundationStart = 2;
        foundationCount = 4;
        // firstTableau is 6, the first index after deck 0, waste 1 and foundations 2-5. Every
        // later bound is derived from it.
        int firstTableau = 2 + 4;
        foundationEnd = firstTableau - 1;
        wasteStart = firstTableau;
        wasteCount = 3;
        wasteEnd = firstTableau + 2;
        // tableauStart and tableauEnd are both 9, a one-pile range, while wasteStart..wasteEnd
        // above spans 6-8. pileCount then comes to 10.
        tableauStart = firstTableau + 3;
        tableauCount = 1;
        tableauEnd = firstTableau + 3;
        pileCount = firstTableau + 4;
        // getOccupiedIndex compares originY against the same 255.
        emptyValue = 255;
        // Array position is the pile index, so this order must follow the indices above: 0 deck, 1
        // waste, 2-5 foundations (only the first gets value 1), 6-8 tableau, 9 stock.
        pileSpecs = new Cards.StackSpec[] {
                createDeckPile(5, 0),
                createWastePile(4, 0),
                createFoundationPile(0, 0, 1),
                createFoundationPile(1, 0, 0),
                createFoundationPile(2, 0, 0),
                createFoundationPile(3, 0, 0),
                createTableauPile(1, 1),
                createTableauPile(2, 1),
                createTableauPile(3, 1),
                createStockPile(5, 1),
        };
    }

    /**
     * The fourth StackSpec argument is 5 - centreX, so the deck at x 5 gets 0. By the same form,
     * the waste (x 4) gets 1 and the stock (x 5) gets 0.
     */
    private Cards.StackSpec createDeckPile(int centreX, int centreY) {
        return new Cards.StackSpec(
                GameState.PileType.DECK, centreX, centreY, 5
                - centreX, centreY, Cards.STACK_KIND_80, GameState.SpreadMode.TOP_COUNT,
                false, false, 0, Cards.DealDirection.DOWN, 0
        );
    }

    /**
     * The fourth argument is centreX + 2, so foundations at x 0-3 get 2-5.
     */
    private Cards.StackSpec createFoundationPile(int centreX, int centreY, int valueTop) {
        return new Cards.StackSpec(
                GameState.PileType.FOUNDATION, centreX, centreY, centreX + 2,
                centreY, Cards.STACK_KIND_80, GameState.SpreadMode.TOP, false,
                false, valueTop, Cards.DealDirection.UP, 0
        );
    }

    private Cards.StackSpec createStockPile(int centreX, int centreY) {
        return new Cards.StackSpec(
                GameState.PileType.STOCK, centreX, centreY, 5
                - centreX, centreY, Cards.STACK_KIND_80, GameState.SpreadMode.TOP,
                false, false, rankCount, Cards.DealDirection.UP, 0
        );
    }

    /**
     * The fourth argument is centreX + 1, so x 1-3 give 2-4. Only these piles use STACK_KIND_96
     * and SpreadMode.ALL.
     */
    private Cards.StackSpec createTableauPile(int centreX, int centreY) {
        return new Cards.StackSpec(
                GameState.PileType.TABLEAU, centreX, centreY, centreX + 1,
                centreY, Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false,
                false, 1, Cards.DealDirection.UP, 0
        );
    }

    private Cards.StackSpec createWastePile(int centreX, int centreY) {
       return new Cards.StackSpec(
                GameState.PileType.WASTE, centreX, centreY, 5
                - centreX, centreY, Cards.STACK_KIND_80, GameState.SpreadMode.TOP,
                false, false, 0, Cards.DealDirection.UP, 0
        );
    }

    @Override
    protected GameSettings.RedealCount getDrawMode() {
        return null;
    }

    // First stock pile that still holds a card, or -1.
    @Override
    protected int getOccupiedIndex(Cards game) {
        // With tableauStart and tableauEnd both 9, the loop tests only pile 9, so the result is 9
        // or -1. An originY of 255 counts as empty.
        for (int i = tableauStart; i <= tableauEnd; i++) {
            if (game.getStack(i).originY != 255) return i;
        }
        return -1;
    }

    private class PreferenceLookup extends GameRules.PreferenceSource {

        @Override
        public GameSettings.PileLimit getPreference() {
            // Queried from the registry on every call rather than captured when the class loads.
            return TableView.optionsRegistry.getChameleonRedeals();
        }
    }
}
