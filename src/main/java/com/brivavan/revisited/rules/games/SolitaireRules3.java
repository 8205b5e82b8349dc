/*
 * Sets up two rule sets for a 52-card, eight-column solitaire: a classic one whose tableau runs
 * are tested with isAlternatingAscending, and an interleaved one that uses isSuitedAscending
 * instead. Both share one layout of 17 piles (deck 0, temp piles 1–4, foundations 5–8, tableau
 * 9–16) and one win check. Each variant pairs a table of move rules with small checker and
 * selector objects that the engine calls with pile and card numbers. In those numbers 255 marks an
 * empty pile or a missing link. The classic deal seeds a static generator, shuffles, and links
 * every card into pile 0. That same static seed is written and read with saved state.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.GameController;
import com.brivavan.revisited.R;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.Board;
import game.state.GameState;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Solitaire rules.
 */
public class SolitaireRules3 {
    /**
     * Pile 0 of piles. DealShuffler stores the whole shuffled chain in this pile and sets its
     * originX, originY and locked.
     */
    public static final int BASE_DECK    = 0;
    public static final int BASE_STOCK   = 1;
    public static final int BASE_TABLEAU = 4;
    public static final int BASE_FOUNDATION = BASE_TABLEAU;
    public static final int BASE_WASTE   = 5;
    public static final int BASE_ROW     = BASE_TABLEAU;

    // Span groups
    public static final int SPAN_TABLEAU_LOW  = 8;
    public static final int SPAN_TABLEAU_HIGH = 9;
    public static final int SPAN_FOUNDATION   = 8;
    public static final int SPAN_PILE_LOW     = 16;
    public static final int SPAN_PILE_HIGH    = 17;

    /**
     * Sizes both dimensions of the deal grid. 52 cards over 8 columns fill at most 7 rows, so the
     * eighth row of every column stays -1 and is skipped when the grid is linked.
     */
    private static final int TABLEAU_COUNT = 8;
    private static final int FOUNDATION_COUNT = 8;

    /**
     * Entry order fixes each pile's number: 0 deck, 1–4 the four temp STOCK piles, 5–8
     * foundations, 9–16 tableau. The move rule ranges, countEmptyFoundations and KingCompleteCheck
     * all use these numbers, so reordering entries breaks them. The tableau values 7,7,7,7,6,6,6,6
     * match the deal, where columns 0–3 get 7 cards and columns 4–7 get 6, 52 in all.
     */
    private static Cards.StackSpec[] piles = {
        // Deck at BASE_DECK
        new Cards.StackSpec(
            GameState.PileType.DECK, 0, 0, 0, 0,
            Cards.STACK_KIND_80, GameState.SpreadMode.NONE,
            false, false, 0, Cards.DealDirection.DOWN, 0
        ),

        // Stock at BASE_STOCK
        new Cards.StackSpec(
            GameState.PileType.STOCK, 0, 0, 0, 0,
            Cards.STACK_KIND_112, GameState.SpreadMode.TOP,
            false, false, 0, Cards.DealDirection.UP, 0
        ),

        // Temp piles
        new Cards.StackSpec(
            GameState.PileType.STOCK, 1, 0, 1, 0,
            Cards.STACK_KIND_112, GameState.SpreadMode.TOP,
            false, false, 0, Cards.DealDirection.UP, 0
        ),
        new Cards.StackSpec(
            GameState.PileType.STOCK, 2, 0, 2, 0,
            Cards.STACK_KIND_112, GameState.SpreadMode.TOP,
            false, false, 0, Cards.DealDirection.UP, 0
        ),
        new Cards.StackSpec(
            GameState.PileType.STOCK, 3, 0, 3, 0,
            Cards.STACK_KIND_112, GameState.SpreadMode.TOP,
            false, false, 0, Cards.DealDirection.UP, 0
        ),
        // Suit piles
        new Cards.StackSpec(
            GameState.PileType.FOUNDATION, 4, 0, 4, 0,
            Cards.ACE_KIND_80, GameState.SpreadMode.TOP,
            false, false, 0, Cards.DealDirection.DOWN, 0
        ),
        new Cards.StackSpec(
            GameState.PileType.FOUNDATION, 5, 0, 5, 0,
            Cards.ACE_KIND_80, GameState.SpreadMode.TOP,
            false, false, 0, Cards.DealDirection.DOWN, 0
        ),
        new Cards.StackSpec(
            GameState.PileType.FOUNDATION, 6, 0, 6, 0,
            Cards.ACE_KIND_80, GameState.SpreadMode.TOP,
            false, false, 0, Cards.DealDirection.DOWN, 0
        ),
        new Cards.StackSpec(
            GameState.PileType.FOUNDATION, 7, 0, 7, 0,
            Cards.ACE_KIND_80, GameState.SpreadMode.TOP,
            false, false, 0, Cards.DealDirection.DOWN, 0
        ),
        // Table piles
        new Cards.StackSpec(
            GameState.PileType.TABLEAU, 0, 1, 0, 1,
            Cards.STACK_KIND_96, GameState.SpreadMode.PACK,
            false, true, 7, Cards.DealDirection.UP, 0
        ),
        new Cards.StackSpec(
            GameState.PileType.TABLEAU, 1, 1, 1, 1,
            Cards.STACK_KIND_96, GameState.SpreadMode.PACK,
            false, true, 7, Cards.DealDirection.UP, 0
        ),
        new Cards.StackSpec(
            GameState.PileType.TABLEAU, 2, 1, 2, 1,
            Cards.STACK_KIND_96, GameState.SpreadMode.PACK,
            false, true, 7, Cards.DealDirection.UP, 0
        ),
        new Cards.StackSpec(
            GameState.PileType.TABLEAU, 3, 1, 3, 1,
            Cards.STACK_KIND_96, GameState.SpreadMode.PACK,
            false, true, 7, Cards.DealDirection.UP, 0
        ),
        new Cards.StackSpec(
            GameState.PileType.TABLEAU, 4, 1, 4, 1,
            Cards.STACK_KIND_96, GameState.SpreadMode.PACK,
            false, true, 6, Cards.DealDirection.UP, 0
        ),
        new Cards.StackSpec(
            GameState.PileType.TABLEAU, 5, 1, 5, 1,
            Cards.STACK_KIND_96, GameState.SpreadMode.PACK,
            false, true, 6, Cards.DealDirection.UP, 0
        ),
        new Cards.StackSpec(
            GameState.PileType.TABLEAU, 6, 1, 6, 1,
            Cards.STACK_KIND_96, GameState.SpreadMode.PACK,
            false, true, 6, Cards.DealDirection.UP, 0
        ),
        new Cards.StackSpec(
            GameState.PileType.TABLEAU, 7, 1, 7, 1,
            Cards.STACK_KIND_96, GameState.SpreadMode.PACK,
            false, true, 6, Cards.DealDirection.UP, 0
        ),
    };


    //--------------------------------------------------------------------------
    // Classic variant

    /**
     * Encode an int card value:
     * suit = c % 4, rank = c / 4.
     */
    private static int encodeCard(int cardIndex) {
        // Uses this class's suitOf and rankOf, not the Cards ones, and groups cards 13 per suit.
        // Index 9 has suit 1 and rank 2, so it becomes 1*13+2 = 15. Results run from 0 to 51 and
        // are used as card numbers with engine.getCard.
        return suitOf(cardIndex) * 13 + rankOf(cardIndex);
    }

    /**
     * Return the count of temp piles (piles 1 to 4) which are empty.
     *
     * @param engine engine
     */
    private static int countEmptyFoundations(Cards engine) {
        // The result, 0 to 4, caps how far the chain finders walk, so more free temp piles let
        // longer runs move together.
        int count = 0;
        int pileNo = 1;
        // pileNo runs from 1 to 4 alongside i, covering exactly the temp pile numbers in piles.
        for (int i = 0; i < 4; i++, pileNo++) {
            // originY is the top card of a pile; 255 marks an empty pile throughout this class.
            if (engine.getStack(pileNo).originY == 255) {
                count++;
            }
        }
        return count;
    }

    //
    // Checkers
    //

    // Tableau card can go on foundation pile
    private static class PileToEmptyRule extends Cards.Checker {
        /**
         * Accepts a card onto a foundation (targets 5–8). An empty target takes only a card whose
         * cardValue has rank 1 under Cards.rankOf. An occupied target needs isSuitedAscending with
         * the target's top card as first argument and the moved card as second. Both variants use
         * this class.
         */
        @Override
        public Cards.Progress check(int pile, int target, int card, GameState.GameData game, Cards engine) {
            int anchor = engine.getStack(target).originY;
            if (anchor == 255) {
                if (Cards.rankOf(engine.getCard(card).cardValue) == 1) {
                    return Cards.PROGRESS_SOME;
                }
            } else if (engine.isSuitedAscending(anchor, card)) {
                return Cards.PROGRESS_SOME;
            }
            return Cards.PROGRESS_CANT;
        }
    }

    // Tableau sequence of correctly alternating colour can be moved
    private static class ChainFinder extends Cards.Selector {
        /**
         * Chooses the movable run at the top of a tableau pile. high is the top card, and the walk
         * then follows each card's row link to the card beneath while
         * isAlternatingAscending(current, next) holds. At most limit steps are taken, limit being
         * the number of empty temp piles, so a run spans up to limit+1 cards.
         */
        @Override
        public boolean select(int pile, GameController.Slot high, GameController.Slot low, Cards engine) {
            GameState.PileState stacks = engine.getStack(pile);
            int limit = countEmptyFoundations(engine);
            int current = stacks.originY;// Card at top of pile, top end of sequence
            high.value = current;
            int found = 0;//short-circuit scan of the attachment chain
            // found is incremented before the compare, so the body runs at most limit times. With
            // 2 empty temp piles found reaches 1 and 2 inside the loop and stops at 3, giving at
            // most 3 cards; with none, low equals high.
            while (current != 255 && ++found <= limit) {
                GameState.Card card = engine.getCard(current);
                int next = card.row;// Card below current in pile
                if (next != 255 && engine.isAlternatingAscending(current, next)) {
                    current = next;
                } else {
                    break;
                }
            }
            low.value = current;// Card at bottom end of sequence
            // Returns true even for an empty pile, where high and low are both 255.
            return true;// one valid sequence per pile
        }
    }

    // Tableau sequence of correctly alternating colour can be moved
    private static class TableToTableRule extends Cards.Checker {
        /**
         * Checks a move onto an occupied tableau pile: the moved card must pass
         * isAlternatingAscending against the target's top card. If it already passes against the
         * card now beneath it (its row link), the move yields PROGRESS_NONE rather than
         * PROGRESS_SOME. The classic table also uses it for temp and foundation sources.
         */
        @Override
        public Cards.Progress check(int pile, int target, int card, GameState.GameData game, Cards engine) {
            GameState.Card origin = engine.getCard(card);
            if (engine.isAlternatingAscending(card, engine.getStack(target).originY)) {
                if (engine.isAlternatingAscending(card, origin.row)) {
                    return Cards.PROGRESS_NONE;// same place
                }
                return Cards.PROGRESS_SOME;
            }
            return Cards.PROGRESS_CANT;
        }
    }

    // Tableau sequence of correctly alternating colour can be moved to an empty pile
    private static class TableToEmptyRule extends Cards.Checker {
        /**
         * Checks a move to an empty tableau pile. The && terms bind before ||, so PROGRESS_NONE
         * comes either when a tableau card (source 9–16) has nothing beneath it, which would just
         * shift a whole column to another empty one, or when the card already rests on a card it
         * passes isAlternatingAscending with. Temp and foundation sources skip the first test.
         */
        @Override
        public Cards.Progress check(int pile, int target, int card, GameState.GameData game, Cards engine) {
            GameState.Card origin = engine.getCard(card);
            if (engine.getStack(target).originY == 255) {
                if (9 <= pile && pile <= 16 && origin.row == 255 ||
                    engine.isAlternatingAscending(card, origin.row)  ) {
                    return Cards.PROGRESS_NONE;// same place
                }
                return Cards.PROGRESS_SOME;
            }
            return Cards.PROGRESS_CANT;
        }
    }

    // Card can be moved from tableau to empty temp pile
    private static class TempToEmptyRule extends Cards.Checker {
        /**
         * Used for tableau-to-temp moves (targets 1–4). Any card may go to an empty temp pile, but
         * one already resting on a card it passes isAlternatingAscending with gives PROGRESS_NONE.
         */
        @Override
        public Cards.Progress check(int pile, int target, int card, GameState.GameData game, Cards engine) {
            GameState.Card origin = engine.getCard(card);
            if (engine.getStack(target).originY == 255) {
                if (engine.isAlternatingAscending(card, origin.row)) {
                    return Cards.PROGRESS_NONE;// same place
                }
                return Cards.PROGRESS_SOME;
            }
            return Cards.PROGRESS_CANT;
        }
    }

    // Tableau sequence of correctly alternating colour can be moved in part
    private static class PartialChainRule extends Cards.Checker {
        /**
         * Unlike TableToTableRule, this makes no check on where the card sits now, so any card
         * passing isAlternatingAscending against the target's top card is accepted.
         */
        @Override
        public Cards.Progress check(int pile, int target, int card, GameState.GameData game, Cards engine) {
            if (engine.isAlternatingAscending(card, engine.getStack(target).originY)) {
                return Cards.PROGRESS_SOME;
            }
            return Cards.PROGRESS_CANT;
        }
    }

    // Empty tableau pile has been selected
    private static class EmptyPileRule extends Cards.Checker {
        /**
         * Looks only at whether the target is empty; the card and source pile are ignored.
         */
        @Override
        public Cards.Progress check(int pile, int target, int card, GameState.GameData game, Cards engine) {
            if (engine.getStack(target).originY == 255) {
                return Cards.PROGRESS_SOME;
            }
            return Cards.PROGRESS_CANT;
        }
    }

    //
    // Checks
    //

    // Check whether won: all kings on foundation piles
    private static class KingCompleteCheck extends GameRules.WinCheck {
        /**
         * canMove is ignored. Each of piles 5–8 must be non-empty with a top card of rank 13 under
         * Cards.rankOf, and the first pile that fails ends the check with false.
         */
        @Override
        public boolean isWon(boolean canMove, Cards engine) {
            for (int pileNo = 5; pileNo <= 8; pileNo++) {
                int topCard = engine.getStack(pileNo).originY;
                if (topCard == 255) {
                    return false;
                }
                if (Cards.rankOf(engine.getCard(topCard).cardValue) != 13) {
                    return false;
                }
            }
            return true;
        }
    }

    //
    // Presets
    //

    // Shuffle cards
    private static class DealShuffler extends GameRules.DealAction {
        /**
         * Deals one game from game.seed. A 52-card draw without replacement fills an 8-column
         * grid, then every card is linked into a single chain stored in pile BASE_DECK.
         */
        @Override
        public void deal(Cards engine, GameState.GameData game, Board.ScoreTable score) {
            int r, c, td, n;
            int[][] tdTableau = new int[TABLEAU_COUNT][TABLEAU_COUNT];
            int[]   tdDeck    = new int[52];

            // Reseeding first makes the deal depend only on game.seed, whatever earlier calls left
            // in the shared randomSeed.
            setSeed(game.seed);

            // Clear the tableau
            for (r = 0; r < TABLEAU_COUNT; r++)
                for (c = 0; c < TABLEAU_COUNT; c++)
                    tdTableau[r][c] = -1;

            // Generate the deck in order
            for (td = 0; td < 52; td++)
                tdDeck[td] = td;
            // Deal it into the tableau
            for (n = 52, td = 0; td < 52; td++) {
                // Draws from the n cards still in tdDeck. nextRandom gives 0 to 32767, so foo lies
                // in 0..n-1. From seed 1 the first draw is 41, and 41 % 52 = 41, so card index 41
                // lands in tdTableau[0][0].
                int foo = (int)nextRandom() % n;
                // td % 8 picks the column and td / 8 the row, so the draws fill the grid row by
                // row across the 8 columns. Columns 0–3 get rows 0–6 and columns 4–7 get rows 0–5.
                tdTableau[td % 8][td / 8] = tdDeck[foo];
                --n;
                // The last remaining card moves into the drawn slot, so tdDeck[0..n-1] always
                // holds exactly the undrawn cards.
                tdDeck[foo] = tdDeck[n];
            }

            // Transfer data into board, encoding card values and setting links
            int rowLink = 255;
            int firstCardNo = 255;
            int lastCardNo = 0;

            // The variable named tableau is pile BASE_DECK (0), not a tableau pile.
            GameState.PileState tableau = engine.getStack(BASE_DECK);
            GameState.Card upCard = null;
            GameState.Card downCard = null;

            // Walks columns 7 down to 0, each from its deepest row up to row 0, skipping -1 slots.
            // Each card's row is set to the previously visited card and the previous card's column
            // to this one. Column links therefore run forward and row links backward along the
            // visiting order.
            for (r = TABLEAU_COUNT - 1; r >= 0; --r) {
                for (c = TABLEAU_COUNT - 1; c >= 0; --c) {
                    td = tdTableau[r][c];
                    if (td != -1) {
                        lastCardNo = encodeCard(td);
                        upCard = engine.getCard(lastCardNo);
                        if (firstCardNo == 255) {
                            firstCardNo = lastCardNo;
                        }
                        if (downCard != null) {
                            downCard.column = lastCardNo;
                        }
                        upCard.row = rowLink;
                        rowLink = lastCardNo;
                        downCard = upCard;
                    }
                }
            }
            // Last card has no successor
            upCard.column = 255;
            // originX gets the first visited card, tdTableau[7][5], and originY the last,
            // tdTableau[0][0].
            tableau.originX = firstCardNo;
            tableau.originY = lastCardNo;
            tableau.locked = true;
        }
    }

    //
    // Validator
    //

    // Tableau sequence of correct alternating colour
    private static class TableauSpanCheck extends GameRules.MoveValidator {
        @Override
        public boolean isValid(int low, int high, Cards engine) {
            // Accepts the span between low and high when isAlternatingAscending(low, high) holds;
            // only classicVariant registers it.
            return engine.isAlternatingAscending(low, high);
        }
    }

    //
    // Serialisers
    //

    // Write the seed
    private static class SeedWriter extends GameRules.StateWriter {
        @Override
        public void write(ObjectOutputStream s) throws IOException {
            // Writes the current static randomSeed, shared by both variants, as a single long.
            s.writeLong(randomSeed);
        }
    }

    // Read the seed
    private static class SeedReader extends GameRules.StateReader {
        @Override
        public void read(ObjectInputStream s) throws IOException {
            // Restores randomSeed from one long, so it must be read at the same stream position
            // where SeedWriter wrote it.
            randomSeed = s.readLong();
        }
    }

    /**
     * Shared instances of each checker and selector. They hold no fields, so the move tables can
     * reuse them. They must be declared before moves, because static fields initialise in textual
     * order and moves would otherwise capture null.
     */
    private static PileToEmptyRule   tableToPileRule = new PileToEmptyRule();
    private static ChainFinder  chainFinder = new ChainFinder();
    private static TableToTableRule   tableToTableRule = new TableToTableRule();
    private static TableToEmptyRule   tableToEmptyRule = new TableToEmptyRule();
    private static TempToEmptyRule   tempToEmptyRule = new TempToEmptyRule();
    private static PartialChainRule   partialChainRule = new PartialChainRule();
    private static EmptyPileRule   emptyPileRule = new EmptyPileRule();
    private static KingCompleteCheck  kingCompleteCheck = new KingCompleteCheck();
    private static DealShuffler  dealShuffler = new DealShuffler();
    private static TableauSpanCheck  tableauSpanCheck = new TableauSpanCheck();
    private static SeedWriter  seedWriter = new SeedWriter();
    private static SeedReader  seedReader = new SeedReader();

    /**
     * Classic move table. Ranges use the pile numbers from piles: 9–16 tableau, 1–4 temp, 5–8
     * foundation. Tableau-source rules that move runs use chainFinder, while temp and foundation
     * sources pass null. Most source and target pairs appear twice, once with a checker for an
     * occupied target and once with one for an empty target.
     */
    private static Cards.Rule[]  moves = {
        new Cards.Rule(
            "table to pile",
            new Cards.Range(9, 16), new Cards.Range(9, 16), new Cards.Range(5, 8),
            Cards.HelpKind.AUTO, null, tableToPileRule, null
        ),
        new Cards.Rule(
            "temp to pile",
            new Cards.Range(1, 4), new Cards.Range(1, 4), new Cards.Range(5, 8),
            Cards.HelpKind.AUTO, null, tableToPileRule, null
        ),
        new Cards.Rule(
            "table to table",
            new Cards.Range(9, 16), new Cards.Range(9, 16), new Cards.Range(9, 16),
            Cards.HelpKind.HELPFUL, chainFinder, tableToTableRule, null
        ),
        new Cards.Rule(
            "table to empty table",
            new Cards.Range(9, 16), new Cards.Range(9, 16), new Cards.Range(9, 16),
            Cards.HelpKind.HELPFUL, chainFinder, tableToEmptyRule, null
        ),
        new Cards.Rule(
            "temp to table",
            new Cards.Range(1, 4), new Cards.Range(1, 4), new Cards.Range(9, 16),
            Cards.HelpKind.HELPFUL, null, tableToTableRule, null
        ),
        new Cards.Rule(
            "temp to empty table",
            new Cards.Range(1, 4), new Cards.Range(1, 4), new Cards.Range(9, 16),
            Cards.HelpKind.HELPFUL, null, tableToEmptyRule, null
        ),
        new Cards.Rule(
            "table to temp",
            new Cards.Range(9, 16), new Cards.Range(9, 16), new Cards.Range(1, 4),
            Cards.HelpKind.HELPFUL, null, tempToEmptyRule, null
        ),
        new Cards.Rule(
            "pile to table",
            new Cards.Range(5, 8), new Cards.Range(5, 8), new Cards.Range(9, 16),
            Cards.HelpKind.NO_HELP, null, tableToTableRule, null
        ),
        new Cards.Rule(
            "pile to empty table",
            new Cards.Range(5, 8), new Cards.Range(5, 8), new Cards.Range(9, 16),
            Cards.HelpKind.NO_HELP, null, tableToEmptyRule, null
        ),
        new Cards.Rule(
            "partial table to table",
            new Cards.Range(9, 16), new Cards.Range(9, 16), new Cards.Range(9, 16),
            Cards.HelpKind.HELPFUL, chainFinder, partialChainRule, null
        ),
        new Cards.Rule(
            "partial table to empty table",
            new Cards.Range(9, 16), new Cards.Range(9, 16), new Cards.Range(9, 16),
            Cards.HelpKind.HELPFUL, chainFinder, emptyPileRule, null
        ),
    };

    /**
     * Reads moves after that array is built; static initialisers run top to bottom, so this line
     * must stay below the array.
     */
    private static final int moveCount = moves.length;

    //--------------------------------------------------------------------------
    // Interleaved variant

    /**
     * Suit of a card index: c % 4.
     */
    private static int suitOf(int cardIndex) {
        // Used by encodeCard; for index 14 the suit is 2.
        return cardIndex % 4;
    }

    private static int rankOf(int cardIndex) {
        // Gives 0 to 12 for indexes 0 to 51: 14 / 4 = 3.
        return cardIndex / 4;
    }

    /**
     * Static state shared by every deal and both variants; setSeed, nextRandom, SeedWriter and
     * SeedReader all act on it.
     */
    private static long randomSeed = 1L;

    // Linear congruential generator
    private static long nextRandom() {
        // Long arithmetic wraps on overflow. The returned bits 16–30 depend only on the low 32
        // bits of the state, so results equal those of a 32-bit generator with the same constants.
        // From seed 1: 1*214013+2531011 = 2745024, and 2745024 >> 16 = 41.
        randomSeed = randomSeed * 214013L + 2531011L;
        return (randomSeed >> 16) & 0x7FFFL;
    }

    private static void setSeed(long seed) {
        randomSeed = seed;
    }

    //
    // Checkers
    //

    // Card can be moved from tableau to empty temp pile
    private static class TableToEmptyPileRule extends Cards.Checker {
        /**
         * Interleaved counterpart of TempToEmptyRule for tableau-to-temp moves. Any card may go to
         * an empty temp pile, but one already resting on a card it passes isSuitedAscending with
         * gives PROGRESS_NONE.
         */
        @Override
        public Cards.Progress check(int pile, int target, int card, GameState.GameData game, Cards engine) {
            GameState.Card src = engine.getCard(card);
            if (engine.getStack(target).originY == 255) {
                if (engine.isSuitedAscending(card, src.row)) {
                    return Cards.PROGRESS_NONE;// same place
                }
                return Cards.PROGRESS_SOME;
            }
            return Cards.PROGRESS_CANT;
        }
    }

    // Tableau sequence of the same suit can be moved
    private static class ChainFinderInterleaved extends Cards.Selector {
        /**
         * Same walk as ChainFinder, capped by the number of empty temp piles. Each step here needs
         * isSuitedAscending(current, next).
         */
        @Override
        public boolean select(int pile, GameController.Slot high, GameController.Slot low, Cards engine) {
            GameState.PileState stacks = engine.getStack(pile);
            int limit = countEmptyFoundations(engine);
            int current = stacks.originY;// Card at top of pile, top end of sequence
            high.value = current;
            int found = 0;
            while (current != 255 && ++found <= limit) {
                GameState.Card card = engine.getCard(current);
                int next = card.row;
                if (next != 255 && engine.isSuitedAscending(current, next)) {
                    current = next;
                } else {
                    break;
                }
            }
            low.value = current;// Card at bottom end of sequence
            return true;// only one sequence per pile
        }
    }

    // Tableau sequence of the same suit can be moved
    private static class TableToTableInterleavedRule extends Cards.Checker {
        /**
         * As TableToTableRule but with isSuitedAscending. It gives PROGRESS_SOME when the card
         * fits the target's top card and does not already fit the card beneath it, and
         * PROGRESS_NONE when it does.
         */
        @Override
        public Cards.Progress check(int pile, int target, int card, GameState.GameData game, Cards engine) {
            GameState.Card src = engine.getCard(card);
            if (engine.isSuitedAscending(card, engine.getStack(target).originY)) {
                if (engine.isSuitedAscending(card, src.row)) {
                    return Cards.PROGRESS_NONE;// same place
                }
                return Cards.PROGRESS_SOME;
            }
            return Cards.PROGRESS_CANT;

        }
    }

    // Tableau sequence of the same suit can be moved in part
    private static class InterleavedPartialRule extends Cards.Checker {
        /**
         * Accepts any card that passes isSuitedAscending against the target's top card, without
         * checking where the card now sits.
         */
        @Override
        public Cards.Progress check(int pile, int target, int card, GameState.GameData game, Cards engine) {
            if (engine.isSuitedAscending(card, engine.getStack(target).originY)) {
                return Cards.PROGRESS_SOME;
            }
            return Cards.PROGRESS_CANT;

        }
    }

    // Tableau sequence of the same suit can be moved to an empty pile
    private static class TableToEmptyPileCheck extends Cards.Checker {
        /**
         * As TableToEmptyRule but with isSuitedAscending. Since && binds before ||, either a
         * tableau card with no card beneath it or one already on a fitting card gives
         * PROGRESS_NONE.
         */
        @Override
        public Cards.Progress check(int pile, int target, int card, GameState.GameData game, Cards engine) {
            GameState.Card src = engine.getCard(card);
            if (engine.getStack(target).originY == 255) {
                if (9 <= pile && pile <= 16 && src.row == 255 ||
                    engine.isSuitedAscending(card, src.row)   ) {
                    return Cards.PROGRESS_NONE;// same place
                }
                return Cards.PROGRESS_SOME;
            }
            return Cards.PROGRESS_CANT;
        }
    }

    //
    // Validator
    //

    // Tableau sequence of the same suit
    private static class InterleavedSpanCheck extends GameRules.MoveValidator {
        /**
         * Accepts a span only when isSuitedAscending(low, high) holds; only interleavedVariant
         * registers it.
         */
        @Override
        public boolean isValid(int low, int high, Cards engine) {
            return engine.isSuitedAscending(low, high);
        }
    }

    /**
     * Separate instances for the interleaved table. PileToEmptyRule and EmptyPileRule behave the
     * same as in the classic table, since neither depends on the variant.
     */
    private static PileToEmptyRule   tableToPileRuleInterleaved = new PileToEmptyRule();
    private static ChainFinderInterleaved  chainFinderInterleaved = new ChainFinderInterleaved();
    private static TableToTableInterleavedRule   tableToTableInterleaved = new TableToTableInterleavedRule();
    private static InterleavedPartialRule   partialInterleaved = new InterleavedPartialRule();
    private static TableToEmptyPileRule   tableToTempRule = new TableToEmptyPileRule();
    private static TableToEmptyPileCheck   tableToEmptyInterleaved = new TableToEmptyPileCheck();
    private static EmptyPileRule   emptyPileInterleaved = new EmptyPileRule();
    private static InterleavedSpanCheck  tempSpanCheck = new InterleavedSpanCheck();

    /**
     * Mirrors moves entry for entry with the same pile ranges and help kinds. It swaps in the
     * isSuitedAscending checkers and chainFinderInterleaved.
     */
    private static Cards.Rule[]  interleavedMoves = {
        new Cards.Rule(
            "table to pile",
            new Cards.Range(9, 16), new Cards.Range(9, 16), new Cards.Range(5, 8),
            Cards.HelpKind.AUTO, null, tableToPileRuleInterleaved, null
        ),
        new Cards.Rule(
            "temp to pile",
            new Cards.Range(1, 4), new Cards.Range(1, 4), new Cards.Range(5, 8),
            Cards.HelpKind.AUTO, null, tableToPileRuleInterleaved, null
        ),
        new Cards.Rule(
            "table to table",
            new Cards.Range(9, 16), new Cards.Range(9, 16), new Cards.Range(9, 16),
            Cards.HelpKind.HELPFUL, chainFinderInterleaved, tableToTableInterleaved, null
        ),
        new Cards.Rule(
            "table to empty table",
            new Cards.Range(9, 16), new Cards.Range(9, 16), new Cards.Range(9, 16),
            Cards.HelpKind.HELPFUL, chainFinderInterleaved, tableToEmptyInterleaved, null
        ),
        new Cards.Rule(
            "temp to table",
            new Cards.Range(1, 4), new Cards.Range(1, 4), new Cards.Range(9, 16),
            Cards.HelpKind.HELPFUL, null, tableToTableInterleaved, null
        ),
        new Cards.Rule(
            "temp to empty table",
            new Cards.Range(1, 4), new Cards.Range(1, 4), new Cards.Range(9, 16),
            Cards.HelpKind.HELPFUL, null, tableToEmptyInterleaved, null
        ),
        new Cards.Rule(
            "table to temp",
            new Cards.Range(9, 16), new Cards.Range(9, 16), new Cards.Range(1, 4),
            Cards.HelpKind.HELPFUL, null, tableToTempRule, null
        ),
        new Cards.Rule(
            "pile to table",
            new Cards.Range(5, 8), new Cards.Range(5, 8), new Cards.Range(9, 16),
            Cards.HelpKind.NO_HELP, null, tableToTableInterleaved, null
        ),
        new Cards.Rule(
            "pile to empty table",
            new Cards.Range(5, 8), new Cards.Range(5, 8), new Cards.Range(9, 16),
            Cards.HelpKind.NO_HELP, null, tableToEmptyInterleaved, null
        ),
        new Cards.Rule(
            "partial table to table",
            new Cards.Range(9, 16), new Cards.Range(9, 16), new Cards.Range(9, 16),
            Cards.HelpKind.HELPFUL, chainFinderInterleaved, partialInterleaved, null
        ),
        new Cards.Rule(
            "partial table to empty table",
            new Cards.Range(9, 16), new Cards.Range(9, 16), new Cards.Range(9, 16),
            Cards.HelpKind.HELPFUL, chainFinderInterleaved, emptyPileInterleaved, null
        ),
    };


    //--------------------------------------------------------------------------
    // Variants and Engine interface

    private static final int interleavedMoveCount = interleavedMoves.length;

    /**
     * Classic rule set. It shares piles and kingCompleteCheck with interleavedVariant, and only it
     * passes dealShuffler, seedWriter and seedReader. It must be declared after every static
     * instance and table it receives, because static fields initialise in textual order.
     */
    public static GameRules  classicVariant = new GameRules(
            R.string.classicSolitaire,
            Cards.makeCard(0, 0, 1),
            Cards.makeCard(0, 48, 13),
            1, 17,
            kingCompleteCheck,
            null,
            tableauSpanCheck,
            dealShuffler,
            null,
            seedWriter,
            seedReader,
            piles,
            moveCount,
            moves,
            2,
            1,
            true,
            R.string.tipClassicSolitaire,
            GameRules.Difficulty.EASY,
            GameRules.Difficulty.MEDIUM,
            true,
            -1,
            Cards.Snapshot.EMPTY,
            GameRules.NO_INTS,
            GameRules.NO_VARIANT
    );

    /**
     * Differs from classicVariant in its name and tip strings, span check, move table, first
     * difficulty and one boolean. It passes null where classicVariant passes dealShuffler,
     * seedWriter and seedReader.
     */
    public static GameRules  interleavedVariant = new GameRules(
            R.string.interleavedSolitaire,
            Cards.makeCard(0, 0, 1),
            Cards.makeCard(0, 48, 13),
            1, 17,
            kingCompleteCheck,
            null,
            tempSpanCheck,
            null,
            null,
            null,
            null,
            piles,
            interleavedMoveCount,
            interleavedMoves,
            2,
            1,
            true,
            R.string.tipInterleavedSolitaire,
            GameRules.Difficulty.MEDIUM,
            GameRules.Difficulty.MEDIUM,
            false,
            -1,
            Cards.Snapshot.EMPTY,
            GameRules.NO_INTS,
            GameRules.NO_VARIANT
    );

}
