/*
 * Sets out the rules of an Algerian-style patience layout and packs them into the static GameRules
 * object `game`. A single static instance computes the pile indexes: 0 is the deck, 1–8 are built
 * from the ace and king foundation specs (the fields call them reserve), 9–16 are tableau piles
 * and 17–22 are stock-type piles (the fields call them foundation). The move table pairs these
 * index ranges with inner checkers that judge a move by reading the target pile's top card. Deal
 * lays out the opening cards, AutoFillRule deals from pile 0 during play and CompletionCheck
 * decides the win.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.exceptions.ReportException;
import com.brivavan.revisited.preferences.GameSettings;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.Board;
import game.state.GameState;

/**
 * Instance fields hold the index layout, while the static fields hold the shared rule objects;
 * being inner classes, those objects read the indexes through `instance`.
 */
public class AlgerianRules {

    /**
     * Must stay the first static initializer: static fields run in textual order and every field
     * below dereferences this object, so placing it lower would leave it null and throw while the
     * class loads.
     */
    protected static AlgerianRules instance = new AlgerianRules();

    /**
     * Inner-class checkers need an enclosing object, hence instance.new; the same checker object
     * is shared by every rule that names it.
     */
    private static FoundationRule foundationRule = instance.new FoundationRule();

    private static TableauRule tableauRule = instance.new TableauRule();

    private static ReserveRule reserveRule = instance.new ReserveRule();

    private static AutoFillRule autoFillRule = instance.new AutoFillRule();

    private static CompletionCheck completionCheck = instance.new CompletionCheck();

    private static Deal deal = instance.new Deal();

    /**
     * Each rule names three index ranges, a help kind and either a checker or a mover; with the
     * constructor's values, 'reserve to foundation' resolves to 17–22, 17–22, 1–8 and 'anywhere to
     * tableau' to 1–22, 1–22, 9–16. Only 'deal' carries a mover and no checker.
     */
    private static Cards.Rule[] moves = new Cards.Rule[]{
            new Cards.Rule("reserve to foundation", new Cards.Range(instance.foundationFirst, instance.foundationLast), new Cards.Range(instance.foundationFirst, instance.foundationLast), new Cards.Range(instance.reserveFirst, instance.reserveLast), Cards.HelpKind.HELPFUL, null, foundationRule, null),
            new Cards.Rule("tableau to foundation", new Cards.Range(instance.tableauFirst, instance.tableauLast), new Cards.Range(instance.tableauFirst, instance.tableauLast), new Cards.Range(instance.reserveFirst, instance.reserveLast), Cards.HelpKind.AUTO, null, foundationRule, null),
            new Cards.Rule("foundation to foundation", new Cards.Range(instance.reserveFirst, instance.reserveLast), new Cards.Range(instance.reserveFirst, instance.reserveLast), new Cards.Range(instance.reserveFirst, instance.reserveLast), Cards.HelpKind.NO_HELP, null, foundationRule, null),
            new Cards.Rule("tableau to reserve", new Cards.Range(instance.tableauFirst, instance.tableauLast), new Cards.Range(instance.tableauFirst, instance.tableauLast), new Cards.Range(instance.foundationFirst, instance.foundationLast), Cards.HelpKind.HELPFUL, null, reserveRule, null),
            new Cards.Rule("reserve to tableau", new Cards.Range(instance.foundationFirst, instance.foundationLast), new Cards.Range(instance.foundationFirst, instance.foundationLast), new Cards.Range(instance.tableauFirst, instance.tableauLast), Cards.HelpKind.HELPFUL, null, tableauRule, null),
            new Cards.Rule("anywhere to tableau", new Cards.Range(instance.reserveFirst, instance.foundationLast), new Cards.Range(instance.reserveFirst, instance.foundationLast), new Cards.Range(instance.tableauFirst, instance.tableauLast), Cards.HelpKind.HELPFUL, null, tableauRule, null),
            new Cards.Rule("deal", new Cards.Range(instance.stockIndex, instance.stockIndex), new Cards.Range(instance.stockIndex, instance.stockIndex), new Cards.Range(instance.foundationFirst, instance.foundationLast), Cards.HelpKind.HELPFUL, null, null, autoFillRule),
    };

    private static final int moveCount = moves.length;

    /**
     * Bundles the pile specs, the seven moves, the win check and the opening deal;
     * instance.stockPile passes 23, which also equals the number of pile specs.
     */
    public static GameRules game = new GameRules(R.string.game_algerian,
            Cards.makeCard(0, 0, 1), Cards.makeCard(0, 48, 13), 2,
            instance.stockPile, completionCheck, deal, null, null, null, null, null,
            instance.piles, moveCount, moves, 0, 0, false, R.string.game_algerian_long, GameRules.Difficulty.EASY, GameRules.Difficulty.MEDIUM, false, R.string.game_algerian_info, Cards.Snapshot.EMPTY, GameRules.NO_INTS, GameRules.NO_VARIANT);

    protected int stockIndex = 0;
    protected int reserveFirst = 1;
    /**
     * Used only as the vertical position of the six stock-type piles, not as a pile index.
     */
    protected int wasteIndex = 8;
    protected int reserveLast;
    protected int tableauFirst;
    protected int tableauCount;
    protected int tableauLast;
    protected int foundationFirst;
    protected int tableauLimit;
    protected int foundationLast;
    /**
     * Set to 9 + 14 = 23, one past the last pile index.
     */
    protected int stockPile;
    protected Cards.StackSpec[] piles;


    /**
     * Build the pile indexes and the stack specs for Algerian
     */
    public AlgerianRules() {
        // With tableauStart 9 the layout resolves to reserve 1–8, tableau 9–16, foundation 17–22
        // and stockPile 23. These lines run after the field initializers, so stockIndex,
        // reserveFirst and wasteIndex are already set when the specs below use them.
        int tableauStart = 1 + 8;
        reserveLast = tableauStart - 1;
        tableauFirst = tableauStart;
        tableauCount = 8;
        tableauLast = tableauStart + 7;
        foundationFirst = tableauStart + 8;
        tableauLimit = 6;
        foundationLast = tableauStart + 13;
        stockPile = tableauStart + 14;

        // Array position is the pile index: 0 deck, 1–4 ace foundations, 5–8 king foundations,
        // 9–16 tableau and 17–22 stock piles, so reordering entries shifts every range the rules
        // use.
        piles = new Cards.StackSpec[]{
                createDeck(16, 0),
                createAceFoundation(0, 0),
                createAceFoundation(2, 0),
                createAceFoundation(4, 0),
                createAceFoundation(6, 0),
                createKingFoundation(8, 0),
                createKingFoundation(10, 0),
                createKingFoundation(12, 0),
                createKingFoundation(14, 0),
                createTableauPile(0, 2),
                createTableauPile(2, 2),
                createTableauPile(4, 2),
                createTableauPile(6, 2),
                createTableauPile(8, 2),
                createTableauPile(10, 2),
                createTableauPile(12, 2),
                createTableauPile(14, 2),
                createStockPile(0, wasteIndex),
                createStockPile(3, wasteIndex),
                createStockPile(6, wasteIndex),
                createStockPile(10, wasteIndex),
                createStockPile(13, wasteIndex),
                createStockPile(16, wasteIndex)
        };
    }


    /**
     * Stack spec for the deck
     *
     * @param idx horizontal position
     * @param pos vertical position
     * @return stack spec
     */
    private Cards.StackSpec createDeck(int idx, int pos) {
        // The fifth argument is idx - 16, which is 0 for the single call with idx 16.
        return new Cards.StackSpec(GameState.PileType.DECK, idx, pos, idx - 16, pos,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_COUNT,
                false, false, 0, Cards.DealDirection.DOWN, 0, 2);
    }

    /**
     * Stack spec for a foundation
     *
     * @param idx  horizontal position
     * @param pos  vertical position
     * @param kind stack kind
     * @return stack spec
     */
    private Cards.StackSpec createFoundation(int idx, int pos, int kind) {
        // The ace and king specs differ only in the kind passed here; the second horizontal value
        // is idx + 2.
        return new Cards.StackSpec(GameState.PileType.FOUNDATION, idx, pos, idx + 2, pos, kind,
                GameState.SpreadMode.TOP, false, false, 0, Cards.DealDirection.UP, 0, 2);
    }

    /**
     * Stack spec for an ace foundation
     *
     * @param idx horizontal position
     * @param pos vertical position
     * @return stack spec
     */
    private Cards.StackSpec createAceFoundation(int idx, int pos) {
        return createFoundation(idx, pos, Cards.ACE_KIND_80);
    }

    /**
     * Stack spec for a king foundation
     *
     * @param idx horizontal position
     * @param pos vertical position
     * @return stack spec
     */
    private Cards.StackSpec createKingFoundation(int idx, int pos) {
        return createFoundation(idx, pos, Cards.KING_KIND_80);
    }

    /**
     * Stack spec for a stock pile
     *
     * @param idx horizontal position
     * @param pos vertical position
     * @return stack spec
     */
    private Cards.StackSpec createStockPile(int idx, int pos) {
        // Both position pairs repeat idx and pos; the constructor places these piles at columns 0,
        // 3, 6, 10, 13 and 16.
        return new Cards.StackSpec(GameState.PileType.STOCK, idx, pos, idx, pos,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_COUNT,
                false, false, 0, Cards.DealDirection.UP, 0, 2);
    }

    /**
     * Stack spec for a tableau pile
     *
     * @param idx horizontal position
     * @param pos vertical position
     * @return stack spec
     */
    private Cards.StackSpec createTableauPile(int idx, int pos) {
        // Tableau piles use STACK_KIND_96 and spread all their cards, whereas the other specs use
        // TOP or TOP_COUNT.
        return new Cards.StackSpec(GameState.PileType.TABLEAU, idx, pos, idx + 2, pos,
                Cards.STACK_KIND_96, GameState.SpreadMode.ALL, false, false, 0, Cards.DealDirection.UP, 0, 2);
    }


    /**
     * Judges moves onto piles 1–8 by the target's seed rank: an empty pile takes only a card of
     * that rank, and a non-empty one takes the next suited card in the direction that rank sets.
     */
    protected class FoundationRule extends Cards.Checker {
        @Override
        public Cards.Progress check(int fromIndex, int toIndex, int cardIndex, GameState.GameData gameData, Cards cards) {
            GameState.PileState to = cards.getStack(toIndex);
            int toRank = Cards.rankOf(to.seed);
            GameState.Card from = cards.getCard(cardIndex);
            // 255 marks an empty pile
            if (to.originY == 255) {
                // An empty pile only takes the rank named by its seed, so a seed-rank-1 pile
                // starts with rank 1 and a seed-rank-13 pile with rank 13.
                if (Cards.rankOf(from.cardValue) == toRank) {
                    // Seed rank 1 scans piles 1–4 and any other seed scans 5–8, so the suit test
                    // stays inside the target's own group of four.
                    int idx = (toRank == 1) ?
                            reserveFirst :
                            reserveFirst + 4;
                    int end = idx + 3;
                    Cards.Progress check = Cards.PROGRESS_SOME;
                    // Refuses the move if another pile in the group shows a top card of the same
                    // suit; for example, a card of suit S moving onto empty pile 6 fails when pile
                    // 5's top is also suit S. The empty target itself is skipped because its
                    // originY is 255.
                    while (idx <= end) {
                        GameState.PileState reserve = cards.getStack(idx);
                        if (reserve.originY != 255) {
                            GameState.Card card = cards.getCard(reserve.originY);
                            if (Cards.suitOf(card.cardValue) == Cards.suitOf(from.cardValue)) {
                                check = Cards.PROGRESS_CANT;
                                break;
                            }
                        }
                        idx++;
                    }
                    return check;
                }
            }
            else {
                // For a non-empty pile, seed rank 1 tests (top, moving card) and seed rank 13 runs
                // the same test with the arguments swapped, so the two groups accept opposite
                // orders.
                if (toRank == 1) {
                    if (cards.isSuitedAscending(to.originY,  cardIndex)) {
                        return Cards.PROGRESS_SOME;
                    }
                }
                else if (toRank == 13) {
                    if (cards.isSuitedAscending(cardIndex, to.originY)) {
                        return Cards.PROGRESS_SOME;
                    }
                }
            }
            // Reached for an empty pile given the wrong rank, a failed sequence test, or a seed
            // rank other than 1 or 13.
            return Cards.PROGRESS_CANT;
        }
    }

    /**
     * Any card may go onto an empty tableau pile; otherwise it must form a suited wrap sequence
     * with the top card in either order, since both argument orders are tried.
     */
    protected class TableauRule extends Cards.Checker {
        @Override
        public Cards.Progress check(int sameIndex, int toIndex, int cardIndex, GameState.GameData gameData, Cards cards) {
            GameState.PileState to = cards.getStack(toIndex);
            if (to.originY == 255) {
                return Cards.PROGRESS_SOME;
            }
            boolean check1 = cards.isSuitedWrapSequence(to.originY, cardIndex);
            boolean check2 = cards.isSuitedWrapSequence(cardIndex, to.originY);
            // A match either way returns PROGRESS_BETTER, not the PROGRESS_SOME given for an empty
            // pile.
            if (check1 || check2) {
                return Cards.PROGRESS_BETTER;
            }
            return Cards.PROGRESS_CANT;
        }
    }

    /**
     * Allows the move only when the target pile is empty; the card itself is not examined.
     */
    protected class ReserveRule extends Cards.Checker {
        @Override
        public Cards.Progress check(int sameIndex, int toIndex, int cardIndex, GameState.GameData gameData, Cards cards) {
            GameState.PileState to = cards.getStack(toIndex);
            if (to.originY == 255) {
                return Cards.PROGRESS_SOME;
            }
            return Cards.PROGRESS_CANT;
        }
    }

    /**
     * Mover for the 'deal' rule: it takes cards off the top of the source pile and spreads them
     * one per target pile.
     */
    protected class AutoFillRule extends Cards.Mover {

        @Override
        public void doMove(int fromIndex, int unused2, int unused3, boolean animate, GameState.GameData gameData, Cards cards) {
            GameState.PileState from = cards.getStack(fromIndex);
            if (from.originY == 255) {
                return;
            }
            // Count the cards left in the pile
            int count = 0;
            // Walks the row links from the top card until 255, so count ends as the pile's size;
            // an empty pile has already returned above.
            int i = from.originY;
            while (i != 255) {
                GameState.Card card = cards.getCard(i);
                count++;
                i = card.row;
            }
            int first, last, repeat;
            // Fewer than 12 cards (tableauLimit 6 × 2) go one each to tableau piles 9–16; 12 or
            // more go through two rounds over piles 17–22, i.e. 12 cards. For example, 30 cards
            // leave 18, 10 cards put 8 on the tableau and leave 2, and 5 cards fill piles 9–13 and
            // stop.
            if (count < tableauLimit * 2) {
                first = tableauFirst;
                last = tableauLast;
                repeat = 1;
            }
            else {
                first = foundationFirst;
                last = foundationLast;
                repeat = 2;
            }
            i = from.originY;
            int r = 0;
            outer:
            while (r < repeat) {
                for (int to = first; to <= last; to++) {
                    cards.moveTopCard(fromIndex, i, to, cards.getStack(to).originY, true, animate, true);
                    // The top is re-read after each move because the move changes it; reaching 255
                    // leaves both loops at once, which is how a short pile ends mid-round.
                    i = cards.getStack(fromIndex).originY;
                    if (i == 255) {
                        break outer;
                    }

                }
                r++;
            }
        }
    }

    /**
     * Won only when every pile 1–8 is non-empty and its top card has the rank at the far end from
     * its seed: 13 on a seed-rank-1 pile, 1 on any other.
     */
    protected class CompletionCheck extends GameRules.WinCheck {
        @Override
        public boolean isWon(boolean calledFromAI, Cards cards) {
            for(int r = reserveFirst; r <= reserveLast; r++) {
                GameState.PileState reserve = cards.getStack(r);
                if(reserve.originY == 255) {
                    return false;
                }
                GameState.Card card = cards.getCard(reserve.originY);
                int rank;
                if(Cards.rankOf(reserve.seed) == 1) {
                    rank = 13;
                }
                else {
                    rank = 1;
                }
                if(Cards.rankOf(card.cardValue) != rank) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Opening deal that moves 48 cards out of pile 0 in either mode: with the option on, 4 kings
     * go to piles 5–8, 8 cards to the tableau and 36 to piles 17–22; with it off, 12 go to the
     * tableau and 36 to piles 17–22.
     */
    protected class Deal extends GameRules.MoveCallback {

        @Override
        public void onMove(Cards cards, GameState.GameData gameData, Board.ScoreTable scoreTable) {
            // If the setting is on, fill up the reserves with Kings before filling up the tableaus

            boolean autoComplete = TableView.optionsRegistry.getAlgerianDealKings() == GameSettings.Answer.YES;

            // Start from the bottom card of the stock pile
            int currentIndex = cards.getStack(stockIndex).originX;

            // Fill up the reserves with Kings, ensuring each reserve has a different suited king
            if(autoComplete) {

                // One flag per suit code, so a second king of a suit already used is passed over
                // and stays in pile 0.
                boolean hasSpade = false;
                boolean hasHeart = false;
                boolean hasDiamond = false;
                boolean hasClub = false;

                // Kings go to piles 5–8, the king-seeded group, one per pile.
                int r = reserveFirst + 4; // reserve offset of 4
                while (r <= reserveLast) {

                    // Ran out of cards before every reserve got a king
                    if (currentIndex == 255) {
                        // Walking past the last card while piles are still unfilled ends the deal
                        // with this exception instead of a partial layout.
                        throw new ReportException("AlgerianPatience: Could not find enough Ks in the Stock!");
                    }


                    GameState.Card card = cards.getCard(currentIndex);
                    // The next link is read before the card can be moved below, so the walk
                    // continues from the card's old neighbour.
                    int nextIndex = card.column;
                    int nextSuit = Cards.suitOf(card.cardValue);
                    // A card counts as a king when its rank equals the rank of Cards.KING_KIND_80,
                    // the kind that builds the king-seeded piles.
                    boolean isKing = (Cards.rankOf(card.cardValue) == Cards.rankOf(Cards.KING_KIND_80));

                    // Ensure the King is of a different suit than any previous kings
                    if (isKing) {

                        boolean hasSuit = false;

                        switch (nextSuit) {

                            case 0x00:
                                if (!hasSpade) {
                                    hasSpade = hasSuit = true;
                                }
                                break;

                            case 0x10:
                                if (!hasHeart) {
                                    hasHeart = hasSuit = true;
                                }
                                break;

                            case 0x20:
                                if (!hasDiamond) {
                                    hasDiamond = hasSuit = true;
                                }
                                break;

                            case 0x30:
                                if (!hasClub) {
                                    hasClub = hasSuit = true;
                                }
                                break;
                            default:
                                // Any suit code outside the four cases aborts the deal.
                                throw new ReportException("AlgerianPatience: Found an unknown suit!!" +
                                                          " suit=" + Cards.suitOf(card.cardValue));
                        }

                        // Found a king of a different suit than any previous kings, so move to a reserve
                        if (hasSuit) {
                            // Moves the king found mid-walk, by its own index, into pile r; r only
                            // advances here, so skipped cards never use up a pile.
                            cards.moveTopCard(stockIndex, currentIndex, r, cards.getStack(r).originY, true, true, false);
                            r++;
                        }

                    }
                    currentIndex = nextIndex;
                }
            }

            // Fill up the tableau
            for(int first = tableauFirst, last = tableauLast, t = first; t <= last; t++) {
                // Each draw reads pile 0's current top again, since every move changes it.
                cards.moveTopCard(stockIndex, cards.getStack(stockIndex).originY, t, cards.getStack(t).originY, true, true, false);
            }

            // One more card on each of the first four tableau piles
            if(!autoComplete) {
                // Runs only in the mode without kings, so both modes deal the same 48 cards in
                // total.
                for(int first = tableauFirst, last = tableauFirst + 3, t = first; t <= last; t++) {
                    cards.moveTopCard(stockIndex, cards.getStack(stockIndex).originY, t, cards.getStack(t).originY, true, true, false);
                }
            }

            // Six rounds over the foundation piles
            int maxCards = 6;
            int first = foundationFirst;
            int last = foundationLast;
            // Six rounds over the six piles 17–22 deal 36 cards, one per pile per round.
            for(int nCards = 0; nCards < maxCards; nCards++) {

                for(int f = first; f <= last; f++) {
                    cards.moveTopCard(stockIndex, cards.getStack(stockIndex).originY, f, cards.getStack(f).originY, true, true, false);
                }
            }
        }
    }

}
