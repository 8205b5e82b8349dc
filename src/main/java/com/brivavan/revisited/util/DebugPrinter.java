/*
 * Debug output for the card table: short card names, standard-output dumps of tableaus,
 * foundations, waste, deck and all cards, logcat dumps of one stack, and per-stack text signatures
 * that are logged as test cases after touches. Cards in a pile form a chain of deck indices. A
 * pile gives the head index and an anchor index; each card gives its next index, in targetX for
 * view state or in column for game state; 255 ends a chain. dumpGameState and dumpTableauSummary
 * copy game state into temporary view-state arrays, so the same printers work on both. markTouch
 * stores a description and a force flag that the next logTestCase call reads before it updates
 * lastStackDump.
 */
package com.brivavan.revisited.util;

import android.util.Log;

import com.brivavan.revisited.PatienceRevisited;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.menus.MenuConfig;
import com.brivavan.revisited.menus.MenuConfig.MenuEntry;
import com.brivavan.revisited.render.CardSprite;
import com.brivavan.revisited.render.CardTable;
import com.brivavan.revisited.render.CardViewState;
import com.brivavan.revisited.rules.engine.Cards;

import game.state.GameState;

import java.util.ArrayList;

public class DebugPrinter
{
    public static final String DEBUG_TAG = "PatienceRevisited-DEBUG";
    /**
     * Follows the debug build flag
     */
    public static final boolean LOGGING_ENABLED = PatienceRevisited.debugBuild;

    /**
     * Each TRACE_ constant is a compile-time switch; debugLog writes only when the flag passed to
     * it is true.
     */
    public static final boolean TRACE_UNDO = true;

    public static final boolean TRACE_SELECTION = false;

    public static final boolean TRACE_RESIZE = true;

    public static final boolean TRACE_EVENTS = false;

    public static final boolean TRACE_FLING = false;

    public static final boolean TRACE_CHOOSER = true;

    public static final boolean TRACE_ZOOM = false;

    public static final boolean TRACE_RULES = true;
    
    public static final boolean TRACE_SCROLLER = true;


    public static boolean verbose = true;

    /**
     * Log tag for test case generation from a sequence of user operations
     */
    public static final String TESTCASE_TAG = "TESTCASE-GEN";


    /**
     * Description of the last touchscreen operation
     */
    private static String touchSource = ""; 
    
    /**
     * Allow output of test cases even if we suspect state did not change
     */
    private static boolean touchForced = false;
    
    /**
     * Stack signature dumped on last touch operation
     */
    private static String  lastStackDump = "";

    /**
     * The card is looked up in the rules engine and named by its cardValue through cardName.
     */
    public static String cardNameAt(int cardKey)
    {
        // 255 marks an unset card index
        if (cardKey == 255)
            return "<NULL>";
            
        GameState.Card card = TableView.rulesEngine.getCard(cardKey);
        return cardName(card.cardValue);
    }
    /**
     * Given a card value, format it as a basic string
     */
    public static String cardName(int value)
    {
        String name;
        // Both rank 1 and rank 14 print as "A", ranks 11 to 13 as J, Q and K, and any other rank
        // as its number. The suit codes step by 16 and include two non-suit markers, so for
        // example rank 12 with suit 48 gives "QS" and rank 10 with suit 32 gives "10H".
        switch (Cards.rankOf(value)) 
        {
            case 1: name = "A"; break;
            case 11: name = "J"; break;
            case 12: name = "Q"; break;
            case 13: name = "K"; break;
            case 14: name = "A"; break;
            default: name = Integer.toString(Cards.rankOf(value)); break;
        }
        switch (Cards.suitOf(value)) {
            case 0: name += "C";break;
            case 16: name += "D";break;
            case 32:  name += "H";break;
            case 48: name += "S";break;
            case 64: name += "Back";break;
            case 80: name += "Empty";break;
            default: name += "??";
        }
        return name;
    }

    
    public static String formatCard(int value, boolean faceUp, boolean fixedFormat)
    {
        String name;
        // Face-up names shorter than three characters get a leading space so columns line up: "AS"
        // becomes " AS", while "10H" is left as it is. Face-down cards always print as " --".
        if (faceUp) {
           name = cardName(value);
            if(name.length() < 3)
                name = " "+ name;
        } else {
            name = " --";
        }
        
        return name;
    }


    /**
     * Cards printed per line before a line break, before any reduction made by the callers below.
     */
    private static final int WRAP_WIDTH = 17;
    
    /**
     * This mirrors the game data into view-state fields the printers read: column becomes the next
     * link in targetX, row goes into targetY, and cardValue goes into displayX. The array length
     * comes from table.cards, so the cards array must have at least that many entries.
     */
    private static CardViewState[] buildRenderCards(CardTable table, GameState.Card[] cards )
    {
        CardViewState cardState[] = new CardViewState[table.cards.length];
        
        for(int i = 0; i < table.cards.length; i++) {
            CardViewState cs = new CardViewState();
            cardState[i] = cs;
            cs.targetX  = cards[i].column;
            cs.targetY = cards[i].row;
            cs.displayX = cards[i].cardValue;
            cs.faceUp = cards[i].faceUp;
        }
        return cardState;
    }

    /**
     * originX becomes the pile's head index and originY its anchor index, the two entry points
     * that printPile and the foundation and tableau printers follow.
     */
    private static CardSprite[] buildRenderPiles(CardTable table, GameState.PileState[]pilesData )
    {
        CardSprite pileState[] = new CardSprite[table.piles.length];
        
        for(int i = 0; i < table.piles.length; i++) {
            CardSprite ps = new CardSprite();
            pileState[i] = ps;
            ps.headIndex = pilesData[i].originX;
            ps.anchorIndex = pilesData[i].originY;
        }
        return pileState;
    }

    
    private static void printAllCards(String msg,CardViewState[] cards, int count, boolean printDeckIndex, boolean printStack, boolean fixedFormat) {
        // The starting width is 17 cards per line; with deck indices it is cut to 12, since 0.75
        // times 17 is 12.75, and with stack details it is set to 5.
        int wrapWidth = WRAP_WIDTH;
        if(printDeckIndex) {
            wrapWidth = (int) (0.75 * wrapWidth);
        }
        if(printStack) {
            wrapWidth = 5;
        }
        System.out.println(msg);
        int eol = 0;
        // Cards are printed in array order, not chain order, and only the first count entries are
        // shown.
        for ( int i = 0; i < count; i++) {
            CardViewState card = cards[i];
            String cardName = formatCard(card.displayX, card.faceUp, fixedFormat);

            
            // Get the card held in index location i as a string            
            System.out.print(" " + cardName );

            if (printDeckIndex) {
                System.out.print("("+i+")");
                wrapWidth = (int) (0.75 * wrapWidth);
            }
            if(printStack) {
                // Shows each card's target pile and its position there, as held in its view state.
                System.out.print("(stack="+card.toPile+",index="+card.toIndex+")");
                wrapWidth = (int) (0.4 * wrapWidth);
            }
            eol++;
            
            // Add line break after wrapWidth cards          
            if ( eol >= wrapWidth ) {
                System.out.println();
                eol = 0;
            }
        }
        System.out.println(" [top]");
        System.out.println();
    }


    public static void dumpState(String note, CardTable table)
    {
        // The non-compact dump, with deck indices and stack details both enabled.
        dumpStateVerbose(note,table,false);
    }
        
    public static void dumpStateVerbose(String note, CardTable table,boolean compact)
    {
        // The compact flag is passed on as fixedFormat, which makes printPile add card counts to
        // the pile headings.
        dumpStateFull(note, table, true, true, compact);
    }



    public static void dumpStateFull(String note, CardTable table, boolean printDeckIndex, 
                boolean showMovableCards, boolean fixedFormat){

        // The counts are taken from the table as they are at this moment; cardCount limits how
        // many entries the all-cards listing prints.
        CardViewState[] cards = table.cards;
        CardSprite[] piles = table.piles;
        int pileCount = table.pileCount;
        int cardCount = table.cardCount;
        System.gc();
        DebugPrinter.printFullState(note+":", cards, piles, pileCount, cardCount,printDeckIndex,showMovableCards,  fixedFormat); 
        
    }

    public static void  dumpGameState(String note, GameState.GameData game, CardTable cardTable) {
        // Game data is copied into temporary view-state arrays first, so the printers can follow
        // chains through targetX in the same way they do for a live table.
        CardViewState[] cards = buildRenderCards(cardTable, game.cards);
        CardSprite[] piles = buildRenderPiles(cardTable, game.piles);
        int pileCount = game.pileCount;
        int cardCount = game.cardCount;
        System.gc();
        DebugPrinter.printFullState(note+":", cards, piles, pileCount, cardCount,true,true,false);
    }
    public static void  dumpTableauSummary(String note, GameState.GameData game, CardTable cardTable) {
        // Uses the same conversion as dumpGameState but prints only the tableau rows.
        CardViewState[] cards = buildRenderCards(cardTable, game.cards);
        CardSprite[] piles = buildRenderPiles(cardTable, game.piles);
        int pileCount = game.pileCount;
        int cardCount = game.cardCount;
        System.gc();
        DebugPrinter.printTableaus(cards, piles, pileCount, cardCount,true,true,false);
    }

    public static void printFoundations( CardViewState[] cards, CardSprite[] piles, final int pileCount, int animCount, boolean printDeckIndex, boolean printStack, boolean fixedFormat)
    {
        System.out.println("Foundations:");
        System.out.print("   ");

        // Piles 2 to 5 are shown as the foundations, each as its anchor card; 255 prints "XX",
        // padded wider when deck indices are shown.
        for (int index = 2; index <= 5; index++) {
            int cardIndex = piles[index].anchorIndex;
        
            if (cardIndex != 255) {
                CardViewState card = cards[cardIndex];
                // Get the card held in index location i as a string            
                String cardName = formatCard(card.displayX, card.faceUp, fixedFormat);
                System.out.print(" " + cardName );
                if(printDeckIndex) {
                    System.out.print(String.format("(%3d)",cardIndex));
                }
            }
            else {
                 if(printDeckIndex) {
                     System.out.print("  XX     " );
                 } else {
                     System.out.print("  XX" );
                 }
            }
        }
        
        // This prints the newline in the string and then the line end, which leaves one blank line
        // after the row.
        System.out.println("\n");

    }
    
    /**
     * Prints the tableaus, the waste, the deck and then every card.
     */
    private static void printFullState(String msg, CardViewState[] cards, CardSprite[] piles, final int pileCount, int animCount, boolean printDeckIndex, boolean printStack, boolean fixedFormat) {
        System.out.println("-------------------------------------------------------------");
        System.out.println(msg);
        System.out.println("------------------");

        printTableaus(cards, piles, pileCount, animCount, printDeckIndex, printStack, fixedFormat);

        // Pile 1 is printed as the waste and pile 0 as the deck, in that order, after the
        // tableaus.
        int index = 1;
        printPile("Waste:", cards, piles[index], index,  printDeckIndex,  fixedFormat);
        index = 0;
        printPile("Deck:", cards, piles[index], index,  printDeckIndex,  fixedFormat);
        
        // animCount is passed on as the number of entries the all-cards listing prints.
        printAllCards("All Cards:",cards,animCount,printDeckIndex,printStack,fixedFormat);
        
        System.out.println("-------------------------------------------------------------");
    }

    public static void printTableaus(CardViewState[] cards, CardSprite[] piles, final int pileCount,
            int animCount, boolean printDeckIndex, boolean printStack, boolean fixedFormat ) {
    	
        boolean running = true;
        // To print the cards, we start by putting the head index into each tableau
        int[]tab = new int[7];
        // 6-12 inclusive
        for ( int i = 6, tabIndex = 0; i <= 12; i++) {
            // The seven cursors start at the head of piles 6 to 12; each is moved along its chain
            // as its cards are printed.
            int headIndex = piles[i].headIndex;
            tab[tabIndex++] = headIndex;
        }
        System.out.println("Tableaus:");
        
        // We iteratively print one element of every tab per row, until all chains have ended
        while(running) {
            System.out.print(" ");
            int found = 0;
            // there are seven tableaus
            for (int i = 0; i < 7; i++) {
                int cardIndex =  tab[i];
                if (cardIndex != 255) {
                    // Grab the card for this index
                    CardViewState card = cards[cardIndex];
                    // Format the face as a string
                    String cardName = formatCard(card.displayX, card.faceUp, fixedFormat);
                    System.out.print(" " + cardName );
                    if (printDeckIndex) {
                        System.out.print(String.format("(%3d)",cardIndex));
                    }
                    found++;
                    // targetX holds the next deck index, so moving to it walks down the chain
                    // until 255.
                    CardViewState nextCard = cards[cardIndex];
                    cardIndex = nextCard.targetX;
                    tab[i] = cardIndex;
                }
                else {
                    if(printDeckIndex) {
                        System.out.print("         ");
                    } else {
                        System.out.print("    ");
                    }
                }
            }
            System.out.println();
            // The row in which no chain had a card has already been printed, as blanks, before the
            // loop stops.
            if(found == 0) // all piles empty, we finish here
                running = false;
        }

    }

    public static void printMenuIds(String title, MenuConfig menuConfig)
    {
        System.out.println(title+" id[index]");
        ArrayList<MenuEntry> items = menuConfig.getItems();
        for (MenuEntry mi : items )
        {
            System.out.print(mi.id+"["+mi.order+"] ");
        }
        System.out.println();

    }

    public static void printPile(String msg, CardViewState[] cards, CardSprite pileState, int pileIndex, boolean printDeckIndex, boolean fixedFormat) {
        // In this mode the chain from the head is walked once just to count it, so the heading
        // reads, for example, "Waste: (3 cards)".
        if (fixedFormat) {
            // just the count
            int index =  pileState.headIndex;
            int count = 0;
            while(index != 255) {
                CardViewState cs = cards[index];
                index  = cs.targetX;
                count++;
            }
            msg = msg+" ("+count+" cards)";
        }
        System.out.println(msg);
        // Piles with no type are reported and skipped before the rules engine is asked about them.
        if(pileState.pileType == null) {
            System.out.println("**uninitialised**");
            return;
        }
        
        // The spread mode comes from the rules engine's stack at pileIndex, while the card indices
        // come from the pileState passed in.
        GameState.PileState stack = TableView.rulesEngine.getStack(pileIndex);
        int eol = 0;
        int wrapWidth = WRAP_WIDTH;
        // Find out if this is a pile where we will print the whole pile or not
        boolean onlyTopCardOnly;
        // ALL, ALL_FIXED, PACK and TOP_OFFSET piles are printed whole; every other spread mode
        // shows just one card.
        switch(stack.spreadMode) {
            case ALL:
            case ALL_FIXED:
            case PACK:
            case TOP_OFFSET:
                onlyTopCardOnly = false;
                break;
            default:
                onlyTopCardOnly = true;
                
        }
        
        // Spread piles are printed whole, starting at the head index;
        // otherwise only the top card at the anchor index is printed
        boolean printingPile = true;
        int index;
        if(onlyTopCardOnly) {
            index = pileState.anchorIndex;
        } else {
            index = pileState.headIndex;
        }
        
        while(printingPile) {
            // now print each card in turn
            if (index != 255) {
                CardViewState card = cards[index];
                String cardName = formatCard(card.displayX, card.faceUp, fixedFormat);

                // Get the card held in index location i as a string            
                System.out.print(" " + cardName );
                if (printDeckIndex) {
                    System.out.print("("+index+")");
                }
            
                eol++;
            
                // Add line break after wrapWidth cards          
                if ( eol >= wrapWidth ) {
                    System.out.println();
                    eol = 0;
                }
                CardViewState nextCardViewState = cards[index];
                index = nextCardViewState.targetX;
            }
            else {
                printingPile = false;
            }
            
            // Single-card mode stops after one pass, whether or not a card was printed.
            if(onlyTopCardOnly) {
                printingPile = false;
            }
        }       
        // The marker follows the last card of a whole-pile print.
        if(!onlyTopCardOnly) 
            System.out.println(" [top]");
        System.out.println();

    }
    public static void dumpStack(String note, final int fromStack)
    {
        GameState.PileState stack = TableView.rulesEngine.getStack(fromStack);

        // Walks the game-state chain from originX using column as the next link; row is logged as
        // the previous link, and eol counts the position of each card in the chain.
        int index =  stack.originX;

        int eol = 0;
        while(index != 255) {
            GameState.Card c = TableView.rulesEngine.getCard(index);
            String s = DebugPrinter.cardName(c.cardValue);
            String text = c.faceUp?"(faceUp)":"(faceDown)";
            s = s + " " + text +", deck index="+index+", next="+c.column+", prev="+c.row;
            Log.d("dumpStack", note+": "+fromStack+":: "+ eol+": "+s);
            eol++;
            index = c.column;
        }
        
        // An empty chain logs one line, so every call leaves at least one entry.
        if(eol == 0)
            Log.d("dumpStack", note+": "+fromStack+":: "+ "(no cards)");
    }


    public static String stackSignature()
    {
    	StringBuilder sb = new StringBuilder();
    	// Requires at least one pile, since the trailing separator is deleted after the loop.
    	int pileCount = TableView.gameManager.getGameState().pileCount;
    	
        for(int i = 0; i < pileCount; i++) {
        	// Stack strings are joined with ':', which also appears inside each one after its
        	// "S<id>" prefix, for example "S0:AS.2H:S1:".
        	String packedStack = stackString(i);
        	sb.append(packedStack);
        	sb.append(":");
        }
    	sb.deleteCharAt(sb.length()-1);
    	return sb.toString();
    }
    
    public static void debugLog(boolean flag,String msg)
    {
        // Logs under DEBUG_TAG only when the given flag is true, so each trace category can be
        // turned on alone.
        if(flag)
            Log.d(DEBUG_TAG, msg);
    }
    

    
    /**
     * Logs the current stack signature as a test case, but only when the
     * state has changed since the last one or output was forced.
     */
	public static void logTestCase()
	{
		String stackSignature = stackSignature();
		// A forced touch logs even when the signature is unchanged. touchForced is not reset here;
		// it stays set until the next markTouch.
		if (touchForced || !stackSignature.equals(lastStackDump)) {
			
			String touch = TESTCASE_TAG;
			// The touch description goes out first as a "// " comment line, then the signature,
			// both under the test-case tag.
			Log.d(touch, "// "+ touchSource);
			Log.d(touch, stackSignature);
			// Storing the signature makes later calls quiet until the stacks change or a forced
			// touch comes in.
			lastStackDump = stackSignature;
		}
	}

    /**
     * Logs a touchStack operation for the test case and marks it as a touch.
     */
    public static void logTouchStack(int stackRequested)
    {
        // Writes the touch as a touchStack call line, then marks it unforced, so the next
        // logTestCase writes only if the signature changed.
        Log.d(TESTCASE_TAG, "touchStack("+stackRequested+");");  
        // it is a touch operation - if the stack state changed, dump it out
        markTouch("Touch", false);
    }
    
    /**
     * Records the description of the last touch operation, which is written as
     * a comment with the next test case.
     */
    public static void markTouch(String text, boolean isMouse) 
    {
        // isMouse becomes the force flag that the next logTestCase reads.
        touchSource = text;
        touchForced = isMouse;
        
        // Ask the current view to check for a win
        TableView.currentView.pendingWinCheck = true;

    }
    
    
    /**
     * Helper method to dump contents of a stack as a signature
     * @param stack stack ID
     * @return signature for the stack
     */
    public static String stackString(int stack)
    {
    	// Each card is written as its name followed by '.' when face up or ')' when face down,
    	// walking from originX along column until 255.
    	GameState.PileState stackData = TableView.rulesEngine.getStack(stack);
    	StringBuilder sb = new StringBuilder();
    	sb.append("S");
    	sb.append(stack);
    	sb.append(":");
 	
    	int index =  stackData.originX;
    	while(index != 255) {
            GameState.Card c = TableView.rulesEngine.getCard(index);
            
            String  s = DebugPrinter.cardName(c.cardValue);
            sb.append(s);
            if(c.faceUp)
            	sb.append(".");
            else
            	sb.append(")");
            index = c.column;
    	}
    	// Only a trailing '.' is dropped, so stack 3 holding a face-down 5C and then a face-up KH
    	// reads "S3:5C)KH", while a face-down top card keeps its ')'. An empty stack gives "S3:".
    	if(sb.charAt(sb.length()-1) == '.') {
    		sb.deleteCharAt(sb.length()-1);
    	}
    	return sb.toString();
    }
    
}
