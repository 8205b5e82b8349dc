/*
 * Sets up the rules for the Storehouse solitaire game: an eleven-pile layout, nine move rules, and
 * a callback that lays out the opening deal. The single shared instance is built first, and its
 * constructor fixes every pile index; the static block then reads those indexes to build the move
 * rules and the public gameRules object that packages them. The field names do not match the piles
 * they index: wasteStart..wasteEnd are the four tableau piles and tableauStart is the stock pile.
 * When play starts, AutoMover moves the four twos from the deck to the foundations, then one card
 * to each tableau pile, then twelve to the stock pile.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.TableView;
import com.brivavan.revisited.exceptions.ReportException;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState;
import game.state.GameState.PileType;
import game.state.GameState.SpreadMode;
import game.state.Board;

public class StorehouseGame extends AbstractGameRules {
    /**
     * Static initializers run in textual order, so this must stay above the static block: the
     * constructor sets every pile index before the block reads them through instance. Placed after
     * the block, instance would still be null there and every instance.new call would throw a
     * NullPointerException.
     */
    protected static StorehouseGame instance = new StorehouseGame();

    /**
     * Assigned once in the static block from moveRules.length, which is nine.
     */
    private static final int moveRuleCount;
    private static AutoMover storehouseMover;
    private static StorehouseHints storehouseCounter;
    private static AbstractGameRules.ChainPickRule tableauSource;
    private static AbstractGameRules.TableauMoveRule tableauTarget;
    private static AbstractGameRules.SourceMoveRule foundationChooser;
    private static AbstractGameRules.SingleCardPickRule resetSource;
    private static AbstractGameRules.RedealAllowedCheck stockRecycler;
    private static AbstractGameRules.TopCardPickRule dealer;
    private static AbstractGameRules.AutoFinishCheck stockDealer;
    private static AbstractGameRules.MoveChainWithUndo dealTarget;
    private static AbstractGameRules.MoveChainAction resetTarget;
    private static Cards.Rule[] moveRules;
    public static GameRules gameRules;

    static {
        // foundationChooser is the target check for all three rules that end on a foundation.
        foundationChooser = instance.new SourceMoveRule();

        tableauSource = instance.new ChainPickRule(new AbstractGameRules.OppositeColorChain());
        // Both the pick rule and the target rule use OppositeColorChain. tableauTarget is reused
        // by all four rules whose target range is the tableau piles.
        tableauTarget = instance.new TableauMoveRule(new AbstractGameRules.OppositeColorChain());

        dealer = instance.new TopCardPickRule();
        stockRecycler = instance.new RedealAllowedCheck();

        dealTarget = instance.new MoveChainWithUndo();

        resetSource = instance.new SingleCardPickRule();
        resetTarget = instance.new MoveChainAction();

        stockDealer = instance.new AutoFinishCheck();
        storehouseMover = instance.new AutoMover();
        storehouseCounter = instance.new StorehouseHints();

        Cards.Rule tableauToFoundation;
        Cards.Rule stockToFoundation;
        Cards.Rule discardToFoundation;

        Cards.Rule tableauToTableau;
        Cards.Rule stockToTableau;
        Cards.Rule discardToTableau;

        Cards.Rule deal;
        Cards.Rule reset;

        Cards.Rule foundationToTableau;

        // wasteStart..wasteEnd is 6..9, which the constructor gives to the tableau piles. Despite
        // the range names, this rule moves cards from the tableau onto foundations 2..5.
        tableauToFoundation = new Cards.Rule("tableau to foundation",
                new Cards.Range(instance.wasteStart, instance.wasteEnd),
                new Cards.Range(instance.wasteStart, instance.wasteEnd),
                new Cards.Range(instance.foundationStart, instance.foundationEnd),
                Cards.HelpKind.AUTO,

                null,
                foundationChooser,
                null
        );

        // tableauStart..tableauEnd is 10..10, the stock pile in pileSpecs, so this rule moves from
        // the stock pile to a foundation.
        stockToFoundation = new Cards.Rule("stock to foundation",
                new Cards.Range(instance.tableauStart, instance.tableauEnd),
                new Cards.Range(instance.tableauStart, instance.tableauEnd),
                new Cards.Range(instance.foundationStart, instance.foundationEnd),
                Cards.HelpKind.AUTO,

                null,
                foundationChooser,
                null
        );

        // Pile 1 is the waste.
        discardToFoundation = new Cards.Rule("discard to foundation",
                new Cards.Range(instance.wasteIndex, instance.wasteIndex),
                new Cards.Range(instance.wasteIndex, instance.wasteIndex),
                new Cards.Range(instance.foundationStart, instance.foundationEnd),
                Cards.HelpKind.AUTO,

                null,
                foundationChooser,
                null
        );

        // Of the rules that end on the tableau, this is the only one given a source pick rule
        // (ChainPickRule), so only here can a run be taken rather than a single card.
        tableauToTableau = new Cards.Rule("tableau to tableau",
                new Cards.Range(instance.wasteStart, instance.wasteEnd),
                new Cards.Range(instance.wasteStart, instance.wasteEnd),
                new Cards.Range(instance.wasteStart, instance.wasteEnd),
                Cards.HelpKind.HELPFUL,

                tableauSource,
                tableauTarget,
                null
        );

        stockToTableau = new Cards.Rule("stock to tableau",
                new Cards.Range(instance.tableauStart, instance.tableauEnd),
                new Cards.Range(instance.tableauStart, instance.tableauEnd),
                new Cards.Range(instance.wasteStart, instance.wasteEnd),
                Cards.HelpKind.AUTO,

                null,
                tableauTarget,
                null
        );

        discardToTableau = new Cards.Rule("discard to tableau",
                new Cards.Range(instance.wasteIndex, instance.wasteIndex),
                new Cards.Range(instance.wasteIndex, instance.wasteIndex),
                new Cards.Range(instance.wasteStart, instance.wasteEnd),
                Cards.HelpKind.HELPFUL,

                null,
                tableauTarget,
                null
        );

        // Moves from pile 0, the deck, to pile 1, the waste, with a top-card pick and an action
        // that records an undo step.
        deal = new Cards.Rule("deal",
                new Cards.Range(instance.stockIndex, instance.stockIndex),
                new Cards.Range(instance.stockIndex, instance.stockIndex),
                new Cards.Range(instance.wasteIndex, instance.wasteIndex),
                Cards.HelpKind.HELPFUL,

                dealer,
                null,
                dealTarget
        );

        // This is the only rule whose first and second ranges differ: the deck, then the waste.
        // The deck is the target, and stockRecycler decides whether the move is allowed.
        reset = new Cards.Rule("reset",
                new Cards.Range(instance.stockIndex, instance.stockIndex),
                new Cards.Range(instance.wasteIndex, instance.wasteIndex),
                new Cards.Range(instance.stockIndex, instance.stockIndex),
                Cards.HelpKind.HELPFUL,
                resetSource,
                stockRecycler,
                resetTarget
        );

        // This is the only rule marked NO_HELP. It lets a card go back from a foundation onto a
        // tableau pile.
        foundationToTableau = new Cards.Rule("foundation to tableau",
                new Cards.Range(instance.foundationStart, instance.foundationEnd),
                new Cards.Range(instance.foundationStart, instance.foundationEnd),
                new Cards.Range(instance.wasteStart, instance.wasteEnd),
                Cards.HelpKind.NO_HELP,

                null,
                tableauTarget,
                null
        );

        // moveRuleCount is taken from this array's length, so a rule added here needs no separate
        // count change.
        moveRules = new Cards.Rule[]{
                tableauToFoundation,
                stockToFoundation,
                discardToFoundation,

                tableauToTableau,
                stockToTableau,
                discardToTableau,

                deal,
                reset,
                foundationToTableau,
        };
        moveRuleCount = moveRules.length;

        // The deal callback (storehouseMover) and the auto-finish check (stockDealer) reach the
        // engine only through this object. storehouseCounter goes in through the Snapshot.
        gameRules = new GameRules(2131689663,
                Cards.makeCard(0, 0, 1),
                Cards.makeCard(0, 48, 13),
                1,
                instance.columnCount,
                stockDealer,
                storehouseMover,
                null,
                null,
                null,
                null,
                null,
                instance.pileSpecs,
                moveRuleCount,
                moveRules,
                1,
                1,
                true,
                2131689568,
                GameRules.Difficulty.MEDIUM,
                GameRules.Difficulty.EASY,
                false,
                2131689824,
                new Cards.Snapshot(4, 1, 1, 1, storehouseCounter),
                GameRules.NO_INTS,
                GameRules.NO_VARIANT);
    }

    public StorehouseGame() {
        // AutoMover uses this as the number of cards dealt onto the stock pile, so it sets the
        // stock pile's starting size.
        rankCount = 12;

        // The indexes chain from one another: deck 0, waste 1, foundations 2..5, tableau 6..9,
        // stock 10, and columnCount 11. These match the eleven pileSpecs entries in order, so a
        // changed count shifts every later index and pileSpecs must still list the piles in this
        // order.
        stockIndex = 0;
        wasteIndex = 1;    // The waste
        foundationStart = 2;    // The first foundation pile
        pileCount = 4;
        foundationEnd = foundationStart + pileCount - 1; // the final foundation pile
        wasteStart = foundationEnd + 1; // first tableau pile
        slotCount = 4;
        wasteEnd = wasteStart + slotCount - 1;   // last tableau pile
        tableauStart = wasteEnd + 1;    // the stock pile
        rowCount = 1;
        tableauEnd = tableauStart + rowCount - 1;
        columnCount = tableauEnd + 1;

        emptyValue = Cards.rankOf(Cards.TWO_KIND_80);  // It's twos in the foundation everywhere.

        // emptyValue must be set before this array is built, because newFoundationPile reads it.
        pileSpecs = new Cards.StackSpec[]{
                // Deck
                newDeckPile(5, 0),
                // Waste
                newWastePile(4, 0),
                // Foundation piles
                newFoundationPile(0, 0),
                newFoundationPile(1, 0),
                newFoundationPile(2, 0),
                newFoundationPile(3, 0),
                // Tableau piles
                newTableauPile(0, 1),
                newTableauPile(1, 1),
                newTableauPile(2, 1),
                newTableauPile(3, 1),
                // Stock pile
                newStockPile(5, 1)
        };
    }

    @Override
    protected GameSettings.RedealCount getDrawMode() {
        return null;
    }

    /**
     * The fourth argument is 5 - yOffset. The deck and stock piles pass 5 and get 0; the waste
     * passes 4 and gets 1.
     */
    private Cards.StackSpec newWastePile(int yOffset, int xOffset) {
        return new Cards.StackSpec(PileType.WASTE,
                yOffset,
                xOffset,
                5 - yOffset,
                xOffset,
                Cards.STACK_KIND_80,
                SpreadMode.TOP,
                false,
                false,
                0,
                Cards.DealDirection.UP,
                0);
    }

    /**
     * Passes yIndex + 2 as the fourth argument, which is 2..5 for columns 0..3, and spreads every
     * card in the pile.
     */
    private Cards.StackSpec newTableauPile(int yIndex, int xIndex) {
        return new Cards.StackSpec(PileType.TABLEAU,
                yIndex,
                xIndex,
                yIndex + 2,
                xIndex,
                Cards.STACK_KIND_96,
                SpreadMode.ALL,
                false,
                false,
                0,
                Cards.DealDirection.UP,
                0);
    }

    /**
     * Gives emptyValue as the pile kind, where the other piles pass a STACK_KIND constant.
     */
    private Cards.StackSpec newFoundationPile(int yIndex, int xIndex) {
        return new Cards.StackSpec(PileType.FOUNDATION,
                yIndex,
                xIndex,
                yIndex + 2,
                xIndex,
                emptyValue,
                SpreadMode.TOP,
                false,
                false,
                0,
                Cards.DealDirection.UP,
                0);
    }

    private Cards.StackSpec newStockPile(int yOffset, int xOffset) {
        return new Cards.StackSpec(PileType.STOCK,
                yOffset,
                xOffset,
                5 - yOffset,
                xOffset,
                Cards.STACK_KIND_80,
                SpreadMode.TOP,
                false,
                false,
                0,
                Cards.DealDirection.UP,
                0);
    }

    /**
     * The deck is the only pile dealt DOWN and the only one spread with TOP_COUNT.
     */
    private Cards.StackSpec newDeckPile(int yOffset, int xOffset) {
        return new Cards.StackSpec(PileType.DECK,
                yOffset,
                xOffset,
                5 - yOffset,
                xOffset,
                Cards.STACK_KIND_80,
                SpreadMode.TOP_COUNT,
                false,
                false,
                0,
                Cards.DealDirection.DOWN,
                0);
    }

    /**
     * Reads the storehouse redeal preference from the options registry. gameRules receives it
     * inside its Snapshot.
     */
    private class StorehouseHints extends GameRules.PreferenceSource {

        @Override
        public GameSettings.PileLimit getPreference() {
            return TableView.optionsRegistry.getStorehouseRedeals();
        }
    }

    /**
     * The MoveCallback handed to gameRules. It deals the opening layout out of the deck.
     */
    protected class AutoMover extends GameRules.MoveCallback {
        // Moves the 2s from the deck to the foundations, then deals the tableau and the stock pile.
        @Override
        public void onMove(Cards cards, GameState.GameData state, Board.ScoreTable score) {
            // The deck's originX field is used here as the index of the first card in its chain.
            // Each card's column field gives the following card.
            int cardStockIndex = cards.getStack(stockIndex).originX;
            int cardIndex;
            // destinationIndex advances only when a two is moved, while the chain walk advances
            // every pass. If the deck chain reads 7, two, king, two, ..., the first pass skips the
            // 7, the second moves the first two to pile 2, and so on until pile 5 holds a two.
            for (int destinationIndex = foundationStart; destinationIndex <= foundationEnd; ) {
                // 255 marks the end of the deck's card chain
                if (cardStockIndex == 255) {
                    // Reached only if the chain ends before four twos are found, which stops the
                    // deal.
                    throw new ReportException("Storehouse: Could not find enough 2s in the Stock!");
                }
                GameState.Card card = cards.getCard(cardStockIndex);
                cardIndex = cardStockIndex;
                // The next link is saved before the card is moved, so the walk does not depend on
                // the card's links after the move.
                cardStockIndex = card.column;
                // Only ranks are compared, so a two of any suit fills the next foundation.
                if (Cards.rankOf(card.cardValue) != Cards.rankOf(emptyValue)) {
                    continue;
                }
                cards.moveTopCard(
                        stockIndex,
                        cardIndex,
                        destinationIndex,
                        cards.getStack(destinationIndex).originY,
                        true,
                        true,
                        false
                );
                destinationIndex++;
            }
            // This loop variable hides the wasteIndex field. Here it runs over the tableau piles
            // 6..9 and moves one card from the deck to each, taking the card at the deck's
            // originY.
            for (int wasteIndex = wasteStart; wasteIndex <= wasteEnd; wasteIndex++) {
                cards.moveTopCard(
                        stockIndex,
                        cards.getStack(stockIndex).originY,
                        wasteIndex,
                        cards.getStack(wasteIndex).originY,
                        true,
                        true,
                        false
                );
            }
            // tableauIndex only counts passes. All twelve cards go to pile tableauStart, the stock
            // pile at index 10.
            for (int tableauIndex = 0; tableauIndex < rankCount; tableauIndex++) {
                cards.moveTopCard(
                        stockIndex,
                        cards.getStack(stockIndex).originY,
                        tableauStart,
                        cards.getStack(tableauStart).originY,
                        true,
                        true,
                        false
                );
            }
        }
    }
}
