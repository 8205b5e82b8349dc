/*
 * Defines one game type through static data: an eleven-entry pile layout, four move rules, and a
 * GameRules object that ties them to helper objects inherited from SolitaireRules2. Static blocks
 * build the rule table first and then gameConfig, which uses both the table and its length.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameOptionsRegistry;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;

/**
 * Four reserve piles and the waste pile play to four foundations;
 * the stock deals to the waste pile.
 */
public class ReserveGame extends SolitaireRules2
   {
   private static final int SCHEMA_VERSION = 1;

   /**
    * Array position is the pile index the rules refer to: 0 deck, 1 waste, 2–5 deal piles, 6–9
    * foundations, 10 stock.
    */
   protected static Cards.StackSpec[] moveRules =
      {
      newDeckPile(  7, 0 ),
      newWastePile( 7, 1 ),
      newDealPile( 0, 0, 1 ),
      newDealPile( 0, 1, 1 ),
      newDealPile( 0, 2, 1 ),
      newDealPile( 0, 3, 1 ),
      newFoundationPile( 2, 0, 1 ),
      newFoundationPile( 2, 1, 0 ),
      newFoundationPile( 2, 2, 0 ),
      newFoundationPile( 2, 3, 0 ),
      newStockPile( 7, 3 )
      };

   private static ReserveOptions optionsView = new ReserveOptions();

   /**
    * The card-count option key is fixed when the class loads; only the deal rule uses this
    * selector.
    */
   private static PeekCardSelector dealOption = new PeekCardSelector( GameOptionsRegistry.OptionKey.OSMOSIS_CARDS_DEALT );

   protected static Cards.Rule[] pileRules;
   protected static final int RULE_COUNT;

   public static GameRules gameConfig;

   static
      {
      // Reserve and waste moves both target foundations 6–9 with the same inherited check; the
      // deal rule works from pile 0 into waste pile 1, and the reset rule's middle range names the
      // waste pile.
      pileRules = new Cards.Rule[]
      {
      new Cards.Rule( "reserve to foundation",
                      new Cards.Range( 2, 5 ),
                      new Cards.Range( 2, 5 ),
                      new Cards.Range( 6, 9 ),
                      Cards.HelpKind.AUTO,
                      null, tableauMoveRule, null ),
      new Cards.Rule( "waste to foundation",
                      new Cards.Range( 1, 1 ),
                      new Cards.Range( 1, 1 ),
                      new Cards.Range( 6, 9 ),
                      Cards.HelpKind.AUTO,
                      null, tableauMoveRule, null ),
      new Cards.Rule( "deal",
                      new Cards.Range( 0, 0 ),
                      new Cards.Range( 0, 0 ),
                      new Cards.Range( 1, 1 ),
                      Cards.HelpKind.HELPFUL,
                      dealOption, null, runMoveAction ),
      new Cards.Rule( "reset",
                      new Cards.Range( 0, 0 ),
                      new Cards.Range( 1, 1 ),
                      new Cards.Range( 0, 0 ),
                      Cards.HelpKind.HELPFUL,
                      sourceSelector, emptyStockRule, moveRunDownAction )
      };
      // Set in the same block as the table, so RULE_COUNT already has its value when the next
      // static block passes it to GameRules; changing the array length needs no other edit.
      RULE_COUNT = pileRules.length;
      }


   static
      {
      gameConfig = new GameRules(
            2131689653,
            Cards.makeCard( 0, 0, 1 ),
            Cards.makeCard( 0, 48, 13 ), 1, 11,
            completionCheck,
            initRoundAction,
            sameRankMatcher,
            null,
            null,
            saveStateWriter,
            loadStateReader,
            moveRules, RULE_COUNT, pileRules,
            0, 0, true,
            2131689560, GameRules.Difficulty.HARD,
            GameRules.Difficulty.MEDIUM,
            false, 2131689794,
            new Cards.Snapshot( 7, 2, 0, 2, optionsView ),
            GameRules.NO_INTS, GameRules.NO_VARIANT );
      }


   private static class ReserveOptions extends GameRules.PreferenceSource
      {
      @Override
      public GameSettings.PileLimit getPreference()
         {
         // Read on every call, so the current redeal setting applies without rebuilding
         // gameConfig.
         return TableView.optionsRegistry.getOsmosisRedeals();
         }
      }

   } //end class ReserveGame
