/*
 * Keeps cards and stacks as doubly linked chains inside the game state's arrays and runs a game's
 * rule table over them. deal seeds the shared generator from the game seed, builds the deck on
 * stack 0, shuffles it and deals it round-robin. Player actions go through cardPlay or canMoveTo,
 * which map the touched stack through each Rule's ranges and use its selector, checker and mover;
 * autoMoveAll then repeats AUTO rules until none applies. Most moves end in relinkCards, which
 * records undo, unlinks with removeRun, splices with insertCard and verifies every stack. The
 * static seed and table are shared by all instances, and each unshuffle redraws its shuffle's
 * numbers after reseeding.
 */
package com.brivavan.revisited.rules.engine;

import com.brivavan.revisited.GameController;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.exceptions.ReportException;
import com.brivavan.revisited.util.DebugPrinter;
import game.state.GameState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Card and stack bookkeeping for the rule engine: building, shuffling and dealing the deck,
 * moving cards between stacks, and applying a game's rules for drag-and-drop, auto-play,
 * help and hint moves.
 * <p>
 * Cards and stacks are kept in arrays of the game state and are linked to each other by index;
 * NULL_INDEX marks a missing link. A card value holds the suit in bits 4-6 and the rank in the
 * lower 4 bits.
 */
public class Cards {

    /**
     * cardPlay passes this flag to every DebugPrinter.debugLog call it makes, so its trace output
     * follows this constant.
     */
    public static final boolean debugLogging = false;
    /**
     * Stack 0 receives the built deck, is the source of every card deal hands out, and takes the
     * cards of emptyStack and of dealChecked's gathering.
     */
    public static final int STACK_BASE = 0;

    // State of the random number generator
    static long seed;

    /**
     * randomBelow picks a slot by dividing the next generator value by 67108864 (2^26); a value
     * below 2^31 gives slots 0 to 31, so this size and that divisor go together.
     */
    static final int RANDOM_TABLE_SIZE = 32;
    /**
     * randomBelow scales a table value to the range 0 to n - 1 by dividing it by RANDOM_RANGE / n
     * + 1. For n = 52 that divisor is 41297762 + 1 = 41297763, and the largest value, 2147483647,
     * divided by it gives 51.
     */
    static final long RANDOM_RANGE = 2147483646L;
    /**
     * Shared by all instances together with seed; seedRandom fills every slot, and randomBelow
     * returns one slot's value and refills that slot from the generator, so the output order
     * differs from the raw generator sequence.
     */
    static long[] randomTable = new long[RANDOM_TABLE_SIZE];

    // Lower 4 bits hold the rank.
    public static final int JACK = 11;
    public static final int QUEEN = 12;
    public static final int KING = 13;
    /**
     * The wrapping sequence checks in this class join KING to rank 1, not to this value.
     */
    public static final int ACE_HIGH = 14;

    // Bits 4-6 hold the suit.
    public static final int SUIT_SPADES = 0;
    public static final int SUIT_HEARTS = 16;
    public static final int SUIT_DIAMONDS = 32;
    /**
     * isOppositeColour treats SUIT_SPADES and SUIT_CLUBS as one colour and every other suit value,
     * the special ones included, as the other.
     */
    public static final int SUIT_CLUBS = 48;

    public static final int SUIT_RESERVED_64 = 64;

    // Special "suits"
    public static final int SUIT_SPECIAL_80 = 80;
    public static final int SUIT_SPECIAL_96 = 96;
    public static final int SUIT_SPECIAL_112 = 112;
    /**
     * Bit 7 of a card value; makeCard ORs it in and hiddenBit masks it out, while suitOf (0x70)
     * and rankOf (0xF) both ignore it.
     */
    public static final int HIDDEN_FLAG = 128;

    /**
     * Size of the index arrays that shuffleStack and shuffleWithSeed collect a stack's cards into,
     * and the bound buildDeck checks before each card.
     */
    public static final int MAX_CARDS = 105;
    /**
     * deal rejects a game with more stacks than this. Stack and card indices have to stay below
     * NULL_INDEX (255), which marks a missing link.
     */
    public static final int MAX_STACKS = 56;
    public static final int MAX_RUN_LENGTH = 29;

    /**
     * Several methods write the literal 255 for this value, for example as the nothing-found
     * marker in cardPlay and autoMoveAll, so the two must stay equal.
     */
    public static final int NULL_INDEX = 255;
    public static final int NONE_FLAG = 0;
    public static final int MAX_HINT_DEPTH = 57;

    public static final boolean ENABLE_UNDO = true;
    public static final boolean ENABLE_HINT_ALT = false;
    public static final boolean ALLOW_STACKING = true;
    public static final boolean DEBUG_STOP = false;
    public static final boolean ENABLE_AUTO_MOVE = true;

    /**
     * Destination stack and card of the latest move made by autoMoveAll; both go back to 255
     * (NULL_INDEX) when autoMoveAll starts, so they stay 255 if it moves nothing.
     */
    private int lastAutoStack = 255;
    private int lastAutoCard = 255;

    /**
     * Ordered by their numbers: CANT 0 < NO_HINT 1 < NONE 2 < SOME 100 < BETTER 101. Rankings
     * compare these numbers, but several checks compare by identity (== PROGRESS_SOME, ==
     * PROGRESS_CANT), so a checker's result only counts as SOME or CANT there if it is the shared
     * instance here.
     */
    public static final Progress PROGRESS_CANT = new Progress(0);
    public static final Progress PROGRESS_NO_HINT = new Progress(1);
    public static final Progress PROGRESS_NONE = new Progress(2);
    public static final Progress PROGRESS_SOME = new Progress(100);
    public static final Progress PROGRESS_BETTER = new Progress(101);

    /**
     * Stack-kind codes built like card values with an empty rank: 80, 96 and 112.
     */
    public static final int STACK_KIND_80 = makeCard(0, SUIT_SPECIAL_80, 0);
    public static final int STACK_KIND_96 = makeCard(0, SUIT_SPECIAL_96, 0);
    public static final int STACK_KIND_112 = makeCard(0, SUIT_SPECIAL_112, 0);

    /**
     * Ranks 1, 2 and 13 on the SUIT_SPECIAL_80 suit give 81, 82 and 93; setStackKind writes values
     * of this form into a stack's seed field.
     */
    public static final int ACE_KIND_80 = makeCard(0, SUIT_SPECIAL_80, 1);
    public static final int TWO_KIND_80 = makeCard(0, SUIT_SPECIAL_80, 2);
    public static final int KING_KIND_80 = makeCard(0, SUIT_SPECIAL_80, KING);

    /**
     * Keeps bits 4-6, so the hidden flag and rank drop out: suitOf(16 | 12) is 16, hearts.
     */
    public static int suitOf(int card) {
        return card & 0x70;
    }

    /**
     * Resets one stack to an empty stack at the given table position, with both end links
     * NULL_INDEX. Some arguments land in differently named fields: cardCount in stride, randomSeed
     * in seed, dealFaceDown in canPlay and shuffle in canMove. The offsets are written before the
     * range checks, so a rejected call leaves them set.
     */
    private void initStack(int index, GameState.PileType kind, int column, int row, int cardCount, int randomSeed, GameState.SpreadMode display, boolean dealFaceDown, boolean shuffle) {
        GameState.PileState stack = getStack(index);
        stack.pileType = kind;
        stack.offset.x = column;
        stack.offset.y = row;
        // Both coordinates have to be at least 0; a failing check throws ReportException naming
        // the current game.
        if (column < 0) {
            throw new ReportException("Stack column is less than zero! x= " + column + ", gameKindId= " + TableView.gameManager.getGameState().currentGame);
        }
        if (row < 0) {
            throw new ReportException("Stack row is less than zero! y= " + row + ", gameKindId= " + TableView.gameManager.getGameState().currentGame);
        }
        stack.stride = cardCount;
        stack.originX = NULL_INDEX;
        stack.originY = NULL_INDEX;
        stack.seed = randomSeed;
        stack.locked = true;
        stack.spreadMode = display;
        stack.canPlay = dealFaceDown;
        stack.canMove = shuffle;
    }

    /**
     * Returns 128 or 0, not a boolean, so callers test the result against zero.
     */
    public static int hiddenBit(int card) {
        return card & HIDDEN_FLAG;
    }

    /**
     * True when the child's rank is one higher than the parent's (or the parent is a king and the
     * child rank 1), both share a face state and a suit; either index being NULL_INDEX gives false
     * before any card is read.
     */
    private boolean isSameSuitRun(int parentCardIndex, int childCardIndex) {
        // Check if suits are the same
        return parentCardIndex != NULL_INDEX
            && childCardIndex != NULL_INDEX
            && isRankSequence(parentCardIndex, childCardIndex)
            && suitOf(getCard(parentCardIndex).cardValue) == suitOf(getCard(childCardIndex).cardValue);
    }

    /**
     * Fills the card array from index 0 with deckCount copies of every suit and rank between the
     * two bounds and chains them into stack 0. The bounds are card values: their suits bound the
     * suit loop in steps of 16 and their ranks bound the rank loop, so 1 (spades, rank 1) to 61
     * (48 | 13, clubs king) gives 4 × 13 = 52 cards per deck. Returns the number of cards written.
     */
    private int buildDeck(int firstSuit, int lastSuit, int deckCount) {
        GameState.Card lastCard = null;
        int cardIndex = 0;
        for (int deckNum = 0; deckNum < deckCount; deckNum++) {
            for (int suit = suitOf(firstSuit); suit <= suitOf(lastSuit); suit = nextSuit(suit)) {
                for (int rank = rankOf(firstSuit); rank <= rankOf(lastSuit); rank++) {
                    // Checked before each card; the exception stops the build part way, before the
                    // stack's end links are set.
                    if (cardIndex > MAX_CARDS) {
                        throw new ReportException("Too many cards");
                    }
                    int value = makeCard(0, suit, rank);

                    // Add card to the source stack.
                    lastCard = getCard(cardIndex);
                    // Card i links back to i - 1 and forward to i + 1, so array order is stack
                    // order from bottom (originX) to top (originY); card 0 has no predecessor.
                    if (cardIndex != 0) {
                        lastCard.row = cardIndex - 1;
                    } else {
                        lastCard.row = NULL_INDEX;
                    }
                    cardIndex++;
                    // The forward link is set after the increment, so it names the next card; the
                    // last card's forward link is cleared after the loops.
                    lastCard.column = cardIndex;
                    lastCard.cardValue = value;
                    lastCard.faceUp = false;
                    lastCard.alpha = NULL_INDEX;
                }
            }
        }
        GameState.PileState stack = getStack(STACK_BASE);
        // With no card built (deckCount 0 or bounds that yield nothing), stack 0 is left empty
        // with both ends NULL_INDEX.
        if (lastCard != null) {
            // Signal end of stack.
            lastCard.column = NULL_INDEX;
            stack.originX = 0;
            stack.originY = cardIndex - 1;
        } else {
            stack.originX = NULL_INDEX;
            stack.originY = NULL_INDEX;
        }
        stack.locked = true;
        return cardIndex;
    }

    /**
     * Moves the run firstSrcCard..lastSrcCard to sit directly above firstDstCard in the
     * destination, or at its bottom when firstDstCard is NULL_INDEX. Every stack is verified
     * before and after, so a broken chain throws ReportException here rather than spreading.
     */
    private void relinkCards(int src, int firstSrcCard, int lastSrcCard, int dstPileIndex, int firstDstCard, boolean recordMoveUndo) {
        // Any NULL_INDEX argument except firstDstCard is rejected before anything changes.
        if (src == NULL_INDEX) {
            throw new ReportException("Null from stack");
        }
        if (dstPileIndex == NULL_INDEX) {
            throw new ReportException("Null to stack");
        }
        if (firstSrcCard == NULL_INDEX) {
            throw new ReportException("Null first card");
        }
        if (lastSrcCard == NULL_INDEX) {
            throw new ReportException("Null last card");
        }

        verifyAll();
        if (recordMoveUndo) {
            // The undo entry takes the card the run sat on (its first card's backward link), which
            // removeRun clears, so recording has to come before the relink.
            TableView.gameManager.getUndoHistory().recordMove(src, dstPileIndex, getCard(firstSrcCard).row, firstSrcCard, lastSrcCard, TableView.gameManager.getGameState().moves);
        }
        // With card tracking on, each moved card remembers the stack it came from.
        boolean noUndo = TableView.gameManager.getUndoHistory().isReplaying();
        // alpha gets the source stack only with card tracking on and outside undo replay,
        // otherwise it is cleared; autoMoveAll will not auto-move a card onto its alpha stack.
        boolean markMovedCard = TableView.settings.isCardTracking();
        int cardIndex = firstSrcCard;
        GameState.Card cardToMove;
        // Walks the run by forward links; lastSrcCard has to lie at or above firstSrcCard in the
        // same stack, or the walk reaches NULL_INDEX, getCard returns null and the next field read
        // throws.
        while (true) {
            cardToMove = getCard(cardIndex);
            if (!noUndo && markMovedCard) {
                cardToMove.alpha = src;
            } else {
                cardToMove.alpha = NULL_INDEX;
            }
            if (cardIndex == lastSrcCard) {
                break;
            }
            cardIndex = cardToMove.column;
        }
        // removeRun keeps the run's inner links, so insertCard can splice the whole run in one
        // step.
        removeRun(src, firstSrcCard, lastSrcCard);
        insertCard(dstPileIndex, firstSrcCard, lastSrcCard, firstDstCard);
        verifyAll();
    }

    /**
     * The undo entry holds the card's old face state, which is why it is recorded before the
     * assignment.
     */
    private void setFaceUp(int stackIndex, int cardIndex, boolean faceUp, boolean recordUndo) {
        GameState.Card theCard = getCard(cardIndex);
        if (recordUndo) {
            TableView.gameManager.getUndoHistory().recordTurn(stackIndex, cardIndex, theCard.faceUp, TableView.gameManager.getGameState().moves);
        }
        theCard.faceUp = faceUp;
        getStack(stackIndex).locked = true;
    }

    /**
     * Multiplicative step: the new seed is the seed times 16807 reduced modulo 2147483647 (2^31 -
     * 1). The seed is split at bit 16; bits of the high product from bit 15 up are worth multiples
     * of 2^31, which is 1 modulo 2^31 - 1, so they are added back at the bottom, and one
     * conditional subtraction brings the sum into range.
     */
    static long nextRandom() {
        long lo = 16807 * (seed & 0xFFFF);
        long hi = 16807 * (seed >> 16);

        lo += ((hi & 0x7FFF) << 16) + (hi >> 15);

        if (lo > 2147483647) {
            lo -= 2147483647;
        }

        seed = lo;
        return lo;
    }

    /**
     * Walks from originX along forward links and throws ReportException when a card's backward
     * link does not name the card before it, or when the card that ends the chain is not originY.
     * An empty stack (originX NULL_INDEX) passes only if originY is NULL_INDEX too.
     */
    private void verifyStack(int stackIndex) {
        GameState.PileState stack = getStack(stackIndex);
        int prevCardIndex;
        int cardIndex;

        cardIndex = stack.originX;
        if (cardIndex == NULL_INDEX) {
            if (stack.originY != NULL_INDEX) {
                throw new ReportException("Card Verify failed: last index in stack " + stackIndex + " is not NULL_INDEX");
            }
        } else {
            prevCardIndex = NULL_INDEX;
            while (cardIndex != NULL_INDEX) {
                GameState.Card theCard = getCard(cardIndex);
                if (theCard.row != prevCardIndex) {
                    throw new ReportException("Card Verify failed: prev index in stack " + stackIndex + " is not same as prev card");
                }
                if (theCard.column == NULL_INDEX && stack.originY != cardIndex) {
                    throw new ReportException("Card Verify failed: last card in stack " + stackIndex + " is not same as card with NULL ptr");
                }
                prevCardIndex = cardIndex;
                cardIndex = theCard.column;
            }
        }
    }

    /**
     * Checks stacks 0 to pileCount - 1; relinkCards runs it before and after each move.
     */
    private void verifyAll() {
        for (int stackIndex = 0; stackIndex < TableView.gameManager.getGameState().pileCount; stackIndex++) {
            verifyStack(stackIndex);
        }
    }

    // Links the cards into the stack in array order.
    private void linkForward(int[] shuffledIndex, int cardCount, GameState.PileState theStack) {
        // Element 0 becomes the bottom (originX) and element cardCount - 1 the top (originY), each
        // card linked to its array neighbours. cardCount must be at least 1: with 0 the last read
        // is shuffledIndex[-1], which throws.
        theStack.originX = shuffledIndex[0];
        for (int cardNum = 0; cardNum < cardCount; cardNum++) {
            GameState.Card theCard = getCard(shuffledIndex[cardNum]);
            if (cardNum != 0) {
                theCard.row = shuffledIndex[cardNum - 1];
            } else {
                theCard.row = NULL_INDEX;
            }
            if (cardNum != cardCount - 1) {
                theCard.column = shuffledIndex[cardNum + 1];
            } else {
                theCard.column = NULL_INDEX;
            }
        }
        theStack.originY = shuffledIndex[cardCount - 1];
        theStack.locked = true;
    }

    // Links the cards into the stack in reverse array order.
    private void linkBackward(int[] shuffledIndex, int cardCount, GameState.PileState theStack) {
        // The last element becomes the bottom and element 0 the top. shuffleStack and
        // shuffleWithSeed use this for every kind except STANDARD, so a shuffler's array is read
        // from opposite ends depending on its kind.
        int lastIndex = cardCount - 1;
        theStack.originX = shuffledIndex[lastIndex];
        for (int cardNum = lastIndex; cardNum >= 0; cardNum--) {
            GameState.Card theCard = getCard(shuffledIndex[cardNum]);
            if (cardNum != lastIndex) {
                theCard.row = shuffledIndex[cardNum + 1];
            } else {
                theCard.row = NULL_INDEX;
            }
            if (cardNum != 0) {
                theCard.column = shuffledIndex[cardNum - 1];
            } else {
                theCard.column = NULL_INDEX;
            }
        }
        theStack.originY = shuffledIndex[0];
        theStack.locked = true;
    }

    /**
     * Splices the already unlinked run cardIndex1..cardIndex2 in directly above cardIndex, or at
     * the bottom when cardIndex is NULL_INDEX. For stack a,b with run x..y above b: x links back
     * to b, y takes b's old forward link (NULL_INDEX), b links to x, and y becomes originY, giving
     * a,b,x..y.
     */
    private void insertCard(int stackIndex, int cardIndex1, int cardIndex2, int cardIndex) {
        GameState.PileState theStack = getStack(stackIndex);
        GameState.Card card1 = getCard(cardIndex1);
        GameState.Card card2 = getCard(cardIndex2);
        card1.row = cardIndex;
        if (cardIndex != NULL_INDEX) {
            // Not bottom
            GameState.Card theCard = getCard(cardIndex);
            card2.column = theCard.column;
            theCard.column = cardIndex1;
        } else {
            card2.column = theStack.originX;
            theStack.originX = cardIndex1;
        }
        // If nothing follows the run it becomes the top; otherwise the follower's backward link is
        // pointed at the run's last card.
        if (card2.column != NULL_INDEX) {
            getCard(card2.column).row = cardIndex2;
        } else {
            theStack.originY = cardIndex2;
        }
        theStack.locked = true;
    }

    /**
     * Deals the cards out to the stacks and gathers them back onto stack 0, row by row.
     */
    private void dealChecked(GameRules gameKind, int[] stackSize) {
        int cardsDealt;
        int cardIndexToDeal1;
        int cardIndexToDeal2;

        StackSpec stackSource;
        StackSpec stackDest;

        // numRows is the largest card count of any stack; -1 would only remain with no stacks at
        // all.
        int numRows = -1;
        for (int i = 0; i < gameKind.pileTotal; i++) {
            int numCards = stackSize[i];
            if (numCards > numRows) {
                numRows = numCards;
            }
        }
        int[][] deck = new int[gameKind.pileTotal][numRows];

        for (int stackIndexToDeal = 0; stackIndexToDeal < gameKind.pileTotal; stackIndexToDeal++) {
            for (int rowIndex = 0; rowIndex < numRows; rowIndex++) {
                // 255 (NULL_INDEX) marks rows a stack never receives, which the gathering loop
                // skips.
                deck[stackIndexToDeal][rowIndex] = 255;
            }
        }

        int dealIndex = 0;
        // Unlike the round-robin deal, each stack here takes all its cards at once from the top of
        // stack 0, and deck[stack][n] remembers the n-th card it took.
        for (int dealStackIndex = 0; dealStackIndex < gameKind.pileTotal; dealStackIndex++) {
            stackSource = gameKind.piles[dealIndex++];
            cardsDealt = 0;
            while (cardsDealt < stackSource.cardCount) {
                cardIndexToDeal2 = getStack(STACK_BASE).originY;
                removeRun(STACK_BASE, cardIndexToDeal2, cardIndexToDeal2);
                insertCard(dealStackIndex, cardIndexToDeal2, cardIndexToDeal2, getStack(dealStackIndex).originY);
                deck[dealStackIndex][cardsDealt] = cardIndexToDeal2;
                ++cardsDealt;
            }
        }
        // Gathering runs from the last row to the first and, within a row, from the last stack to
        // the first, each card going onto the top of stack 0. If stack 0 ends a,b,c and stacks 1
        // and 2 take two cards and one card (stack 0 none), stack 1 gets c and b and stack 2 gets
        // a, and stack 0 ends b,a,c afterwards.
        for (int cardNumToDeal = numRows - 1; cardNumToDeal >= 0; cardNumToDeal -= 1) {
            for (int stackIndexToDeal = gameKind.pileTotal - 1; stackIndexToDeal >= 0; stackIndexToDeal -= 1) {
                stackDest = gameKind.piles[stackIndexToDeal];
                cardIndexToDeal1 = deck[stackIndexToDeal][cardNumToDeal];
                if (cardIndexToDeal1 != 255) {
                    removeRun(stackIndexToDeal, cardIndexToDeal1, cardIndexToDeal1);
                    cardIndexToDeal2 = getStack(STACK_BASE).originY;
                    insertCard(STACK_BASE, cardIndexToDeal1, cardIndexToDeal1, cardIndexToDeal2);
                }
            }
        }
    }

    /**
     * Counts cards from the bottom up to, but not including, topCardIndex: for a,b,c with c given
     * it returns 2. If topCardIndex is NULL_INDEX or not in the stack, the whole stack is counted.
     */
    private int countCardsAbove(int stackIndex, int topCardIndex) {
        int cardsAbove = 0;
        int cardIndex = getStack(stackIndex).originX;
        while (cardIndex != NULL_INDEX && cardIndex != topCardIndex) {
            GameState.Card theCard = getCard(cardIndex);
            ++cardsAbove;
            cardIndex = theCard.column;
        }
        return cardsAbove;
    }

    /**
     * Level 0 without an undo record; deal calls it right after clearing the undo history.
     */
    private void resetLevel() {
        setLevel(0, false);
    }

    /**
     * Performs one chosen move and then does the bookkeeping shared by cardPlay and autoMoveAll:
     * win check, move and elapsed counters, and the autoPlay flag.
     */
    private void applyRule(GameRules gameKind, GameState.GameData game, Rule rule, int srcPile, int dstPile, int fromCardIndex, boolean animate) {
        Mover moveImpl = rule.moveAction;
        if (moveImpl != null) {
            // Use the rule's own mover.
            moveImpl.doMove(srcPile, dstPile, fromCardIndex, animate, game, this);
        } else {
            // Use generic card mover to perform the move of the cards.
            moveCardsToStack(srcPile, fromCardIndex, dstPile, animate, true);
        }
        // A win reported by the variant clears the in-progress flag. setStackPositions only acts
        // while that flag is set.
        if (gameKind.variant != null && gameKind.variant.isWon(animate, this)) {
            TableView.gameManager.getGameState().inProgress = false;
        }
        // Undo records made by the move above carry the move count from before this increment.
        TableView.gameManager.getGameState().moves++;
        TableView.gameManager.getGameState().elapsed++;
        if (!TableView.drawPrep.isIdle()) {
            TableView.gameManager.getGameState().autoPlay = true;
        }
    }

    /**
     * Compares whether each value is black (spades or clubs): hearts 16 against clubs 48 is true,
     * hearts against diamonds false, and a special suit such as 80 counts as not black.
     */
    public static boolean isOppositeColour(int card1, int card2) {
        return (suitOf(card1) == SUIT_CLUBS || suitOf(card1) == SUIT_SPADES) != (suitOf(card2) == SUIT_CLUBS || suitOf(card2) == SUIT_SPADES);
    }

    /**
     * A plain OR, so each part must already sit in its own bits: makeCard(0, SUIT_HEARTS, QUEEN)
     * is 16 | 12 = 28.
     */
    public static int makeCard(int hiddenFlag, int suit, int rank) {
        return hiddenFlag | suit | rank;
    }

    /**
     * One step in bits 4-6; buildDeck's suit loop uses it to go from spades (0) through hearts and
     * diamonds to clubs (48).
     */
    public static int nextSuit(int suit) {
        return suit + 16;
    }

    /**
     * Climbs forward links from a card while the card above continues an alternating run: one rank
     * lower than the current card (or a king above a rank 1 card), opposite colour, same face
     * state. Returns the highest card of that run, the start itself when the card above does not
     * fit.
     */
    private int findTopAlternating(int baseCardIndex) {
        int cardIndex = baseCardIndex;
        while (true) {
            GameState.Card theCard = getCard(cardIndex);
            if (theCard.column == NULL_INDEX || !isAlternatingSequence(theCard.column, cardIndex)) {
                break;
            }
            cardIndex = theCard.column;
        }
        return cardIndex;
    }

    /**
     * Same climb as findTopAlternating without the king wrap: the card above must be exactly one
     * rank lower and of opposite colour. The argument is used as a card index.
     */
    private int findTopAscending(int stackIndex) {
        int cardIndex = stackIndex;
        while (true) {
            GameState.Card theCard = getCard(cardIndex);
            if (theCard.column == NULL_INDEX || !isAlternatingAscending(theCard.column, cardIndex)) {
                break;
            }
            cardIndex = theCard.column;
        }
        return cardIndex;
    }

    /**
     * Descends backward links while the card below is one rank higher (or the current card is a
     * king and the one below rank 1), of opposite colour and in the same face state. With black 9
     * under red 8 under black 7, starting at the 7 returns the 9.
     */
    private int findBottomAlternating(int stackIndex) {
        int cardIndex = stackIndex;
        while (true) {
            GameState.Card theCard = getCard(cardIndex);
            if (theCard.row == NULL_INDEX || !isAlternatingSequence(cardIndex, theCard.row)) {
                break;
            }
            cardIndex = theCard.row;
        }
        return cardIndex;
    }

    /**
     * Returns a raw table value when arg is 0, otherwise a value from 0 to arg - 1; randomBelow(3)
     * gives 0, 1 or 2. The slot comes from one generator call and is refilled from a second, so
     * each request advances the generator twice. A zero seed throws, so seedRandom has to run
     * first.
     */
    private long randomBelow(long arg) {
        if (seed == 0) {
            throw new ReportException("Random number generator not initialized!");
        }
        if (seed == 0) {
            seedRandom(0);
        }
        int i = (int)(nextRandom() / 67108864L);
        long j = randomTable[i];
        randomTable[i] = nextRandom();
        if (arg != 0) {
            j /= ((RANDOM_RANGE / arg) + 1);
        }
        return j;
    }

    /**
     * Descends while isSameSuitRun holds for the current card and the one below: same suit and
     * face state, and the card below one rank higher, or rank 1 below a king.
     */
    private int findBottomSameSuit(int stackIndex) {
        int cardIndex = stackIndex;
        while (true) {
            GameState.Card theCard = getCard(cardIndex);
            if (theCard.row == NULL_INDEX || !isSameSuitRun(cardIndex, theCard.row)) {
                break;
            }
            cardIndex = theCard.row;
        }
        return cardIndex;
    }

    /**
     * Low 4 bits, 0 to 15; suit bits and hidden flag do not affect it.
     */
    public static int rankOf(int card) {
        return card & 0xF;
    }

    /**
     * Unlinks firstCard..lastCard: the neighbours on either side are joined, the stack's ends move
     * when the run touched them, and only the run's two outer links are cleared. srcStack has to
     * be the run's own stack, since its ends are the ones updated.
     */
    private void removeRun(int srcStack, int firstCard, int lastCard) {
        GameState.PileState theStack = getStack(srcStack);
        GameState.Card card1 = getCard(firstCard);
        GameState.Card card2 = getCard(lastCard);
        if (card1.row != NULL_INDEX) {
            getCard(card1.row).column = card2.column;
        } else {
            theStack.originX = card2.column;
        }
        if (card2.column != NULL_INDEX) {
            getCard(card2.column).row = card1.row;
        } else {
            theStack.originY = card1.row;
        }
        card1.row = NULL_INDEX;
        card2.column = NULL_INDEX;
        theStack.locked = true;
    }

    /**
     * Climbs while the card above continues a same-suit run: one rank lower, or a king above a
     * rank 1 card.
     */
    private int findTopSameSuit(int stackIndex) {
        int cardIndex = stackIndex;
        while (true) {
            GameState.Card theCard = getCard(cardIndex);
            if (theCard.column == NULL_INDEX || !isSameSuitRun(theCard.column, cardIndex)) {
                break;
            }
            cardIndex = theCard.column;
        }
        return cardIndex;
    }

    /**
     * Sets up the stacks, builds and shuffles the deck and deals a new game.
     */
    public void deal(GameRules gameRules, GameState.GameData game, boolean recordUndo, boolean allowAutoPlay) {

        int cardIndexToDeal1;
        // The generator is seeded from the game's seed first, so the shuffle and everything after
        // it can be repeated from that seed; a seed of 0 falls back to the clock inside
        // seedRandom.
        seedRandom(TableView.gameManager.getGameState().seed);
        if (gameRules.pileTotal > MAX_STACKS) {
            throw new ReportException("Too many stacks");
        }
        // The history is emptied before anything moves, and the deal's own moves pass recordMove
        // false, so the new game starts with no undo entries.
        TableView.gameManager.getUndoHistory().clear();
        TableView.gameManager.getGameState().moves = 0;
        // Level 0 is set and the stacks emptied before the preparation hook runs, so the hook sees
        // empty stacks at level 0.
        resetLevel();
        initStacks();
        if (gameRules.undoAction != null) {
            // Game specific preparation before the deck is built.
            gameRules.undoAction.undo(this, TableView.gameManager.getGameState(), TableView.gameManager.getScores());
        }
        int cardsInDeck = buildDeck(gameRules.firstPileCode, gameRules.secondPileCode, gameRules.cardsPerDeal);
        // cardCount holds the number of cards. addCard takes the next free card index from it,
        // and validateState rejects values below 1.
        TableView.gameManager.getGameState().cardCount = cardsInDeck;
        // The view takes the new piles before a game's own deal moves cards onto them.
        TableView.drawPrep.resetLayout();
        if (gameRules.dealAction != null) {
            // Game specific shuffle.
            gameRules.dealAction.deal(this, TableView.gameManager.getGameState(), TableView.gameManager.getScores());
        } else {
            // Perform a normal shuffle.
            shuffleStack(STACK_BASE, false);
        }
        // Copy of the per-stack counts; the dealing loop counts these down and leaves the rule
        // objects unchanged.
        int[] stackSize = new int[gameRules.pileTotal];
        int stackIndex = 0;
        while (stackIndex < gameRules.pileTotal) {
            stackSize[stackIndex] = gameRules.piles[stackIndex].cardCount;
            stackIndex++;
        }
        if (DebugPrinter.verbose) {
            dealChecked(gameRules, stackSize);
        }
        TableView.drawPrep.resetLayout();

        // Deal one card per stack and round until every stack has its cards.
        boolean dealMore = true;
        // Each pass gives one card to every stack that still has some due, taken from the top of
        // stack 0 onto the stack's top. For counts 0, 3 and 1 the passes deal to stacks 1 and 2,
        // then 1, then 1, and a fourth pass finds nothing and ends the loop.
        while (dealMore) {
            dealMore = false;
            int stackNum = 0;
            while (stackNum < gameRules.pileTotal) {
                StackSpec stackSource = gameRules.piles[stackNum];
                int stackSize2 = stackSize[stackNum];
                if (stackSize2 > 0) {
                    cardIndexToDeal1 = getStack(STACK_BASE).originY;
                    switch (stackSource.dealDirection) {
                        case LAST_UP:
                            // LAST_UP moves without turning while more than limit cards remain for
                            // this stack, then turns the rest: with 5 cards and limit 1 only the
                            // fifth is turned. moveTopCard turns a card to the opposite of its
                            // current state, so a face-down card ends face up.
                            if (stackSize2 > stackSource.limit) {
                                moveCard(STACK_BASE, cardIndexToDeal1, stackNum, getStack(stackNum).originY, true, false);
                            } else {
                                moveTopCard(STACK_BASE, cardIndexToDeal1, stackNum, getStack(stackNum).originY, true, true, false);
                            }
                            break;

                        case UP:
                            moveTopCard(STACK_BASE, cardIndexToDeal1, stackNum, getStack(stackNum).originY, true, true, false);
                            break;

                        case DOWN:
                            moveCard(STACK_BASE, cardIndexToDeal1, stackNum, getStack(stackNum).originY, true, false);
                            break;

                        default:
                            break;
                    }
                    stackSize[stackNum]--;
                    dealMore = true;
                }
                stackNum++;
            }
        }

        // Runs once all cards are out; the view's batch is ended only when such a hook exists.
        if (gameRules.moveCallback != null) {
            // Game specific adjustments after dealing.
            gameRules.moveCallback.onMove(this, TableView.gameManager.getGameState(), TableView.gameManager.getScores());
            TableView.drawPrep.endBatch();
        }
        // These counters are cleared before the opening auto-play, so auto moves made right after
        // the deal are counted through applyRule.
        TableView.gameManager.getGameState().elapsed = 0;
        TableView.gameManager.getGameState().autoPlay = false;
        // Opening auto-play needs both the caller's permission and the game's allowHints flag.
        if (allowAutoPlay && gameRules.allowHints) {
            autoMoveAll(gameRules, game);
        }
        TableView.drawPrep.commitSelection();
        if (!TableView.settings.isFastDeal()) {
            TableView.drawPrep.redrawAll();
        }
        String name = TableView.gameManager.getCurrentGame().getTitle(TableView.drawPrep.gameType);
        DebugPrinter.markTouch("After deal. Seed: " + TableView.gameManager.getSeed() + " Game: " + name, true);
    }

    /**
     * Initialises the stacks from the current game's stack specifications.
     */
    public void initStacks() {
        // Sets pileCount and resets every stack the current game defines, taking the alternate
        // positions when the auto-save setting is on; stack links end empty while the card records
        // are left as they are.
        GameRules game = TableView.gameManager.getCurrentGame();
        boolean alternate = TableView.settings.isAutoSaveEnabled();
        TableView.gameManager.getGameState().pileCount = game.pileTotal;
        for (int i = 0; i < game.pileTotal; i++) {
            StackSpec stackDef = game.piles[i];
            int offsetX;
            int offsetY;
            if (alternate) {
                offsetX = stackDef.altPos.x;
                offsetY = stackDef.altPos.y;
            } else {
                offsetX = stackDef.pos.x;
                offsetY = stackDef.pos.y;
            }
            initStack(i, stackDef.kind, offsetX, offsetY, stackDef.startCount, stackDef.flags, stackDef.display, stackDef.faceDownDeal, stackDef.shuffleable);
        }
    }

    /**
     * Checks the consistency of the game data in memory.
     *
     * @return a description of the first problem found, or null if there is none.
     */
    public String validateState() {
        String errorMessage;

        // Stops at the first problem found. Any exception thrown while checking, such as an index
        // outside the arrays, is caught, printed and returned as its text instead of propagating.
        try {
            if (TableView.gameManager == null) {
                return "TableView.patience is null!";
            }
            GameState.GameData game = TableView.gameManager.getGameState();
            if (game == null) {
                return  "TableView.patience.getGame() is null!";
            }
            int stackCount = game.pileCount;
            if (stackCount < 1) {
                return "numstacks is " + stackCount;
            }
            for (int stackIndex = 0; stackIndex < stackCount; stackIndex++) {
                GameState.PileState stack = getStack(stackIndex);
                int cardIndex = stack.originX;
                // The two ends must be both NULL_INDEX or both set.
                if (cardIndex == NULL_INDEX && stack.originY != NULL_INDEX) {
                    return "Stack " + stackIndex + ": first=" + stack.originX + ", last=" + stack.originY;
                }
                if (cardIndex != NULL_INDEX && stack.originY == NULL_INDEX) {
                    return "Stack " + stackIndex + ": first=" + stack.originX + ", last=" + stack.originY;
                }
                if (stack.spreadMode == null) {
                    return "Stack " + stackIndex + " cardDisplay is null!";
                }
                if (stack.offset == null) {
                    return "Stack " + stackIndex + " pos is null!";
                }
                if (stack.anchor == null) {
                    return "Stack " + stackIndex + " screenPos is null!";
                }
                if (stack.pileType == null) {
                    return "Stack " + stackIndex + " stackKind is null!";
                }
                // For a non-empty stack only the ends are checked here: the bottom card has no
                // backward link and the top card no forward link; the links in between are
                // verifyStack's concern.
                if (cardIndex != NULL_INDEX) {
                    GameState.Card theCard = getCard(cardIndex);
                    if (theCard.row != NULL_INDEX) {
                        return "Stack " + stackIndex + " first card prev is not null!";
                    }
                    theCard = getCard(stack.originY);
                    if (theCard.column != NULL_INDEX) {
                        return "Stack " + stackIndex + " last card next is not null!";
                    }
                }
            }
            // cardCount is checked after the stacks, so a stack problem is reported first.
            int cardCount = game.cardCount;
            if (cardCount < 1) {
                return "numCards is " + cardCount;
            }
            errorMessage = null;
        } catch (Throwable err) {
            errorMessage = err.toString();
            err.printStackTrace();
        }
        return errorMessage;
    }

    /**
     * firstCard is the upper card and lastCard the one below it in a run: lastCard's rank is one
     * higher (or firstCard is a king and lastCard rank 1), both share a face state and have
     * opposite colours. Arguments are card indices, not card values.
     */
    public boolean isAlternatingSequence(int firstCard, int lastCard) {
        return firstCard != NULL_INDEX
            && lastCard != NULL_INDEX
            && isRankSequence(firstCard, lastCard)
            && isOppositeColour(getCard(firstCard).cardValue, getCard(lastCard).cardValue);
    }

    /**
     * As isAlternatingSequence but without the king-to-rank-1 wrap.
     */
    public boolean isAlternatingAscending(int firstCard, int lastCard) {
        return firstCard != NULL_INDEX
            && lastCard != NULL_INDEX
            && isAscendingRank(firstCard, lastCard)
            && isOppositeColour(getCard(firstCard).cardValue, getCard(lastCard).cardValue);
    }

    /**
     * Rank plus one in any suit, with a wrap: a queen (12) before a king (13) passes, and so does
     * a king before rank 1. Cards in different face states never match.
     */
    public boolean isRankSequence(int firstCard, int lastCard) {
        if (firstCard != NULL_INDEX && lastCard != NULL_INDEX) {
            GameState.Card theCard1 = getCard(firstCard);
            GameState.Card theCard2 = getCard(lastCard);
            if ((theCard1.faceUp == theCard2.faceUp) && ((rankOf(theCard1.cardValue) + 1 == rankOf(theCard2.cardValue)) || (rankOf(theCard1.cardValue) == KING && rankOf(theCard2.cardValue) == 1))) {
                return true;
            }
        }
        return false;
    }

    /**
     * No wrap: a king followed by rank 1 fails here.
     */
    public boolean isAscendingRank(int firstCard, int lastCard) {
        if (firstCard != NULL_INDEX && lastCard != NULL_INDEX) {
            GameState.Card theCard1 = getCard(firstCard);
            GameState.Card theCard2 = getCard(lastCard);
            if (theCard1.faceUp == theCard2.faceUp && rankOf(theCard1.cardValue) + 1 == rankOf(theCard2.cardValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same suit, same face state and rank plus one, with no wrap.
     */
    public boolean isSuitedAscending(int firstCard, int lastCard) {
        if (firstCard != NULL_INDEX && lastCard != NULL_INDEX) {
            GameState.Card theCard1 = getCard(firstCard);
            GameState.Card theCard2 = getCard(lastCard);
            if (theCard1.faceUp == theCard2.faceUp
                    && suitOf(theCard1.cardValue) == suitOf(theCard2.cardValue)
                    && rankOf(theCard1.cardValue) + 1 == rankOf(theCard2.cardValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * After a king only rank 1 is accepted; for any other rank the second card must be exactly one
     * higher.
     */
    public boolean isWrapSequence(int firstCard, int lastCard) {
        if (firstCard != NULL_INDEX && lastCard != NULL_INDEX) {
            GameState.Card theCard1 = getCard(firstCard);
            GameState.Card theCard2 = getCard(lastCard);
            if (theCard1.faceUp == theCard2.faceUp) {
                int v1 = rankOf(theCard1.cardValue);
                int v2 = rankOf(theCard2.cardValue);
                if(v1 == KING)
                    return v2 == 1;
                else {
                    if(v2 == v1 + 1)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * isWrapSequence with an added same-suit condition.
     */
    public boolean isSuitedWrapSequence(int firstCard, int lastCard) {
        if (firstCard != NULL_INDEX && lastCard != NULL_INDEX) {
            GameState.Card theCard1 = getCard(firstCard);
            GameState.Card theCard2 = getCard(lastCard);
            if (theCard1.faceUp == theCard2.faceUp && (suitOf(theCard1.cardValue) == suitOf(theCard2.cardValue))) {
                int v1 = rankOf(theCard1.cardValue);
                int v2 = rankOf(theCard2.cardValue);
                if(v1 == KING)
                    return v2 == 1;
                else {
                    if(v2 == v1 + 1)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Moves one card to another stack and turns it over.
     *
     * @param src           Source stack
     * @param fromCardIndex Card to move
     * @param dstPileIndex  Destination stack
     * @param firstDstCard  Card on the destination stack to put the moved card on
     * @param checkFacesUp  not used
     * @param animate       passed on to the view
     * @param recordMove    If the move is to be added to the undo history.
     */
    public void moveTopCard(int src, int fromCardIndex, int dstPileIndex, int firstDstCard, boolean checkFacesUp, boolean animate, boolean recordMove) {
        // The move and the turn go into one undo record made before the links change, so
        // relinkCards and setFaceUp are told not to record. The card ends in the opposite face
        // state to the one it had.
        GameState.Card card = getCard(fromCardIndex);
        if (recordMove) {
            TableView.gameManager.getUndoHistory().recordMoveAndTurn(src, dstPileIndex, card.row, fromCardIndex, card.faceUp, TableView.gameManager.getGameState().moves);
        }
        relinkCards(src, fromCardIndex, fromCardIndex, dstPileIndex, firstDstCard, false);
        setFaceUp(dstPileIndex, fromCardIndex, !card.faceUp, false);
        TableView.drawPrep.animateMove(src, dstPileIndex, fromCardIndex, firstDstCard, animate);
    }

    /**
     * Moves a range of cards to another stack.
     *
     * @param src          Source stack
     * @param srcFirstCard First card of the range
     * @param srcLastCard  Last card of the range
     * @param dstPileIndex Destination stack
     * @param firstDstCard Card on the destination stack to put the range on
     * @param animate      passed on to the view
     * @param recordMove   If the move is to be added to the undo history.
     */
    public void moveCardRange(int src, int srcFirstCard, int srcLastCard, int dstPileIndex, int firstDstCard, boolean animate, boolean recordMove) {
        // The links are changed before the view's animateMoveRange is called.
        relinkCards(src, srcFirstCard, srcLastCard, dstPileIndex, firstDstCard, recordMove);
        TableView.drawPrep.animateMoveRange(src, dstPileIndex, srcFirstCard, srcLastCard, firstDstCard, animate);
    }

    /**
     * Moves one card to another stack.
     *
     * @param srcPile       Source stack
     * @param fromCardIndex Card to move
     * @param dstPileIndex  Destination stack
     * @param firstDstCard  Card on the destination stack to put the moved card on
     */
    public void moveCard(int srcPile, int fromCardIndex, int dstPileIndex, int firstDstCard, boolean animate, boolean recordMove) {
        // If cards lie above this one, removeRun joins them to the card below, so only this card
        // leaves its stack.
        moveCardRange(srcPile, fromCardIndex, fromCardIndex, dstPileIndex, firstDstCard, animate, recordMove);
    }

    /**
     * Moves a card and all cards above it to the top of another stack.
     *
     * @param srcPileIndex Source stack
     * @param srcFirstCard First card to move
     * @param dstPileIndex Destination stack
     */
    public void moveCardsToStack(int srcPileIndex, int srcFirstCard, int dstPileIndex, boolean animate, boolean recordMove) {
        // The run reaches from srcFirstCard to the source's top card and lands on the
        // destination's top card, or at its bottom when the destination is empty (originY
        // NULL_INDEX).
        moveCardRange(srcPileIndex, srcFirstCard, getStack(srcPileIndex).originY, dstPileIndex, getStack(dstPileIndex).originY, animate, recordMove);
    }


    /**
     * Plays a card dropped or clicked by the player, using the best matching rule of the game.
     *
     * @param autoMove     true, if auto-play is to run after a successful move.
     * @param srcPileIndex stack the card was taken from
     * @param dstPileIndex stack the card was dropped on; the same as srcPileIndex when a destination is to be searched
     * @param card         index of the card being dropped, or NULL_INDEX
     * @param animate      passed on to the move
     * @return true if a card was moved.
     */
    public boolean cardPlay(GameRules gameKind, GameState.GameData game, boolean autoMove, int srcPileIndex, int dstPileIndex, int card, boolean animate) {
        // bestProgress starts at CANT, so a rule is only taken when it scores above 0.
        Progress bestProgress = PROGRESS_CANT;
        DebugPrinter.debugLog(debugLogging, "Cards.cardPlay: START");
        DebugPrinter.debugLog(debugLogging, "Cards.cardPlay: srcStackIndex=" + srcPileIndex
            + ", dstStackIndex=" + dstPileIndex
            + ", card=" + DebugPrinter.cardNameAt(card));
        Rule bestRule = null;
        int firstIndex = 0;
        int lastIndex = 0;
        int bestMoveCard = 255;
        int bestMoveSrcStackIndex = 255;
        int bestMoveDstStackIndex = 255;

        boolean cardWasMoved;

        // pileSize is used as the number of rules in gameKind.rules.
        for (int ruleIndex = 0; ruleIndex < gameKind.pileSize; ruleIndex++) {

            Rule ruleCopy = gameKind.rules[ruleIndex];
            Range hRange = ruleCopy.hitRange;
            // A rule answers when the touched stack lies in its hit range, and maps it to the
            // source stack at the same offset in the source range: hit 10..13 with source 1..4
            // turns stack 12 into stack 3.
            if (srcPileIndex >= hRange.from && srcPileIndex <= hRange.to) {
                DebugPrinter.debugLog(debugLogging, "Cards.cardPlay: NEW RULE " + ruleCopy);
                int theSrcStackIndex = srcPileIndex - ruleCopy.hitRange.from + ruleCopy.srcRange.from;
                DebugPrinter.debugLog(debugLogging, "Cards.cardPlay: aSrcStackIndex=" + theSrcStackIndex);
                GameState.PileState stack = getStack(theSrcStackIndex);
                // HINT rules keep an empty mapped stack. If every stack in the source range is
                // empty, lastIndex ends as NULL_INDEX and the rule is skipped.
                if (stack.originY == NULL_INDEX && ruleCopy.helpKind != HelpKind.HINT) {
                    // The stack is empty: use the first non-empty stack of the source range instead.
                    for (theSrcStackIndex = ruleCopy.srcRange.from; theSrcStackIndex <= ruleCopy.srcRange.to; theSrcStackIndex++) {
                        stack = getStack(theSrcStackIndex);
                        lastIndex = stack.originY;
                        if (lastIndex != NULL_INDEX) {
                            break;
                        }
                    }
                    if (lastIndex == NULL_INDEX) {
                        continue;
                    }
                }
                // Without a selector only the top card is selected. A selector's slots start with
                // the values left by the previous rule; it fills them and can veto the rule by
                // returning false.
                if (ruleCopy.selectStack == null) {
                    lastIndex = stack.originY;
                    DebugPrinter.debugLog(debugLogging, "Cards.cardPlay: selectStackImpl=null. firstIndex=lastIndex=(top of stack)=" + DebugPrinter.cardNameAt(lastIndex));
                    firstIndex = lastIndex;
                } else {
                    GameController.Slot firstRef = new GameController.Slot(firstIndex);
                    GameController.Slot lastRef = new GameController.Slot(lastIndex);
                    boolean selectedOK = ruleCopy.selectStack.select(theSrcStackIndex, firstRef, lastRef, this);
                    firstIndex = firstRef.value;
                    lastIndex = lastRef.value;
                    if (!selectedOK) {
                        continue;
                    }
                    DebugPrinter.debugLog(debugLogging, "Cards.cardPlay: Use selectStackImpl. firstIndex=" + DebugPrinter.cardNameAt(firstIndex) + ", lastIndex=" + DebugPrinter.cardNameAt(lastIndex));
                }
                // The touched card is used when given and either the stack's canMove is set or it
                // was dropped on another stack; otherwise the selection's last card stands in.
                int theCard = (card != NULL_INDEX && (stack.canMove || (srcPileIndex != dstPileIndex))) ? card : lastIndex;
                DebugPrinter.debugLog(debugLogging, "Cards.cardPlay: aCard=" + DebugPrinter.cardNameAt(theCard));
                // With hints enabled, a hint rule moves at once to its best destination through
                // its own mover, without applyRule's counters or auto-play, and does not compete
                // for the final move; with hints disabled it does nothing.
                if (ruleCopy.helpKind == HelpKind.HINT) {
                    if (TableView.settings.isHintsEnabled()) {
                        // Handle hint moves.
                        DebugPrinter.debugLog(debugLogging, "Cards.cardPlay: move is HINT");
                        Progress hintProgress = PROGRESS_CANT;
                        int theDstStackIndex = ruleCopy.destRange.from;
                        int hintDstStackIndex = 255;
                        while (theDstStackIndex <= ruleCopy.destRange.to) {
                            Progress curProgress = ruleCopy.checkStack.check(theSrcStackIndex, theDstStackIndex, theCard, game, this);
                            if (curProgress.progress > hintProgress.progress) {
                                hintProgress = curProgress;
                                hintDstStackIndex = theDstStackIndex;
                            }
                            theDstStackIndex++;
                        }
                        // 255 is NULL_INDEX: no destination scored above CANT.
                        if (hintDstStackIndex != 255) {
                            ruleCopy.moveAction.doMove(theSrcStackIndex, hintDstStackIndex, theCard, animate, game, this);
                        }
                    }
                } else {
                    DebugPrinter.debugLog(debugLogging, "Cards.cardPlay: move is NOT HINT");
                    Progress bestDropProgress;
                    int bestDstStackIndex;
                    if (srcPileIndex == dstPileIndex) {
                        // Dropped on its own stack: look for the best destination stack.
                        DebugPrinter.debugLog(debugLogging, "Cards.cardPlay: srcStackIndex == dstStackIndex, so look for a destination stack");
                        if (ruleCopy.checkStack != null) {
                            bestDropProgress = PROGRESS_CANT;
                            int aDstStackIndex = ruleCopy.destRange.from;
                            bestDstStackIndex = 255;
                            while (aDstStackIndex <= ruleCopy.destRange.to) {
                                Progress curProgress;
                                // The source stack is never its own destination here, except for
                                // stack 0.
                                if ((theSrcStackIndex != aDstStackIndex) || theSrcStackIndex == STACK_BASE) {
                                    curProgress = ruleCopy.checkStack.check(theSrcStackIndex, aDstStackIndex, theCard, game, this);
                                } else {
                                    curProgress = PROGRESS_CANT;
                                }
                                if (curProgress.progress > bestDropProgress.progress) {
                                    DebugPrinter.debugLog(debugLogging, "Cards.cardPlay: checkStackImpl best progress=" + curProgress);
                                    bestDstStackIndex = aDstStackIndex;
                                    bestDropProgress = curProgress;
                                }
                                aDstStackIndex++;
                            }
                            if (bestDstStackIndex == 255) {
                                continue;
                            }

                        } else {
                            // Without a checker the first stack of the destination range is
                            // accepted as SOME.
                            bestDstStackIndex = ruleCopy.destRange.from;
                            bestDropProgress = PROGRESS_SOME;
                        }
                    } else {
                        // Drag-and-drop onto another stack.
                        if (dstPileIndex < ruleCopy.destRange.from || ruleCopy.destRange.to < dstPileIndex) {
                            continue;
                        }
                        if (ruleCopy.checkStack != null) {
                            bestDropProgress = ruleCopy.checkStack.check(theSrcStackIndex, dstPileIndex, theCard, game, this);
                            DebugPrinter.debugLog(debugLogging, "Cards.cardPlay: Use checkStackImpl. aSrcStackIndex=" + theSrcStackIndex
                                + ", aDstStackIndex=" + dstPileIndex
                                + ", aCard=" + DebugPrinter.cardNameAt(theCard));
                        } else {
                            // Without a check every drop is accepted.
                            bestDropProgress = PROGRESS_SOME;
                        }
                        bestDstStackIndex = dstPileIndex;
                    }
                    DebugPrinter.debugLog(debugLogging, "Cards.cardPlay: best progress=" + bestDropProgress + ", aSrcStackIndex=" + theSrcStackIndex + ", aDstStackIndex=" + bestDstStackIndex);
                    // A touched card must lie in the selection: the walk goes down by backward
                    // links from the first selected card and stops at the last one or at the card.
                    // The destination is then checked again for that card, and a CANT result skips
                    // the rule.
                    if (card != NULL_INDEX) {
                        // The dropped card has to be one of the selected cards.
                        int tempIndex = firstIndex;
                        while (tempIndex != lastIndex && tempIndex != theCard) {
                            tempIndex = getCard(tempIndex).row;
                        }
                        if (tempIndex != theCard) {
                            continue;
                        }
                        DebugPrinter.debugLog(debugLogging, "Cards.cardPlay: Use checkStackImpl (again). aSrcStackIndex=" + theSrcStackIndex
                            + ", aDstStackIndex=" + bestDstStackIndex
                            + ", aCard=" + DebugPrinter.cardNameAt(theCard));
                        if ((ruleCopy.checkStack != null) && ruleCopy.checkStack.check(theSrcStackIndex, bestDstStackIndex, theCard, game, this) == PROGRESS_CANT) {
                            continue;
                        }
                    }
                    // Strictly greater, so among equal scores the earliest rule keeps its place.
                    if (bestDropProgress.progress > bestProgress.progress) {
                        bestMoveSrcStackIndex = theSrcStackIndex;
                        bestMoveDstStackIndex = bestDstStackIndex;
                        bestMoveCard = theCard;
                        bestRule = ruleCopy;
                        bestProgress = bestDropProgress;
                    }
                    // A SOME result ends the rule scan at once, while BETTER and lower scores let
                    // later rules compete. The check is by identity, so only the shared
                    // PROGRESS_SOME instance stops it.
                    if (bestDropProgress == PROGRESS_SOME) {
                        break;
                    }
                }
            }
        }
        // Only the best-scoring non-hint rule is applied, once; with autoMove set the auto rules
        // then run until none applies.
        if (bestProgress.progress > PROGRESS_CANT.progress) {
            int tempIndex = getStack(bestMoveSrcStackIndex).originX;
            while (tempIndex != NULL_INDEX) {
                tempIndex = getCard(tempIndex).column;
            }
            DebugPrinter.debugLog(debugLogging, "Cards.cardPlay: Use cardDoMove. bestMoveSrcStackIndex=" + bestMoveSrcStackIndex
                + ", bestMoveDstStackIndex=" + bestMoveDstStackIndex
                + ", bestMoveCard=" + DebugPrinter.cardNameAt(bestMoveCard));
            applyRule(gameKind, game, bestRule, bestMoveSrcStackIndex, bestMoveDstStackIndex, bestMoveCard, animate);
            if (autoMove) {
                autoMoveAll(gameKind, game);
            }
            cardWasMoved = true;
        } else {
            cardWasMoved = false;
        }
        DebugPrinter.debugLog(debugLogging, "Cards.cardPlay: cardWasMoved=" + cardWasMoved);
        return cardWasMoved;

    }

    /**
     * Moves every card of a stack onto stack 0, top card first.
     *
     * @param stackIndex stack to empty
     * @param flipCards  true to turn the cards over while moving them
     * @param animate    passed on to the moves
     */
    public void emptyStack(int stackIndex, boolean flipCards, boolean animate) {
        // An empty stack is left alone, with no view lock and no undo record.
        GameState.PileState stack = getStack(stackIndex);
        int topCard = stack.originY;
        if (topCard != NULL_INDEX) {
            // The view stays locked on the top card for the whole emptying, and both lock and
            // unlock go into the undo history.
            lockStack(topCard, true);
            int nextCard = stack.originY;
            while (true) {
                int cardIndex = nextCard;
                if (cardIndex == NULL_INDEX) {
                    break;
                }
                // The card below is read before the move, because removeRun clears the moved
                // card's backward link.
                nextCard = getCard(cardIndex).row;
                // Cards go one at a time from the top onto the top of stack 0, so their order
                // reverses: a,b,c with c on top leaves c, b, a on stack 0 with a uppermost. Each
                // move is recorded separately.
                if (flipCards)
                    moveTopCard(stackIndex, cardIndex, STACK_BASE, getStack(STACK_BASE).originY, false, animate, true);
                else
                    moveCard(stackIndex, cardIndex, STACK_BASE, getStack(STACK_BASE).originY, animate, true);
            }
            unlockStack(topCard, true);
        }
    }

    /**
     * Sets the stack positions to the normal or the alternate layout.
     */
    public void setStackPositions(GameRules game, boolean alternate) {
        // Does nothing once the game is no longer in progress, for example after applyRule or
        // runAfterMove has seen a win. Stack i takes the position given by piles[i].
        int i;
        StackSpec stackDef;
        GameState.PileState stack;

        if (TableView.gameManager.getGameState().inProgress) {
            int stackDefIndex = 0;
            for (i = 0; i < game.pileTotal; i++) {
                stackDef = game.piles[stackDefIndex++];
                stack = getStack(i);
                if (alternate) {
                    stack.offset.x = stackDef.altPos.x;
                    stack.offset.y = stackDef.altPos.y;
                } else {
                    stack.offset.x = stackDef.pos.x;
                    stack.offset.y = stackDef.pos.y;
                }
                stack.locked = true;
            }
        }
    }

    /**
     * Animates a stack from the card at the given position upwards.
     * @param stackIndex
     * @param count number of cards below the card to animate
     * @param direction
     */
    public void animateStack(int stackIndex, int count, int direction) {
        // Steps count cards up from the bottom and hands that card to the view. count must be less
        // than the stack's size: stepping past the top reaches NULL_INDEX, getCard returns null
        // and the next field read throws.
        int cardIndex = getStack(stackIndex).originX;
        while (count > 0) {
            cardIndex = getCard(cardIndex).column;
            count -= 1;
        }
        TableView.drawPrep.animateStack(stackIndex, cardIndex, direction);
    }

    /**
     * Animates the source and the destination of a move.
     * @param stackIndexA source stack
     * @param stackIndexB destination stack
     * @param card1 card to move
     * @param card2 card on the destination stack, or NULL_INDEX for its top card
     */
    public void swapStacks(int stackIndexA, int stackIndexB, int card1, int card2) {
        // 255 is NULL_INDEX and means the destination's top card. Each side's card is found by
        // counting the cards below it, and animateStack steps the same count back up, so the
        // animated card is the given one; direction 0 is used for the source and 1 for the
        // destination. findHelpMove uses this to show a suggested move.
        int card2Index = card2 == 255 ? getStack(stackIndexB).originY : card2;
        int numCardsA = countCardsAbove(stackIndexA, card1);
        int numCardsB = countCardsAbove(stackIndexB, card2Index);
        animateStack(stackIndexA, numCardsA, 0);
        animateStack(stackIndexB, numCardsB, 1);
    }

    /**
     * Shuffle a stack.
     * @param stackIndex
     * @param recordUndo
     */
    public void shuffleStack(int stackIndex, boolean recordUndo) {
        int numCards;
        GameState.PileState stack;

        int[] cardIndices = new int[MAX_CARDS];
        // The settings' rule set picks the shuffle kind, and with it the shuffler and its round
        // count.
        ShuffleKind shuffleKind = TableView.settings.getRuleSet();
        // The undo entry stores the seed and kind from before the shuffle, and the generator is
        // reseeded from that same seed, so shuffleWithSeed can later draw the identical numbers
        // and reverse the result.
        if (recordUndo) {
            TableView.gameManager.getUndoHistory().recordShuffle(stackIndex, seed, shuffleKind, TableView.gameManager.getGameState().moves);
            seedRandom(seed);
        }
        int cardIndex;
        GameState.Card card;
        stack = getStack(stackIndex);
        cardIndex = stack.originX;
        numCards = 0;
        // Collects the cards bottom to top into an array of MAX_CARDS slots.
        while (cardIndex != NULL_INDEX) {
            card = getCard(cardIndex);
            cardIndices[numCards] = cardIndex;
            numCards++;
            cardIndex = card.column;
        }
        // The shuffler may hand back a different array than it was given; only the returned one is
        // linked.
        cardIndices = shuffleKind.getShuffler().shuffle(shuffleKind.getCount(), cardIndices, numCards, this);
        if (shuffleKind == ShuffleKind.STANDARD) {
            linkForward(cardIndices, numCards, stack);
        } else {
            linkBackward(cardIndices, numCards, stack);
        }
    }

    /**
     * Sets the face state, with an undo record only on request, then lets the view animate the
     * turn; useTimer goes to the view unchanged.
     */
    public void flipCard(int stackIndex, int cardIndex, boolean faceUp, boolean useTimer, boolean recordUndo) {
        setFaceUp(stackIndex, cardIndex, faceUp, recordUndo);
        TableView.drawPrep.animateFlip(cardIndex, stackIndex, useTimer);
    }

    /**
     * Reverses a shuffle of a stack made with the given seed and shuffle kind.
     */
    public void shuffleWithSeed(int stackIndex, long newSeed, int shuffleNum) {
        // shuffleNum is a ShuffleKind ordinal (0 STANDARD, 1 OVERHAND, 2 RIFFLE). After reseeding
        // with newSeed the unshuffler draws the same numbers the shuffle drew and undoes it; seed
        // is then set back to newSeed, the value recorded before the shuffle.
        int numCards;
        GameState.PileState stack;

        int[] cardIndices = new int[MAX_CARDS];
        ShuffleKind shuffleKind = ShuffleKind.values()[shuffleNum];
        int cardIndex;
        GameState.Card card;
        stack = getStack(stackIndex);
        cardIndex = stack.originX;
        numCards = 0;
        while (cardIndex != NULL_INDEX) {
            card = getCard(cardIndex);
            cardIndices[numCards] = cardIndex;
            numCards++;
            cardIndex = card.column;
        }
        seedRandom(newSeed);
        cardIndices = shuffleKind.getShuffler().unshuffle(shuffleKind.getCount(), cardIndices, numCards, this);
        seed = newSeed;
        if (shuffleKind == ShuffleKind.STANDARD) {
            linkForward(cardIndices, numCards, stack);
        } else {
            linkBackward(cardIndices, numCards, stack);
        }
    }

    /**
     * Moves on to the next level.
     */
    public void nextLevel() {
        // Raises tally by one with an undo record of the old value; setLevel then recounts hints
        // for the new level.
        setLevel(TableView.gameManager.getGameState().tally + 1, true);
    }

    /**
     * Add the card to the deck.
     *
     * @return card index
     */
    public int addCard(int cardValue, GameState.GameData game) {
        // Takes the next free card index from cardCount. The card is face down and unlinked until the
        // caller links it, for example with pushCard.
        int cardIndex = game.cardCount++;
        // After deal, the first index handed out here equals the number of cards buildDeck built.
        GameState.Card theCard = getCard(cardIndex);
        theCard.cardValue = cardValue;
        theCard.faceUp = false;
        theCard.row = NULL_INDEX;
        theCard.column = NULL_INDEX;
        theCard.alpha = NULL_INDEX;
        return cardIndex;
    }

    /**
     * Access method to return the wanted card's information.
     *
     * @param cardIndex is the index of the wanted card.
     * @return The card record data.
     */
    public GameState.Card getCard(int cardIndex) {
        // NULL_INDEX gives null rather than an exception, so a walk that goes past either end of a
        // stack fails with a NullPointerException at its next field read.
        if (cardIndex == NULL_INDEX) {
            return null;
        }
        return TableView.gameManager.getGameState().cards[cardIndex];
    }

    /**
     * Access method to return the wanted stack's information.
     *
     * @param stackIndex is the index of the wanted stack.
     * @return The stack record data.
     */
    public GameState.PileState getStack(int stackIndex) {
        // Like getCard, NULL_INDEX gives null; other indices are read straight from the state's
        // pile array with no check against pileCount.
        if (stackIndex == NULL_INDEX) {
            return null;
        }
        return TableView.gameManager.getGameState().piles[stackIndex];

    }

    /**
     * Returns true if the player has at least one hint left.
     */
    public boolean hasHints() {
        // True whenever the game has no hint limit, since countHints then gives 999.
        return countHints() > 0;
    }

    public int getLastAutoCard() { return lastAutoCard; }
    public int getLastAutoStack() { return lastAutoStack; }
    /**
     * Returns the number of hints available at the current level.
     *
     * @return the number of hints, or 999 if the game has no limit.
     */
    public int countHints() {
        // The count comes from the game's dealStyle preference for the current tally, so it can
        // change with each level.
        GameState.GameData game = TableView.gameManager.getGameState();
        Snapshot currentDeal = TableView.gameManager.getCurrentGame().dealStyle;
        return currentDeal == null ? 999 : currentDeal.range.getPreference().remainingFor(game.tally);
    }

    /**
     * Locks the view on a card, the first of those about to move.
     */
    public void lockStack(int cardIndex, boolean recordUndo) {
        // emptyStack pairs this with unlockStack around a series of moves; each records to the
        // undo history only when asked.
        if (recordUndo) {
            TableView.gameManager.getUndoHistory().recordAnimationsBegin(cardIndex, TableView.gameManager.getGameState().moves);
        }
        TableView.drawPrep.lockView(cardIndex);
    }

    /**
     * Reseeds from the current seed before drawing, and seedRandom's own draws advance seed, so
     * successive calls give a repeatable sequence fixed by the seed at the first call. A seed of 0
     * would make seedRandom use the clock.
     */
    public long randomLong() {
        seedRandom(seed);
        return randomBelow(0);
    }

    /**
     * The card index only goes into the undo record; the view unlock takes no card.
     */
    public void unlockStack(int cardIndex, boolean recordUndo) {
        if (recordUndo) {
            TableView.gameManager.getUndoHistory().recordAnimationsEnd(cardIndex, TableView.gameManager.getGameState().moves);
        }
        TableView.drawPrep.unlockView();
    }

    /**
     * Applies the game's auto rules until no more card can be moved.
     * @return true if something was auto-moved
     */
    public boolean autoMoveAll(GameRules gameKind, GameState.GameData game) {
        // Each round scans the rules in order and makes the first AUTO move found, then starts
        // over from the first rule; the method returns when a full scan finds nothing. The view
        // stays in auto-moving mode for the whole run.
        TableView.drawPrep.setAutoMoving(true);
        // Reset here so the getters only report moves of this run.
        lastAutoStack = 255;
        lastAutoCard = 255;
        Rule ruleCopy = null;
        int cardToMove = 0;
        int theSrcStackIndex = 0;
        int aDstStackIndex = 0;
        int firstIndex = 0;
        boolean autoPlayed = false;
        int lastIndex = 0;
        while (true) {
            int ruleIndex;
            for (ruleIndex = 0; ruleIndex < gameKind.pileSize; ruleIndex++) {
                ruleCopy = gameKind.rules[ruleIndex];
                if (ruleCopy.helpKind == HelpKind.AUTO) {
                    for (theSrcStackIndex = ruleCopy.srcRange.from; theSrcStackIndex <= ruleCopy.srcRange.to; theSrcStackIndex++) {
                        // Only non-empty source stacks are tried. Without a selector the top card
                        // is the candidate; with one, the selection's last card is.
                        int aCard = getStack(theSrcStackIndex).originY;
                        if (aCard != NULL_INDEX) {
                            if (ruleCopy.selectStack == null) {
                                firstIndex = aCard;
                            } else {
                                GameController.Slot firstSlot = new GameController.Slot(firstIndex);
                                GameController.Slot lastSlot = new GameController.Slot(lastIndex);
                                boolean selectedOK = ruleCopy.selectStack.select(theSrcStackIndex, firstSlot, lastSlot, this);
                                firstIndex = firstSlot.value;
                                lastIndex = lastSlot.value;
                                if (!selectedOK) {
                                    continue;
                                }
                                aCard = lastIndex;
                            }
                            boolean destFound = true;
                            if (ruleCopy.checkStack != null) {
                                aDstStackIndex = ruleCopy.destRange.from;
                                // The first destination in range whose checker returns the shared
                                // PROGRESS_SOME instance is taken; NONE and BETTER results do not
                                // count here.
                                while (aDstStackIndex <= ruleCopy.destRange.to && (ruleCopy.checkStack.check(theSrcStackIndex, aDstStackIndex, aCard, game, this) != PROGRESS_SOME)) {
                                    // try the next destination stack
                                    aDstStackIndex++;
                                }
                                destFound = aDstStackIndex <= ruleCopy.destRange.to;
                            } else {
                                aDstStackIndex = ruleCopy.destRange.from;
                            }
                            cardToMove = aCard;
                            // lastIndex carries this candidate into the next selector call as its
                            // starting slot value.
                            lastIndex = cardToMove;
                            // A card is not moved straight back to the stack it came from.
                            if (destFound && aDstStackIndex != getCard(aCard).alpha) {
                                break;
                            }
                        }
                    }
                    // The source loop only stops early through the break above, so an index still
                    // inside the range means this rule found a move.
                    if (theSrcStackIndex <= ruleCopy.srcRange.to) {
                        break;
                    }
                }
            }

            if (ruleIndex == gameKind.pileSize) {
                // No card was auto-moved, so exit the entire method.
                TableView.drawPrep.setAutoMoving(false);
                return autoPlayed;
            }
            // Auto moves are animated and go through applyRule, so each one is counted and can end
            // the game through the win check.
            applyRule(gameKind, game, ruleCopy, theSrcStackIndex, aDstStackIndex, cardToMove, true);
            lastAutoStack = aDstStackIndex;
            lastAutoCard = cardToMove;
            autoPlayed = true;
        }
    }

    /**
     * Puts the card at the bottom of the stack (the originX end), not the top; on an empty stack
     * it also becomes the top. The card's old links are overwritten, so it has to be unlinked
     * already, as addCard leaves it.
     */
    public void pushCard(int cardIndex, int stackIndex, GameState.GameData game) {
        GameState.PileState theStack = getStack(stackIndex);
        GameState.Card newCard = getCard(cardIndex);
        if (theStack.originX != NULL_INDEX) {
            getCard(theStack.originX).row = cardIndex;
        } else {
            theStack.originY = cardIndex;
        }
        newCard.row = NULL_INDEX;
        newCard.column = theStack.originX;
        theStack.originX = cardIndex;
    }

    /**
     * Checks whether the card can be moved to the destination stack the player is hovering over.
     */
    public boolean canMoveTo(GameState.GameData game, int srcPileIndex, int dstPileIndex, int theCard) {
        // Asks the same rule questions as a drag-and-drop in cardPlay but moves nothing: true when
        // some non-hint rule covering the source scores dstPileIndex above CANT. A drop on the
        // source stack itself gives false.
        Progress bestDropProgress = PROGRESS_CANT;
        if (srcPileIndex == dstPileIndex) {
            return false;
        }
        GameRules gameKind = TableView.gameManager.getCurrentGame();
        int firstIndex = 0;
        int lastIndex = 0;
        for (int ruleIndex = 0; ruleIndex < gameKind.pileSize; ruleIndex++) {
            Rule ruleCopy = gameKind.rules[ruleIndex];
            Range hitRangeCopy = ruleCopy.hitRange;
            int hitFrom = hitRangeCopy.from;
            if (srcPileIndex >= hitFrom && hitRangeCopy.to >= srcPileIndex) {
                int aSrcStackIndex = srcPileIndex - hitFrom + ruleCopy.srcRange.from;
                GameState.PileState stack = getStack(aSrcStackIndex);
                int startCard = stack.originY;
                // Unlike cardPlay there is no fallback to another source stack: an empty mapped
                // stack is skipped unless the rule is HINT.
                if (startCard != NULL_INDEX || ruleCopy.helpKind == HelpKind.HINT) {
                    if (ruleCopy.selectStack == null) {
                        lastIndex = startCard;
                    } else {
                        GameController.Slot firstSlot = new GameController.Slot(firstIndex);
                        GameController.Slot lastSlot = new GameController.Slot(lastIndex);
                        boolean selectedOK = ruleCopy.selectStack.select(aSrcStackIndex, firstSlot, lastSlot, this);
                        firstIndex = firstSlot.value;
                        lastIndex = lastSlot.value;
                        if (!selectedOK) continue;
                        startCard = firstIndex;
                    }
                    // srcPileIndex differs from dstPileIndex here, so a given card is always used
                    // and lastIndex only stands in for NULL_INDEX.
                    int aCard = (theCard != NULL_INDEX && (stack.canMove || (srcPileIndex != dstPileIndex))) ? theCard : lastIndex;
                    checkDrop:
                    {
                        if (ruleCopy.helpKind != HelpKind.HINT) {
                            if (dstPileIndex >= ruleCopy.destRange.from && ruleCopy.destRange.to >= dstPileIndex) {
                                Progress curDragProgress;
                                if (ruleCopy.checkStack != null) {
                                    curDragProgress = ruleCopy.checkStack.check(aSrcStackIndex, dstPileIndex, aCard, game, this);
                                } else {
                                    curDragProgress = PROGRESS_SOME;
                                }
                                // A given card must be reached from the first selected card by
                                // backward links before the last one, and must pass the checker
                                // again; otherwise the labelled break drops this rule's score.
                                if (theCard != NULL_INDEX) {
                                    int tempIndex = startCard;
                                    while (tempIndex != lastIndex && tempIndex != aCard) {
                                        tempIndex = getCard(tempIndex).row;
                                    }
                                    if (tempIndex != aCard) break checkDrop;
                                    if (ruleCopy.checkStack != null && ruleCopy.checkStack.check(aSrcStackIndex, dstPileIndex, aCard, game, this) == PROGRESS_CANT) {
                                        break checkDrop;
                                    }
                                }
                                if (curDragProgress.progress > bestDropProgress.progress) {
                                    bestDropProgress = curDragProgress;
                                }
                                // This unlabelled break leaves the rule loop, so a SOME score ends
                                // the search.
                                if (curDragProgress == PROGRESS_SOME) break;
                            }
                        }
                    }
                    firstIndex = startCard;
                }
            }
        }
        return bestDropProgress.progress > PROGRESS_CANT.progress;
    }

    /**
     * NULL_INDEX counts as face down, so an empty stack's top card can be passed.
     */
    public boolean isFaceUp(int card) {
        if (card == NULL_INDEX) {
            return false;
        }
        GameState.Card theCard = getCard(card);
        return theCard.faceUp;
    }

    /**
     * True when some rule covering the touched stack has a checker and its mapped source stack
     * holds a card (HINT rules count even when it is empty); false otherwise.
     */
    public boolean hasCheckRule(int stackIndex) {
        GameState.PileState stack;
        Range hRange;
        boolean hasRule = false;
        Rule ruleCopy;
        GameRules gameKind = TableView.gameManager.getCurrentGame();
        for (int ruleIndex = 0; ruleIndex < gameKind.pileSize; ruleIndex++) {
            ruleCopy = gameKind.rules[ruleIndex];
            hRange = ruleCopy.hitRange;
            if (stackIndex >= hRange.from && hRange.to >= stackIndex) {
                stack = getStack(stackIndex - hRange.from + ruleCopy.srcRange.from);
                if (stack.originY != NULL_INDEX || ruleCopy.helpKind == HelpKind.HINT) {
                    if (ruleCopy.checkStack != null) {
                        return true;
                    }
                }
            }
        }
        return hasRule;
    }

    /**
     * Looks for a move to suggest, rule by rule with HINT and NO_HELP rules skipped, and shows the
     * first rule's best one through swapStacks instead of making it. A suggestion needs a score
     * above NO_HINT, so NONE or better.
     */
    public boolean findHelpMove(GameRules game, GameState.GameData gameData) {
        int firstIndex = 0;
        int lastIndex = 0;
        int bestDropStackIndex;
        Progress bestDropProgress;
        Progress curDropProgress;

        for (int ruleIndex = 0; ruleIndex < game.pileSize; ruleIndex++) {
            Rule rule = game.rules[ruleIndex];
            if (rule.helpKind == HelpKind.NO_HELP || rule.helpKind == HelpKind.HINT) continue;
            bestDropProgress = PROGRESS_CANT;
            int bestMoveCard = NULL_INDEX;
            bestDropStackIndex = NULL_INDEX;
            int bestDstStackIndex = NULL_INDEX;
            // Source stacks are scanned until one yields the shared PROGRESS_SOME; within a stack
            // every selected card is still tried.
            for (int movingStackIndex = rule.srcRange.from; movingStackIndex <= rule.srcRange.to && bestDropProgress != PROGRESS_SOME; movingStackIndex++) {
                GameState.PileState stack = getStack(movingStackIndex);
                int startCard = stack.originY;
                if (startCard != NULL_INDEX) {
                    // The selector's slots start from the previous stack's values. On a stack with
                    // canMove false only the selection's last card is tried.
                    if (rule.selectStack != null) {
                        GameController.Slot firstSlot = new GameController.Slot(firstIndex);
                        GameController.Slot lastSlot = new GameController.Slot(lastIndex);
                        boolean selectedOK = rule.selectStack.select(movingStackIndex, firstSlot, lastSlot, this);
                        startCard = firstSlot.value;
                        lastIndex = lastSlot.value;
                        if (!selectedOK) {
                            firstIndex = startCard;
                            continue;
                        }
                        if (!stack.canMove) startCard = lastIndex;
                    } else {
                        lastIndex = startCard;
                    }
                    int movingCard = startCard;
                    // Walks from the start card down by backward links until the selection's last
                    // card has been tried; without a selector both are the top card, so only it is
                    // tried.
                    while (movingCard != NULL_INDEX) {
                        if (rule.checkStack != null) {
                            for (int destStackIndex = rule.destRange.from; destStackIndex <= rule.destRange.to; destStackIndex++) {
                                curDropProgress = rule.checkStack.check(movingStackIndex, destStackIndex, movingCard, gameData, this);
                                if (curDropProgress.progress > bestDropProgress.progress) {
                                    bestDropProgress = curDropProgress;
                                    bestDropStackIndex = movingStackIndex;
                                    bestDstStackIndex = destStackIndex;
                                    bestMoveCard = movingCard;
                                }
                            }
                        } else {
                            GameState.SpreadMode display = stack.spreadMode;
                            // On stacks showing only their top card, only the top card can move.
                            bestMoveCard = display != GameState.SpreadMode.TOP && display != GameState.SpreadMode.TOP_COUNT && display != GameState.SpreadMode.TOP_HIDDEN
                                ? movingCard : stack.originY;
                            bestDstStackIndex = rule.destRange.from;
                            bestDropProgress = PROGRESS_SOME;
                            bestDropStackIndex = movingStackIndex;
                        }
                        if (movingCard == lastIndex) movingCard = NULL_INDEX;
                        else movingCard = getCard(movingCard).row;
                    }
                    firstIndex = startCard;
                }
            }
            // Scores of CANT (0) and NO_HINT (1) do not count as a suggestion, and the scan moves
            // on to the next rule.
            if (bestDropProgress.progress > PROGRESS_NO_HINT.progress) {
                swapStacks(bestDropStackIndex, bestDstStackIndex, bestMoveCard, NULL_INDEX);
                return true;
            }
        }
        return false;
    }

    /**
     * Records a normalise step when asked, then repeats applyRule's win check without animation,
     * clearing inProgress on a win.
     */
    public void runAfterMove(boolean recordMove) {
        if (recordMove) {
            TableView.gameManager.getUndoHistory().recordNormalise(TableView.gameManager.getGameState().moves);
        }
        GameRules game = TableView.gameManager.getCurrentGame();
        if (game.variant != null && game.variant.isWon(false, this)) {
            TableView.gameManager.getGameState().inProgress = false;
        }
    }

    /**
     * In-place shuffle from the end: position n - 1 down to 1 swaps with a random position from 0
     * to itself. Each randomBelow call advances the generator twice, so 52 cards take 51 calls and
     * 102 generator steps.
     */
    protected int[] shuffleArray(int[] cardIndices, int numCards) {
        int otherCard;
        int tempNum;
        for (int cardNum = numCards - 1; cardNum > 0; cardNum--) {
            otherCard = (int) randomBelow(cardNum + 1);
            tempNum = cardIndices[cardNum];
            cardIndices[cardNum] = cardIndices[otherCard];
            cardIndices[otherCard] = tempNum;
        }
        return cardIndices;
    }

    /**
     * Shuffles the given array itself through shuffleArray and returns it.
     */
    protected int[] shuffleCopy(int[] cardIndices, int numCards) {
        return shuffleArray(cardIndices, numCards);
    }

    /**
     * Descends while the card below is exactly one rank higher, of opposite colour and in the same
     * face state; returns the lowest such card.
     */
    public int findBottomAscending(int cardIndex) {
        int aCard = cardIndex;
        while (true) {
            GameState.Card card1 = getCard(aCard);
            if (card1.row == NULL_INDEX || !isAlternatingAscending(aCard, card1.row)) {
                break;
            }
            aCard = card1.row;
        }
        return aCard;
    }

    /**
     * As findBottomAscending but without the colour condition.
     */
    public int findBottomAscendingRank(int cardIndex) {
        int aCard = cardIndex;
        GameState.Card card1;
        while (true) {
            card1 = getCard(aCard);
            if (card1.row == NULL_INDEX || !isAscendingRank(aCard, card1.row)) {
                break;
            }
            aCard = card1.row;
        }
        return aCard;
    }

    /**
     * A zero seed is replaced by the current time in milliseconds, so only nonzero seeds reproduce
     * a deal. Eight draws are discarded before the 32 table slots are filled, so the table depends
     * only on the seed.
     */
    public void seedRandom(long newSeed) {
        seed = (newSeed != 0) ? newSeed : System.currentTimeMillis();
        nextRandom();
        nextRandom();
        nextRandom();
        nextRandom();
        nextRandom();
        nextRandom();
        nextRandom();
        nextRandom();
        for (int i = 0; i < RANDOM_TABLE_SIZE; i++) {
            randomTable[i] = nextRandom();
        }
    }

    /**
     * Descends while the card below has the same suit and one rank higher, with no king wrap.
     */
    public int findBottomSuited(int start) {
        int aCard = start;
        GameState.Card theCard;
        while (true) {
            theCard = getCard(aCard);
            if (theCard.row == NULL_INDEX || !isSuitedAscending(aCard, theCard.row)) {
                break;
            }
            aCard = theCard.row;
        }
        return aCard;
    }

    /**
     * Descends while isWrapSequence holds: any suit, the card below one rank higher, or rank 1
     * below a king.
     */
    public int findBottomWrap(int start) {
        int aCard = start;
        GameState.Card theCard;
        while (true) {
            theCard = getCard(aCard);
            if (theCard.row == NULL_INDEX || !isWrapSequence(aCard, theCard.row)) {
                break;
            }
            aCard = theCard.row;
        }
        return aCard;
    }

    /**
     * Writes 80 | kind into the seed field of each stack from limit to base inclusive; kind 1
     * gives 81, the same as ACE_KIND_80, and limit above base changes no stack. The undo record,
     * when asked, takes the three arguments first, and the view's redeal states are refreshed
     * afterwards.
     */
    public void setStackKind(int limit, int base, int kind, boolean recordAction) {
        if (recordAction) {
            TableView.gameManager.getUndoHistory().recordSetBaseCard(limit, base, kind, TableView.gameManager.getGameState().moves);
        }
        for (int i = limit; i <= base; i++) {
            GameState.PileState theStack = getStack(i);
            theStack.seed = makeCard(0, SUIT_SPECIAL_80, kind);
            theStack.locked = true;
        }
        TableView.drawPrep.updateRedealStates();
    }

    /**
     * The undo record keeps the old tally. The hint count is taken after the tally changes, so the
     * view scrolls to the count for the new level.
     */
    public void setLevel(int level, boolean recordUndo) {
        if (recordUndo) {
            TableView.gameManager.getUndoHistory().recordSetRedealCount(TableView.gameManager.getGameState().tally, TableView.gameManager.getGameState().moves);
        }
        TableView.gameManager.getGameState().tally = level;
        int maxHints = countHints();
        TableView.drawPrep.scrollToPile(maxHints);
    }

    /**
     * Score a checker gives a possible move; cardPlay, canMoveTo and findHelpMove rank moves by
     * this number, larger being better.
     */
    public static class Progress {
        public int progress;

        public Progress(int progress) {
            this.progress = progress;
        }

        @Override
        public String toString() {
            // Known scores print by name, others as their number; new Progress(100) prints SOME
            // although the identity checks elsewhere would not treat it as PROGRESS_SOME.
            return "{ " + switch(progress) {
                case 0 -> "CANT";
                case 1 -> "NO_HINT";
                case 2 -> "NONE";
                case 100 -> "SOME";
                case 101 -> "BETTER";
                default -> Integer.toString(progress);
            } + " }";
        }
    }

    /**
     * Inclusive stack range: the loops and hit tests in Cards include both ends, so Range(3, 3) is
     * one stack and Range(4, 3) none.
     */
    public static class Range {
        int from;
        int to;

        public Range(int from, int to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public String toString() {
            return "{" + from + " to " + to + "}";
        }
    }

    /**
     * autoMoveAll runs only AUTO rules; cardPlay handles HINT rules apart from the others;
     * findHelpMove ignores NO_HELP and HINT rules.
     */
    public enum HelpKind {
        NO_HELP,
        HELPFUL,
        AUTO,
        HINT
    }

    public static abstract class Selector {
        /**
         * Chooses the cards a rule may move by filling the two slots, and returns false to make
         * the caller skip the rule. Callers walk from the first slot's card down by backward links
         * to the last slot's card, and autoMoveAll moves the last one.
         */
        public abstract boolean select(int pileIndex, GameController.Slot firstCardIndex, GameController.Slot lastCardIndex, Cards cards);
    }

    public static abstract class Checker {
        /**
         * Scores moving firstCardObj from the source to the destination stack; results are ranked
         * by their numbers and, in places, compared by identity with the shared constants.
         */
        public abstract Progress check(int srcPileIndex, int dstPileIndex, int firstCardObj, GameState.GameData game, Cards cards);
    }

    public static abstract class Mover {
        /**
         * Performs a rule's move in place of moveCardsToStack. applyRule and cardPlay's hint
         * branch pass their animate flag in the fourth position.
         */
        public abstract void doMove(int srcPileIndex, int dstPileIndex, int cardIndex, boolean recordMove, GameState.GameData game, Cards cards);
    }

    /**
     * One entry of a game's rule table. A null selector means the top card only, a null checker
     * accepts the dropped-on stack or the first destination in range as SOME, and a null mover
     * means moveCardsToStack.
     */
    public static class Rule {
        String name;
        /**
         * Offsets carry over: touched stack hitRange.from + k maps to source stack srcRange.from +
         * k.
         */
        Range hitRange;
        Range srcRange;
        Range destRange;
        HelpKind helpKind;
        Selector selectStack;
        Checker checkStack;
        Mover moveAction;

        public Rule(String name, Range hitRange, Range srcRange, Range destRange, HelpKind helpKind, Selector selectStack, Checker checkStack, Mover moveAction) {
            this.name = name;
            this.hitRange = hitRange;
            this.srcRange = srcRange;
            this.destRange = destRange;
            this.helpKind = helpKind;
            this.selectStack = selectStack;
            this.checkStack = checkStack;
            this.moveAction = moveAction;
        }

        @Override
        public String toString() {
            return "{"
                + name
                + ",hit=" + hitRange
                + ",src=" + srcRange
                + ",dest=" + destRange
                + ",kind=" + helpKind.name()
                + "}";
        }
    }

    /**
     * EMPTY is null, the value countHints treats as no hint limit (999); otherwise countHints
     * reads the limit through range.
     */
    public static class Snapshot {
        public static final Snapshot EMPTY = null;
        public int spare;
        public int startA;
        public int startB;
        public int countC;
        public int countD;
        public GameRules.PreferenceSource range;

        public Snapshot() {}

        /**
         * Copies the five int fields only; range keeps its own value.
         */
        public void copyFrom(Snapshot other) {
            startA = other.startA;
            startB = other.startB;
            countC = other.countC;
            countD = other.countD;
            spare = other.spare;
        }

        public Snapshot(int startA, int startB, int countC, int countD, GameRules.PreferenceSource range) {
            this.startA = startA;
            this.startB = startB;
            this.countC = countC;
            this.countD = countD;
            this.range = range;
        }
    }

    /**
     * How deal turns each card it hands to a stack: DOWN never, UP every card.
     */
    public enum DealDirection {
        DOWN,
        UP,
        // face down while more than limit cards remain to be dealt, then face up
        LAST_UP
    }

    /**
     * Fixed description of one stack of a game: initStacks copies kind, position (altPos with the
     * auto-save setting on), flags, display and the two booleans into the live pile, and deal uses
     * cardCount, dealDirection and limit.
     */
    public static class StackSpec {
        public GameState.PileType kind;
        public GameState.Point pos;
        public GameState.Point altPos;
        public int flags;
        public GameState.SpreadMode display;
        public boolean faceDownDeal;
        public boolean shuffleable;
        public int cardCount;
        public DealDirection dealDirection;
        public int limit;
        public int startCount;

        /**
         * startCount defaults to 1 and ends up in the pile's stride field.
         */
        public StackSpec(GameState.PileType pileType, int x, int y, int altX, int altY, int flags, GameState.SpreadMode display, boolean faceDownDeal, boolean shuffleable, int cardCount, DealDirection dealDirection, int limit) {
            this(pileType, x, y, altX, altY, flags, display, faceDownDeal, shuffleable, cardCount, dealDirection, limit, 1);
        }
        public StackSpec(GameState.PileType pileType, int x, int y, int altX, int altY, int flags, GameState.SpreadMode display, boolean faceDownDeal, boolean shuffleable, int cardCount, DealDirection dealDirection, int limit, int startCount) {
            kind = pileType;
            pos = new GameState.Point(x, y);
            altPos = new GameState.Point(altX, altY);
            this.flags = flags;
            this.display = display;
            this.faceDownDeal = faceDownDeal;
            this.shuffleable = shuffleable;
            this.cardCount = cardCount;
            this.dealDirection = dealDirection;
            this.limit = limit;
            this.startCount = startCount;
        }
    }

    /**
     * Repeated forward swap passes: in each round position i swaps with a random position from i
     * to the end. unshuffle draws the same positions in the same order and undoes the swaps last
     * first.
     */
    public static class StandardShuffler extends Shuffler {
        @Override
        public int[] shuffle(int rounds, int[] cardIndices, int numCards, Cards cards) {
            int offset;
            int i;
            // Every position, the last included, draws one number, so a round over n cards makes n
            // randomBelow calls, the count unshuffle draws too.
            for (int round = 0; round < rounds; round++) {
                i = 0;
                while (i < numCards) {
                    offset = (int) cards.randomBelow(numCards - i) + i;
                    int tempIndex = cardIndices[i];
                    cardIndices[i] = cardIndices[offset];
                    cardIndices[offset] = tempIndex;
                    i++;
                }
            }
            return cardIndices;
        }

        @Override
        public int[] unshuffle(int rounds, int[] cardIndices, int numCards, Cards cards) {
            int offset;
            int i;
            // room for the swap offsets of three rounds
            int[] offsets = new int[315];
            int size;
            // Offsets are drawn round by round exactly as shuffle draws them, for at most three
            // rounds; round r's offsets start at r × numCards in an array of 3 × MAX_CARDS.
            i = 0;
            while (i < numCards) {
                offset = (int) cards.randomBelow(numCards - i) + i;
                offsets[i] = offset;
                i++;
            }
            if (rounds > 1) {
                i = 0;
                while (i < numCards) {
                    offset = (int) cards.randomBelow(numCards - i) + i;
                    offsets[i + numCards] = offset;
                    i++;
                }
                if (rounds > 2) {
                    i = 0;
                    while (i < numCards) {
                        offset = (int) cards.randomBelow(numCards - i) + i;
                        offsets[2 * numCards + i] = offset;
                        i++;
                    }
                    // Swaps are undone in reverse: the latest round first, and within a round from
                    // the last position back to the first, each swap being its own inverse.
                    i = numCards - 1;
                    while (i >= 0) {
                        offset = offsets[2 * numCards + i];
                        size = cardIndices[offset];
                        cardIndices[offset] = cardIndices[i];
                        cardIndices[i] = size;
                        i--;
                    }
                }
                i = numCards - 1;
                while (i >= 0) {
                    offset = offsets[i + numCards];
                    size = cardIndices[offset];
                    cardIndices[offset] = cardIndices[i];
                    cardIndices[i] = size;
                    i--;
                }
            }
            i = numCards - 1;
            while (i >= 0) {
                offset = offsets[i];
                size = cardIndices[offset];
                cardIndices[offset] = cardIndices[i];
                cardIndices[i] = size;
                i--;
            }
            return cardIndices;
        }
    }

    /**
     * Moves small slices from the end of the array to its front, pass after pass. shuffle and
     * unshuffle both draw every pass's slice sizes up front in the same order, so unshuffle can
     * undo the passes backwards with identical sizes.
     */
    public static class OverhandShuffler extends Shuffler {
        /**
         * sliceCount and sliceSize are recomputed from the card count on each call and kept in
         * this shared instance's fields.
         */
        int sliceCount;

        int sliceSize;

        /**
         * For 52 cards: 52 × 7 / 52 = 7 slices, and 52 × 0.6 / 7 = 4.46, truncated to 4, as the
         * size bound.
         */
        private void computeSlices(int numCards) {
            float taken = 0.6f;
            sliceCount = numCards * 7 / 52;
            sliceSize = (int)(numCards * taken / sliceCount);
        }

        /**
         * Each slice gets 1 to sliceSize - 1 cards: with a bound of 4, randomBelow(3) + 1 gives 1,
         * 2 or 3. The check needs sliceCount × sliceSize below numCards (7 × 4 = 28 < 52), so the
         * slices never take the whole array.
         */
        private int[] randomSliceSizes(Cards cards, int numCards) {
            if (sliceSize * sliceCount >= numCards) {
                throw new ReportException("OverhandShuffle: The size of the slices may exceed the number of cards");
            }
            int[] result = new int[sliceCount];
            int i = 0;
            while (i < sliceCount) {
                result[i] = (int)(cards.randomBelow(sliceSize - 1) + 1);
                ++i;
            }
            return result;
        }

        /**
         * Takes slices off the bottom of the deck, last slice first, and puts the remaining cards below them.
         */
        @Override
        public int[] shuffle(int passes, int[] cardIndices, int numCards, Cards cards) {
            int[] result = new int[numCards];
            int[][] slices = new int[passes][];
            computeSlices(numCards);
            for (int i = 0; i < passes; i++) {
                // All slice sizes are drawn before shuffling, in the same order as when unshuffling.
                slices[i] = randomSliceSizes(cards, numCards);
            }
            for (int i = 0; i < passes; i++) {
                int[] sliceSizes = slices[i];
                int sliceStart = numCards;
                int tillNum = 0;
                // Slices are cut from the end: the last slice covers the final cards and is copied
                // first, each earlier slice comes from just before it, and the untouched front
                // follows. With ten cards and slices of 2 and 1, the result is 9, 7, 8, then 0 to
                // 6.
                for (int j = sliceCount - 1; j >= 0; j--) {
                    int size = sliceSizes[j];
                    sliceStart -= size;
                    int k = sliceStart;
                    for (int n = 0; n < size; n++) {
                        result[tillNum++] = cardIndices[k++];
                    }
                }
                for(int k = 0; tillNum < numCards; ++k, ++tillNum)
                    result[tillNum] = cardIndices[k];
                // The two buffers swap roles each pass, so the returned array may be the caller's
                // array or a new one.
                int[] previousDeck = cardIndices;
                cardIndices = result;
                result = previousDeck;
            }
            return cardIndices;
        }

        /**
         * Reverses {@link #shuffle} for the same random numbers.
         */
        @Override
        public int[] unshuffle(int numRounds, int[] cardIndices, int numCards, Cards cards) {
            int[] result = new int[numCards];
            int[][] slices = new int[numRounds][];
            computeSlices(numCards);
            for (int i = 0; i < numRounds; i++) {
                // All slice sizes are drawn before unshuffling, in the same order as when shuffling.
                slices[i] = randomSliceSizes(cards, numCards);
            }
            for (int i = numRounds - 1; i >= 0; i--) {

                int[] sliceSizes = slices[i];
                int tillNum = 0;
                int endNum = 0;

                // endNum is the total slice length; in the shuffled order the slices fill
                // positions 0 to endNum - 1 and the old front follows them.
                for (int k = 0; k < sliceCount; k++) {
                    endNum += sliceSizes[k];
                }

                int startNum = endNum;

                // The cards below the slices go back to the top.
                while (startNum < numCards) {
                    result[tillNum] = cardIndices[startNum];
                    startNum++;
                    tillNum++;
                }

                // Slice 0 was copied last by shuffle, so it sits just before endNum; taking slices
                // from there backwards and appending them rebuilds the old end. From 9, 7, 8, then
                // 0 to 6 with slices of 2 and 1 this gives 0 to 6, then 7, 8, then 9.
                for (int s = 0; s < sliceCount; s++) {
                    int size = sliceSizes[s];
                    startNum = endNum - size;
                    while (startNum < endNum) {
                        result[tillNum] = cardIndices[startNum];
                        tillNum++;
                        startNum++;
                    }
                    endNum -= size;
                }
                int[] newStack = cardIndices;
                int[] oldStack = result;
                cardIndices = oldStack;
                result = newStack;
            }
            return cardIndices;
        }
    }

    /**
     * Cuts the array near the middle at a piece boundary and interleaves pieces from the two
     * halves, starting with the second half. Every pass's pieces are drawn up front, so unshuffle
     * can replay the same layout in reverse pass order.
     */
    public static class RiffleShuffler extends Shuffler {
        private static final int MAX_SLICES = 4;

        // Splits numItems into random pieces of 1 to 3 cards.
        private int[] randomPieces(Cards cards, int numItems) {
            // Draws sizes of 1 to 3 until the count is used up, the last piece cut down to what
            // remains, so the sizes add up to numItems. For 6 items the draws 2, 1, 2, 3 give
            // pieces 2, 1, 2, 1.
            boolean moreRounds = true;

            List<Integer> pieces = new ArrayList<>();
            int pile;
            while (moreRounds) {
                pile = (int)(cards.randomBelow(3) + 1);
                if (numItems <= pile) {
                    pile = numItems;
                    moreRounds = false;
                }
                pieces.add(pile);
                numItems -= pile;
            }

            int[] result = new int[pieces.size()];
            Iterator<Integer> iterator = pieces.iterator();
            int count = 0;
            while (count < result.length) {
                result[count++] = iterator.next();
            }
            return result;
        }

        @Override
        public int[] shuffle(int rounds, int[] original, int numItems, Cards gen) {
            int[] result = new int[numItems];
            int[][] pieces = new int[rounds][];
            for(int currentRound = 0; currentRound < rounds; ++currentRound)
                pieces[currentRound] = randomPieces(gen, numItems);
            int[] tmp;
            for(int currentRound = 0; currentRound < rounds; ++currentRound) {
                int[] roundPieces = pieces[currentRound];
                // Cut the deck after whole pieces, at or past the middle.
                int half = numItems / 2;
                int cut = 0;
                int rightPiece = 0;
                // cut is the sum of the leading pieces that first reaches numItems / 2, and
                // rightPiece is then the first piece of the second half. With pieces 2, 1, 2, 1
                // over 6 items, cut is 3.
                while (cut < half) {
                    cut += roundPieces[rightPiece];
                    rightPiece++;
                }
                int rightPos = cut;
                int leftPiece = 0;
                int leftPos = 0;
                int resultIndex = 0;
                boolean fromLeft = false;
                // Interleave pieces from both halves until one of them runs out.
                for(int i = 0; i < roundPieces.length; ++i) {
                    int pieceSize;
                    int nextRightPos;
                    int readPos;
                    if(fromLeft) {
                        pieceSize = roundPieces[leftPiece];
                        leftPiece++;
                        nextRightPos = rightPos;
                        readPos = leftPos;
                        leftPos += pieceSize;
                    }
                    else {
                        pieceSize = roundPieces[rightPiece];
                        rightPiece++;
                        readPos = rightPos;
                        nextRightPos = rightPos + pieceSize;
                    }
                    for(int card = 0; card < pieceSize; ++card)
                        result[resultIndex++] = original[readPos++];
                    // After a second-half piece the first half takes over if it still has cards;
                    // after a first-half piece it keeps going only once the second half is used
                    // up. With pieces 2, 1, 2, 1 over 6 items the output is 3, 4, 0, 1, 5, 2.
                    if(!fromLeft)
                        fromLeft = leftPos < cut;
                    else
                        fromLeft = nextRightPos >= numItems;
                    rightPos = nextRightPos;
                }
                // The buffers swap each pass, as in the overhand shuffle, so the result may be the
                // caller's array or a new one.
                tmp = original;
                original = result;
                result = tmp;
            }
            return original;
        }

        @Override
        public int[] unshuffle(int rounds, int[] shuffled, int numItems, Cards gen) {
            int[] result = new int[numItems];
            int[][] pieces = new int[rounds][];
            for(int currentRound = 0; currentRound < rounds; ++currentRound)
                pieces[currentRound] = randomPieces(gen, numItems);
            for(int currentRound = rounds - 1; currentRound >= 0; --currentRound) {
                int[] roundPieces = pieces[currentRound];
                // Recomputes the same cut and piece order for the pass and walks the shuffled
                // cards in order, writing each piece back where shuffle read it; this turns 3, 4,
                // 0, 1, 5, 2 back into 0 to 5.
                int half = numItems / 2;
                int cut = 0;
                int rightPiece = 0;
                while (cut < half) {
                    cut += roundPieces[rightPiece];
                    rightPiece++;
                }
                int rightPos = cut;
                int leftPiece = 0;
                int leftPos = 0;
                int shuffledIndex = 0;
                boolean fromLeft = false;
                for(int i = 0; i < roundPieces.length; ++i) {
                    int pieceSize;
                    int nextRightPos;
                    int writePos;
                    if(fromLeft) {
                        pieceSize = roundPieces[leftPiece];
                        leftPiece++;
                        nextRightPos = rightPos;
                        writePos = leftPos;
                        leftPos += pieceSize;
                    }
                    else {
                        pieceSize = roundPieces[rightPiece];
                        rightPiece++;
                        writePos = rightPos;
                        nextRightPos = rightPos + pieceSize;
                    }
                    for(int card = 0; card < pieceSize; ++card)
                        result[writePos++] = shuffled[shuffledIndex++];
                    if(!fromLeft)
                        fromLeft = leftPos < cut;
                    else
                        fromLeft = nextRightPos >= numItems;
                    rightPos = nextRightPos;
                }
                var tmp = shuffled;
                shuffled = result;
                result = tmp;
            }
            return shuffled;
        }
    }

    /**
     * Both methods take the card array, its used length and the Cards instance whose generator
     * supplies the numbers, and may return a different array than the one passed in.
     */
    public static abstract class Shuffler {
        public abstract int[] shuffle(int passes, int[] objects, int numObjects, Cards cards);
        public abstract int[] unshuffle(int numShuffles, int[] objects, int numObjects, Cards cards);
    }

    /**
     * The number is the rounds or passes handed to the shuffler: 3 for STANDARD, 6 for OVERHAND, 5
     * for RIFFLE. shuffleWithSeed looks a kind up by its ordinal, so the declaration order
     * matters.
     */
    public enum ShuffleKind {
        STANDARD(STANDARD_SHUFFLER, 3),
        OVERHAND(OVERHAND_SHUFFLER, 6),
        RIFFLE(RIFFLE_SHUFFLER, 5);

        private Shuffler shuffler;
        public int count;

        ShuffleKind(Shuffler shuffler, int numRounds) {
            this.shuffler = shuffler;
            this.count = numRounds;
        }

        public int getCount() {
            return count;
        }

        public Shuffler getShuffler() {
            return shuffler;
        }
    }

    /**
     * One shared instance per kind; the overhand instance stores its slice counts in fields during
     * each call.
     */
    private static StandardShuffler STANDARD_SHUFFLER = new StandardShuffler();
    private static OverhandShuffler OVERHAND_SHUFFLER = new OverhandShuffler();
    private static RiffleShuffler RIFFLE_SHUFFLER = new RiffleShuffler();
}
