/*
 * Sets up one game type entirely through static objects handed to a single GameRules instance,
 * gameConfig, and hands most of the game logic to FoundationGameBase helpers. The deal action
 * stores a pile index in savedPileIndex. The deal listener and the stock mover pass that index
 * back to the helpers, and the state writer and reader save and restore it, so a loaded game
 * carries the same value. Move legality comes from four pile rules over piles 0, 1–8 and 9–20, and
 * the redeal limit and a foundation-move option are read from the global options registry.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.TableView;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.Board;
import game.state.GameState;

public class NapoleonGame extends FoundationGameBase
   {
   private static final boolean DEBUG_MODE = false;
   
   /**
    * Static, so one value serves every game of this type; it stays -1 until the first deal stores
    * an index or a saved game is loaded.
    */
   private static int savedPileIndex = -1;

   /**
    * Field names do not match their types: dealAction holds a move callback, selectAction the deal
    * action, moveAction and endAction the state writer and reader, and stateWriter the preference
    * source; gameConfig wires them by field name, so check the type before swapping any.
    */
   private static FoundationGameBase.EmptyTableauCheck startAction = new FoundationGameBase.EmptyTableauCheck();

   private static DealListener dealAction = new DealListener();

   private static FoundationGameBase.AdjacentCardRule finishAction = new FoundationGameBase.AdjacentCardRule();

   private static SelectListener selectAction = new SelectListener();

   private static SaveStateWriter moveAction = new SaveStateWriter();

   private static LoadStateReader endAction = new LoadStateReader();

   private static NapoleonOptions stateWriter = new NapoleonOptions();

   private static CanMoveRule pairCheck = new CanMoveRule();

   private static FoundationGameBase.FoundationMoveRule sequenceCheck = new FoundationGameBase.FoundationMoveRule();

   private static FoundationGameBase.OpenCardRule emptyCheck = new FoundationGameBase.OpenCardRule();

   private static MoveListener moveRule = new MoveListener();


   private static class DealListener extends GameRules.MoveCallback
      {
      @Override
      public void onMove( Cards cards, GameState.GameData gameData, Board.ScoreTable scoreTable )
         {
         // Uses the index stored by the last deal or load; before either has happened it passes
         // -1.
         FoundationGameBase.autoFinish( cards, savedPileIndex, DEBUG_MODE );

         return;
         }
      } // end class DealListener


   private static class SelectListener extends GameRules.DealAction
      {
      /**
         Does a deal action according to the rules of this type of game.
      */
      @Override
      public void deal( Cards cards, GameState.GameData gameData, Board.ScoreTable scoreTable )
         {
         // Overwrites the shared index on every deal; DealListener, MoveListener and
         // SaveStateWriter all read the value set here.
         savedPileIndex = FoundationGameBase.dealCard( cards, gameData );

         return;
         }
      } // end class SelectListener


   /**
      The out game saver.
   */
   private static class SaveStateWriter extends GameRules.StateWriter
      {
      @Override
      public void write( java.io.ObjectOutputStream io )
         throws java.io.IOException
         {
         // The only game state this type saves; LoadStateReader must read back exactly this one
         // value in the same order.
         FoundationGameBase.writeShortValue( io, savedPileIndex );

         return;
         }
      }


   /**
      The in game loader.
   */
   private static class LoadStateReader extends GameRules.StateReader
      {
      @Override
      public void read( java.io.ObjectInputStream io  )
         throws java.io.IOException
         {
         savedPileIndex = FoundationGameBase.readShortValue( io );

         return;
         }
      }


   private static class NapoleonOptions extends GameRules.PreferenceSource
      {
      @Override
      public GameSettings.PileLimit getPreference()
         {
         // Looked up on each call, so a changed redeal option takes effect without rebuilding
         // gameConfig.
         return TableView.optionsRegistry.getNationaleRedeals();
         }
      }


   private static class CanMoveRule extends Cards.Checker
      {
      @Override
      public Cards.Progress check( int fromFoundation, int fromTableau, int fromDiscard,
                                   GameState.GameData gameData, Cards cards )
         {
         // The flag is true only when the option answers YES; any other value, including null,
         // passes false.
         return FoundationGameBase.checkPileMove( fromFoundation, fromTableau, fromDiscard,
                                                  cards, TableView.optionsRegistry.getNationaleMoveFoundationCards() == GameSettings.Answer.YES );
         }
      }


   /**
      This class is used when next/deal button is hitted.
   */
   private static class MoveListener extends Cards.Mover
      {
      @Override
      public void doMove( int fromFoundation, int fromTableau, int fromDiscard,
                          boolean fromZero, GameState.GameData gameData, Cards cards )
         {
         // Only fromZero is passed on; the three pile arguments are ignored and the index saved by
         // the last deal is used instead.
         FoundationGameBase.dealStockRound( fromZero, cards, savedPileIndex, DEBUG_MODE );

         return;
         }
      } // end class MoveListener


   private static Cards.Rule[] pileRules;

   static
      {
      // The rule labels call piles 1–8 foundations and 9–20 tableau, and pile 0 is the deal pile;
      // only the deal rule has a mover, the others rely on their check alone.
      pileRules = new Cards.Rule[]
      {
      new Cards.Rule( "tableau to foundation",
                      new Cards.Range( 9, 20 ),
                      new Cards.Range( 9, 20 ),
                      new Cards.Range( 1, 8 ),
                      Cards.HelpKind.AUTO,
                      null, pairCheck, null ),
      new Cards.Rule( "tableau to tableau",
                      new Cards.Range( 9, 20 ),
                      new Cards.Range( 9, 20 ),
                      new Cards.Range( 9, 20 ),
                      Cards.HelpKind.HELPFUL,
                      null, sequenceCheck, null ),
      new Cards.Rule( "foundation to foundation", 
                      new Cards.Range( 1, 8 ),
                      new Cards.Range( 1, 8 ),
                      new Cards.Range( 1, 8 ),
                      Cards.HelpKind.HELPFUL,
                      null, pairCheck, null ),
      new Cards.Rule( "deal",
                      new Cards.Range( 0, 0 ),
                      new Cards.Range( 0, 0 ),
                      new Cards.Range( 0, 0 ),
                      Cards.HelpKind.HELPFUL,
                      null, emptyCheck, moveRule )
      };
      }
            

   /**
    * Must stay after the static block above: static initializers run in text order, so moving this
    * line earlier would read pileRules while it is still null and throw.
    */
   private static final int cardCount = pileRules.length;


   public static GameRules gameConfig;

   static
      {
      // Placed after every static field it reads, so all helpers and the rule table are already
      // built when GameRules receives them; stateWriter here is the options source given to the
      // snapshot.
      gameConfig = new GameRules(
         2131689652,
         Cards.makeCard( 0, 0, 1 ),
         Cards.makeCard( 0, 48, 13 ), 2, 22,
         startAction,
         dealAction,
         finishAction,
         selectAction,
         null,
         moveAction,
         endAction,
         piles, cardCount, pileRules,
         1, 0, true,
         2131689559, GameRules.Difficulty.MEDIUM,
            GameRules.Difficulty.MEDIUM,
         false, 2131689780,
         new Cards.Snapshot( 6, 7, 6, 7, stateWriter ), GameRules.NO_INTS,
            GameRules.NO_VARIANT );
      }

   /* Use this class statically via gameConfig variable */

   } // end class NapoleonGame
