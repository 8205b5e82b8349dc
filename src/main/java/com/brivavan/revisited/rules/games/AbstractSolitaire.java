package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.GameController;
import com.brivavan.revisited.exceptions.ReportException;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.Board;
import game.state.GameState;

/**
 * Shared rules for games that deal one base rank from the stock and
 * build on it in suit, up or down.
 **/
public abstract class AbstractSolitaire
   {
   protected int basePile;
   protected int firstCard;
   protected int emptyCount;
   protected int lastCard;
   protected int extraStart;
   protected int extraCount;
   protected int extraEnd;
   protected int reserveStart;
   protected int reserveCount;
   protected int reserveEnd;
   protected int wasteStart;
   protected int wasteCount;
   protected int stockCount;
   protected int stockStart;
   protected Cards.StackSpec[] piles2;

   /**
    * finishing stays false until the first card move, which sets it and fixes finishAscending for
    * the rest of the game. SetupDeal clears it, and so does ValidateFinish once the empty-pile
    * count is reached.
    */
   protected boolean finishing = false;
   protected boolean finishAscending = false;

   //Sequence of increasing/decreasing rank during end game/finish.
   protected int topRank = 255; 
   
   
   /*
     Returns the next rank in the end game/finishing sequence stored in
     variable topRank.
   */
   private int nextRank( Cards cards )
      {
      // topRank itself is never changed here, so every call during one check returns the same
      // rank. When finishAscending is set the rank steps down; otherwise it steps up.
      int rank = currentRank( cards );

      if ( finishAscending )
         rank--;
      else
         rank++;

      // Ranks wrap between 1 and 13, e.g. 13 stepping up gives 1 and 1 stepping down gives 13.
      if ( rank < 1 )
         rank = 13;

      // While topRank still holds its starting 255, both directions give 1 (256 or 254 are above
      // 13).
      if ( rank > 13 )
         rank = 1;

      return rank;
      }
   
   
   private int currentRank( Cards cards )
      {
      return topRank;
      }
   
   
   /**
      Deals the starting layout: the base card, the other cards of its
      rank, then one card to each extra and reserve pile.
   */
   protected class SetupDeal extends GameRules.MoveCallback
      {
      @Override
      public void onMove( Cards cards, GameState.GameData gameData, Board.ScoreTable scoreTable )
         {
         // A new deal always starts outside the finishing phase, whatever the last game left set.
         finishing = false;

         int cardIndex;
         
         int deckIndex = cards.getStack( basePile ).originY;  //top card of the stock
         //'deal' it to the first base pile
         cards.moveTopCard( basePile, deckIndex, firstCard, cards.getStack( firstCard ).originY, true, true, false);

         // init topRank with rank of the first card dealt to the first
         // base pile.
         GameState.PileState first = cards.getStack( firstCard );
         // topRank is taken from the bottom card (originX) of the first base pile.
         GameState.Card c = cards.getCard( first.originX );
         topRank = Cards.rankOf( c.cardValue );
         
         //mark every base pile with the base rank
         for ( cardIndex = firstCard; cardIndex <= lastCard; cardIndex++ )
            {
            GameState.PileState pile = cards.getStack( cardIndex );
            // Every base pile gets the same seed, built from the base rank.
            pile.seed = Cards.makeCard( 0, 80, currentRank( cards ) );
            }
         
         //find first occurence of all base cards in deck
         int currCard;
         // The stock is walked from its bottom card (originX), following each card's column field
         // to the next card; 255 ends the chain.
         int nextCard = cards.getStack( basePile ).originX;
         // cardIndex only advances on a match, so the loop ends once every base pile after the
         // first holds a card of the base rank.
         for ( cardIndex = firstCard+1; cardIndex <= lastCard; )
            {
            if ( nextCard != 255 )    //maybe no more cards in deck
               currCard = nextCard;
            else
               {
               // Reaching the end of the stock before every base pile is filled aborts the whole
               // deal.
               throw new ReportException( "NapoleonBase: Could not find enough base cards in the Stock!" );
               } 

            c = cards.getCard( currCard );
            // The link is read before the card is moved below, so the walk goes on from the card's
            // old neighbour.
            nextCard = c.column;

            if ( Cards.rankOf( c.cardValue ) == Cards.rankOf( topRank ) )
               {
               cards.moveTopCard( basePile, currCard, cardIndex, cards.getStack( cardIndex ).originY,
                        true, true, false);
               cardIndex++;
               }
            }
            
         //deal extra piles that start with only 1 card
         for ( cardIndex = extraStart; cardIndex <= extraEnd; cardIndex++ )
            cards.moveTopCard( basePile, cards.getStack( basePile ).originY, cardIndex,
                     cards.getStack( cardIndex ).originY, true, true, false );

         // Extra piles, then reserve piles, each take the current top card of the stock. originY
         // is re-read on every pass because each transfer changes it.
         for ( cardIndex = reserveStart; cardIndex <= reserveEnd; cardIndex++ )
            cards.moveTopCard( basePile, cards.getStack( basePile ).originY, cardIndex,
                     cards.getStack( cardIndex ).originY, true, true, false );
         
         return;
         }
      } //end class SetupDeal
   
   
   /**
      Moves the top card of a pile; the first such move starts the
      finishing phase and fixes its direction.
   */
   protected class MoveCardsAction extends Cards.Mover
      {
      private SameSuitRule sameSuitRule = new SameSuitRule();
 
      @Override
      public void doMove( int source, int destPile, int card,
                          boolean bot, GameState.GameData gameData, Cards cards )  
         {
         // Only moves made before finishing begins call runAfterMove(true), and they do so before
         // the card moves.
         if ( !finishing )
            cards.runAfterMove( true );
         
         // The card moved is always the source pile's top card (originY).
         int fromCard = cards.getStack( source ).originY;
         cards.moveCard( source, fromCard,
                  destPile, cards.getStack( destPile ).originY, bot, true );

         if ( !finishing )
            {
            // Checked after the move, against the bottom card of the destination. It is true when
            // the moved card is one rank above that card in the same suit, king to ace included.
            // The result fixes the finishing direction for good.
            boolean ascending = sameSuitRule.matches( cards.getStack( destPile ).originX,
                                                      fromCard, cards );

            finishing = true;
            finishAscending = ascending;
            }

         return;
         }
      }   //end action MoveCardsAction

   
   protected static interface PairRule
      {
      public boolean matches( int bottomCard, int topCard, Cards cards );
      }
   
   
   protected static class NextRankRule implements PairRule
      {
      @Override
      public boolean matches( int bottomCard, int topCard, Cards cards )
         {
         // 255 stands for no card, and a missing card on either side never matches.
         if ( bottomCard == 255 || topCard == 255 )
            return false;

         // topCardState holds bottomCard and lowerCardState holds topCard. The rule holds when
         // topCard's rank is one above bottomCard's.
         GameState.Card topCardState = cards.getCard( bottomCard );
         GameState.Card lowerCardState = cards.getCard( topCard );

         // Cards facing different ways never pair.
         if ( topCardState.faceUp != lowerCardState.faceUp )
            return false;

         //next rank up; a king may be followed by an ace
         if ( Cards.rankOf( topCardState.cardValue ) + 1 != Cards.rankOf( lowerCardState.cardValue ) )
            {   
            if ( Cards.rankOf( topCardState.cardValue ) == 13 &&
                 Cards.rankOf( lowerCardState.cardValue ) == 1 )
               return true;
            else
               return false;
            }

         return true;
         }
      }
   
   
   protected static class SameSuitRule implements PairRule
      {
      private NextRankRule nextRankRule = new NextRankRule();
      
      @Override
      public boolean matches( int bottomCard, int topCard, Cards cards )
         {
         if ( bottomCard == 255 || topCard == 255 )
            return false;

         GameState.Card topCardState = cards.getCard( bottomCard );
         GameState.Card lowerCardState = cards.getCard( topCard );
         
         //same suit?
         if ( Cards.suitOf( topCardState.cardValue ) !=
              Cards.suitOf( lowerCardState.cardValue ) )
            return false;

         // Suit is checked first, then facing and rank order through NextRankRule.
         return nextRankRule.matches( bottomCard, topCard, cards );
         }
      }


   /**
      Allows a card onto a pile whose top card is next to it in suit;
      while finishing, only in the chosen direction.
   */
   protected class CheckPairMove extends Cards.Checker
      {
      private SameSuitRule sameSuitRule = new SameSuitRule();

      @Override
      public Cards.Progress check( int source, int rawPos, int firstCard, 
                                   GameState.GameData gameData, Cards cards )
         {
         boolean checkOk;
         boolean ok1;
         boolean ok2;

         GameState.PileState c1 = cards.getStack( rawPos );
         int newCard = firstCard;
         
         // ok1 is true when the new card is one rank above the target's top card, and ok2 when it
         // is one rank below. An empty target (255) fails both.
         ok1 = sameSuitRule.matches( c1.originY, newCard, cards );

         ok2 = sameSuitRule.matches( newCard, c1.originY, cards );

         // While finishing, only the direction fixed by the first move is allowed. Before that,
         // either direction works.
         if ( finishing )
            checkOk = finishAscending ? ok1 : ok2;
         else
            checkOk = (ok1 || ok2);
         
         return (checkOk ? Cards.PROGRESS_SOME : Cards.PROGRESS_CANT);
         }
      } // end class CheckPairMove


   /**
      Piles come in groups of five. An empty group accepts any card.
      Otherwise a card may only go to the first empty pile of the group
      (or the last pile when all are filled) and must follow the top card
      of the pile before it in suit, up or down.
   */
   protected class CheckSequenceMove extends Cards.Checker
      {
      private SameSuitRule sameSuitRule = new SameSuitRule();

      @Override
      public Cards.Progress check( int source, int rawPos, int firstCard, 
                                   GameState.GameData gameData, Cards cards )
         {
         boolean ok;
         
         // Groups of five start at multiples of five, e.g. rawPos 12 gives piles 10 to 14.
         int currentOffset = rawPos - rawPos % 5;
         int lastValidCard = currentOffset + 4;

         // If the group's first pile is empty, the move is allowed at once, with no position or
         // suit check.
         if ( cards.getStack( currentOffset ).originY == 255 )
            return Cards.PROGRESS_SOME;

         int targetOffset = currentOffset;

         // Finds the first empty pile of the group, with targetOffset trailing as the last filled
         // pile. E.g. piles 10 and 11 filled and 12 empty give currentOffset 12 and targetOffset
         // 11.
         while ( true )
            {
            if ( currentOffset > lastValidCard )   //all filled: use the last pile
               {
               // With all five piles filled, both values end on the last pile, so the card is
               // checked against that pile's own top card.
               currentOffset = targetOffset;
               break;
               }

            if ( cards.getStack( currentOffset ).originY == 255 )
               break;
            
            targetOffset = currentOffset;
            currentOffset++;
            } 

         if ( rawPos != currentOffset )
            {
            return Cards.PROGRESS_CANT;   //must be the first empty pile of the group
            }

         GameState.PileState c1 = cards.getStack( targetOffset );

         // The card must follow targetOffset's top card in suit, trying one rank up first, then
         // one rank down.
         ok = sameSuitRule.matches( c1.originY, firstCard, cards );

         if ( !ok )     //sequence?
            {
            ok = sameSuitRule.matches( firstCard, c1.originY, cards );
            
            if ( !ok )
               return Cards.PROGRESS_CANT;
            }

         return Cards.PROGRESS_SOME;
         }
      } // end class CheckSequenceMove
      
   
   /**
      Allows a move only onto an empty pile.
   */
   protected class CheckEmptyTarget extends Cards.Checker
      {
      @Override
      public Cards.Progress check( int source, int rawPos, int firstCard, 
                                   GameState.GameData gameData, Cards cards )
         {
         if ( cards.getStack( rawPos ).originY == 255 )
            return Cards.PROGRESS_SOME;
         else
            return Cards.PROGRESS_CANT;
         }
      } // end class CheckEmptyTarget


   /**
      Selects a pile only if it is the last non-empty pile of its group
      of four (groups counted from pile 1).
   */
   protected class MatchRunEnd extends Cards.Selector
      {
      @Override
      public boolean select( int targetIndex, GameController.Slot from, GameController.Slot to,
                             Cards cards )
         {
         // Both slots are set to the target's top card even when the selection is refused.
         from.value = to.value = cards.getStack( targetIndex ).originY; 
         
         // Groups of four start at 1, 5, 9 and so on, e.g. targetIndex 7 gives piles 5 to 8.
         int firstPile = targetIndex - (targetIndex - 1) % 4;
         // Stays -1 when the whole group is empty, so no pile is selected then.
         int lastCard = -1;
         int lastPile = firstPile + 3;

         for ( ; lastPile >= firstPile; lastPile-- )
            {
            if ( cards.getStack( lastPile ).originY != 255 )
               {
               lastCard = lastPile;
               break;
               }
            }

         return ( targetIndex == lastCard );
         }
      }
   
   
   /**
      Selects a pile only if it is the last non-empty pile of its group
      of five, or the group's last pile when all of them are empty.
   */
   protected class MatchSuitEnd extends Cards.Selector
      {
      @Override
      public boolean select( int targetIndex, GameController.Slot from, GameController.Slot to,
                             Cards cards )
         {
         from.value = to.value = cards.getStack( targetIndex ).originY; 
         
         // Groups of five start at 0, 5, 10 and so on, e.g. targetIndex 7 gives piles 5 to 9.
         int firstPile = targetIndex - targetIndex % 5;
         int lastPile = firstPile + 4;
         // Defaults to the group's last pile, so an all-empty group selects that pile.
         int lastCard = lastPile;

         for ( ; lastPile >= firstPile; lastPile-- )
            {
            if ( cards.getStack( lastPile ).originY != 255 )
               {
               lastCard = lastPile;
               break;
               }
            }

         return ( targetIndex == lastCard );
         }
      }


   /**
      While finishing, the game is won when the top card of every base
      pile has the next rank in the finishing sequence.
   */
   protected class ValidateFinish extends GameRules.WinCheck
      {
      @Override
      public boolean isWon( boolean canAutoFinish, Cards cards )
         {
         int cardIndex;

         if ( !finishing )
            return false;

         //count piles whose bottom and top card are the same
         int emptyPiles = 0;
         for ( cardIndex = firstCard; cardIndex <= lastCard; cardIndex++ )
            {
            if ( cards.getStack( cardIndex ).originX == cards.getStack( cardIndex ).originY )
               emptyPiles++;
            }
         
         // Reaching emptyCount ends the finishing phase as a side effect of this check and reports
         // not won. Otherwise every base pile needs a top card of the rank nextRank gives.
         if ( emptyPiles == emptyCount )
            finishing = false;
         else
            {
            //is card on top the correct one?
            for ( cardIndex = firstCard; cardIndex <= lastCard; cardIndex++ )
               {
               int topCard = cards.getStack( cardIndex ).originY;
               if ( topCard == 255 )
                  return false;

               // E.g. topRank 12 with finishAscending false: every top card must be rank 13.
               if ( Cards.rankOf( cards.getCard( topCard ).cardValue ) != nextRank( cards ) )
                  return false;
               }

            return true;
            }

         return false;
         }
      }
   
   
   /**
      The out game saver.
   */
   protected class WriteState extends GameRules.StateWriter
      {
      @Override
      public void write( java.io.ObjectOutputStream io )
         throws java.io.IOException
         {
         // The order and widths must match ReadState: short, boolean, boolean. A topRank of up to
         // 255 fits in a short.
         io.writeShort( topRank );
         io.writeBoolean( finishing );
         io.writeBoolean( finishAscending );

         return;
         }
      }


   /**
      The in game loader.
   */
   protected class ReadState extends GameRules.StateReader
      {
      @Override
      public void read( java.io.ObjectInputStream io  )
         throws java.io.IOException
         {
         // Read in the same order WriteState writes.
         topRank = io.readShort();
         finishing = io.readBoolean();
         finishAscending = io.readBoolean();

         return;
         }
      }


   protected abstract GameSettings.RedealCount getSettings();

   }
