package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;
import game.state.GameState;

//----------------------------------------------------

/**
 * rules & layout for a two deck game with foundations built up in twos
 */
//----------------------------------------------------
public class CascadeRules
{
    // column numbers
    public static final int FIRST_PILE = 0;
    /**
     * Pile numbers are positions in the array built by deckAndTableau: 0 deck, 1 waste, 2 to 17
     * tableau, 18 to 21 reserve and 22 to 29 foundations. Reordering that array shifts every rule
     * below.
     */
    public static final int SECOND_PILE = 1;
    public static final int THIRD_PILE = 2;
    public static final int WASTE_FIRST = 16;
    public static final int WASTE_LAST = 17;
    public static final int RESERVE_FIRST = 18;
    public static final int FOUNDATION_ROW = 4;
    public static final int RESERVE_LAST = 21;
    /**
     * Foundations 22 to 25 start with aces and 26 to 29 with twos. Both emptyAceSlot and
     * WinChecker depend on this split.
     */
    public static final int FOUNDATION_FIRST = 22;
    public static final int TABLEAU_STEP = 8;
    public static final int FOUNDATION_LAST = 29;
    public static final int TABLEAU_LAST = 30;

    // rules
    private static final int ruleCount;
    private static Cards.StackSpec []stackSpecs;
    private static PileChecker pileChecker;
    private static PileMover pileMover;
    private static DealAction dealAction;
    private static WinChecker winChecker;
    private static Cards.Rule []rules;
    public static GameRules gameRules;

    /**
     * Runs once at class load. The checker and mover objects must exist before the rules array
     * refers to them. ruleCount is a blank final, so it is assigned exactly once here from the
     * finished array.
     */
    static
    {
        stackSpecs = deckAndTableau();
        pileChecker = new PileChecker();
        pileMover = new PileMover();
        dealAction = new DealAction();
        winChecker = new WinChecker();
        // Each rule takes three pile ranges, and the last one lists the target piles. The tableau
        // rule covers piles 2 to 17.
        rules = new Cards.Rule[]
                {
                        // reserve to a foundation pile
                        new Cards.Rule("reserve to pile", new Cards.Range(RESERVE_FIRST, RESERVE_LAST),
                                new Cards.Range(RESERVE_FIRST, RESERVE_LAST),
                                new Cards.Range(FOUNDATION_FIRST, FOUNDATION_LAST),
                                Cards.HelpKind.AUTO, null, pileChecker, pileMover),
                        // discard to a foundation pile
                        new Cards.Rule("discard to pile", new Cards.Range(SECOND_PILE, SECOND_PILE),
                                new Cards.Range(1, 1),
                                new Cards.Range(FOUNDATION_FIRST, FOUNDATION_LAST),
                                Cards.HelpKind.AUTO, null, pileChecker, pileMover),
                        // tableau to a foundation pile
                        new Cards.Rule("table to pile", new Cards.Range(THIRD_PILE, WASTE_LAST),
                                new Cards.Range(THIRD_PILE, WASTE_LAST),
                                new Cards.Range(FOUNDATION_FIRST, FOUNDATION_LAST),
                                Cards.HelpKind.AUTO, null, pileChecker, pileMover),
                        // deal
                        new Cards.Rule("deal", new Cards.Range(FIRST_PILE, FIRST_PILE),
                                new Cards.Range(FIRST_PILE, FIRST_PILE),
                                new Cards.Range(SECOND_PILE, SECOND_PILE),
                                Cards.HelpKind.HELPFUL, null, null, dealAction)
                };
        ruleCount = rules.length;
        gameRules = new GameRules(R.string.GameName_Cascade, Cards.makeCard(0, 0, 1),
                Cards.makeCard(0, 48, 13), 2,
                30, winChecker, null, null, null, null, null,
                null, stackSpecs, ruleCount, rules, 0, 0, true, R.string.Variant_standard,
                GameRules.Difficulty.MEDIUM, GameRules.Difficulty.MEDIUM, false, -1, Cards.Snapshot.EMPTY,
                GameRules.NO_INTS, GameRules.NO_VARIANT);
    }

    // Returns the foundation pile for an ace or a two, or -1 for any other card
    private static int emptyAceSlot(int card, Cards cards)
    {
        GameState.Card realCard = cards.getCard(card);
        int result = -1;

        if (Cards.rankOf(realCard.cardValue) <= 2)
        {
            // Aces start the first four piles, twos the last four, one pile per suit
            result = (Cards.rankOf(realCard.cardValue) - 1) * 4 + FOUNDATION_FIRST;
            // Suit 0 goes to the last pile of its bank, 16 and 32 to the piles before it, and any
            // other suit value stays on the first. For example, a two of suit 16 gives (2 - 1) * 4
            // + 22 + 2 = 28.
            switch (Cards.suitOf(realCard.cardValue))
            {
                case 0:
                {
                    result += 3;
                    break;
                }
                case 16:
                {
                    result += 2;
                    break;
                }
                case 32:
                {
                    result += 1;
                    break;
                }
            }
        }

        return result;
    }

    // Checker for a move to a foundation pile
    private static class PileChecker extends Cards.Checker
    {
        @Override
        public Cards.Progress check(int sourceYX, int targetYX, int movingCard, GameState.GameData data, Cards cards)
        {
            GameState.PileState targetStack = cards.getStack(targetYX);
            int targetCard;

            // 255 marks no card, so the source pile was empty.
            if (movingCard == 255)
            {
                // Either empty or cant move from an empty pile
                return Cards.PROGRESS_CANT;
            }

            GameState.Card realMovingCard = cards.getCard(movingCard);

            if (!realMovingCard.faceUp)
            {
                return Cards.PROGRESS_CANT;
            }

            // originY is the top card, and 255 means this foundation has no cards yet.
            if ((targetCard = targetStack.originY) == 255)
            {
                // We can only start a pile with an ace or a two
                if (Cards.rankOf(realMovingCard.cardValue) > 2)
                {
                    return Cards.PROGRESS_CANT;
                }

                // Only suggest putting it on its own pile
                int emptySlot = emptyAceSlot(movingCard, cards);
                // emptyAceSlot cannot return -1 here because the rank was checked above. If the
                // home pile is already started, this card can only be built onto a running pile
                // and never starts another.
                if (cards.getStack(emptySlot).originX != 255)
                {
                    return Cards.PROGRESS_CANT;
                }
                // Other empty foundations give PROGRESS_NONE rather than PROGRESS_CANT. PileMover
                // sends any move onto an empty foundation to the card's home pile.
                if (targetYX == emptySlot)
                {
                    return Cards.PROGRESS_SOME;
                }

                return Cards.PROGRESS_NONE;
            }

            // The target has cards here, so targetCard is a real card index.
            GameState.Card realTargetCard = cards.getCard(targetCard);

            // Have to be the same suit
            if (Cards.suitOf(realTargetCard.cardValue) != Cards.suitOf(realMovingCard.cardValue))
            {
                return Cards.PROGRESS_CANT;
            }

            // Don't allow a card of the same rank as the first card of the pile
            if (Cards.rankOf(realMovingCard.cardValue) == Cards.rankOf(cards.getCard(targetStack.originX).cardValue))
            {
                // This stops the pile from wrapping round twice. On an ace pile the queen would be
                // followed by an ace, which matches the first card.
                return Cards.PROGRESS_CANT;
            }

            // Ranks go up by two, a queen is followed by an ace and a king by a two
            if (Cards.rankOf(realTargetCard.cardValue) + 2 == Cards.rankOf(realMovingCard.cardValue) ||
                    (Cards.rankOf(realTargetCard.cardValue) == 12 && Cards.rankOf(realMovingCard.cardValue) == 1) ||
                    (Cards.rankOf(realTargetCard.cardValue) == 13 && Cards.rankOf(realMovingCard.cardValue) == 2))
            {
                // An ace pile runs 1, 3, 5, 7, 9, 11, 13, then 2, 4, 6, 8, 10, 12, which is
                // thirteen cards ending on a queen. A two pile runs 2 to 12 by twos, then 1, 3 to
                // 13, ending on a king.
                return Cards.PROGRESS_SOME;
            }

            return Cards.PROGRESS_CANT;
        }
    }

    // Action to move a card to a foundation pile
    private static class PileMover extends Cards.Mover
    {
        /**
         * A move onto an empty foundation lands on the card's home pile, which PileChecker allows
         * only while that pile is empty.
         */
        @Override
        public void doMove(int fromYX, int targetYX, int movingCard, boolean history, GameState.GameData data, Cards cards)
        {
            // Move the card to a foundation pile
            cards.moveCardsToStack(fromYX, movingCard, cards.getStack(targetYX).originY == 255 ?
                            emptyAceSlot(movingCard, cards) : targetYX, // An empty pile only takes its own card
                    history, true);

            // If the card was moved from the tableau, refill that pile from the second pile or else the first pile
            if (THIRD_PILE <= fromYX && fromYX <= WASTE_LAST)
            {
                // A vacated tableau pile among 2 to 17 is refilled first from the waste top and
                // then from the deck top. It stays empty only when both are empty.
                int fillCard = cards.getStack(SECOND_PILE).originY;
                int fillPile;

                if (fillCard == 255)
                {
                    // The second pile is empty, take the card from the first pile
                    fillPile = FIRST_PILE;
                    fillCard = cards.getStack(FIRST_PILE).originY;
                    if (fillCard == 255)
                    {
                        // Nothing left to refill with, so leave the pile empty
                        return;
                    }
                }
                else
                {
                    fillPile = SECOND_PILE;
                }
                cards.moveCard(fillPile, fillCard, fromYX,
                        cards.getStack(fromYX).originY, history, true);
            }

            // If the second pile is empty, deal a card to it
            if (cards.getStack(SECOND_PILE).originY == 255)
            {
                // This runs after the refill, so a refill that took the last waste card is
                // followed by a fresh deal. With the deck empty the deal moves nothing.
                dealAction.doMove(FIRST_PILE, SECOND_PILE, FIRST_PILE, history, data, cards);
            }
        }
    }

    // Action to deal the first pile to the waste
    private static class DealAction extends Cards.Mover
    {
        /**
         * The movingCard argument is replaced by the source's top card, so callers may pass any
         * value.
         */
        @Override
        public void doMove(int fromYX, int targetYX, int movingCard, boolean history,
                           GameState.GameData data, Cards cards)
        {
            // Top card of the pile to the waste
            movingCard = cards.getStack(fromYX).originY;

            // An empty deck leaves the waste unchanged.
            if (movingCard != 255)
            {
                cards.moveTopCard(fromYX, movingCard,
                        targetYX, cards.getStack(targetYX).originY, true, history, true);
            }
        }
    }

    private static class WinChecker extends GameRules.WinCheck
    {
        @Override
        public boolean isWon(boolean checkOnly, Cards cards)
        {
            int card;

            for (int i = FOUNDATION_FIRST; i <= FOUNDATION_LAST; ++i)
            {
                // Last card on pile, queens on the first four piles and kings on the last four
                card = cards.getStack(i).originY;

                // (i - 22) / 4 + 12 gives 12 for piles 22 to 25 and 13 for piles 26 to 29, so
                // every ace pile must end on a queen and every two pile on a king. Any empty
                // foundation means the game is not won.
                if (card == 255 ||
                        Cards.rankOf(cards.getCard(card).cardValue) != (i - FOUNDATION_FIRST) / 4 + 12)
                {
                    return false;
                }
            }

            return true;
        }
    }

    // Piece of floor reserved for the deck
    private static Cards.StackSpec deckSpec(int deckX, int deckY)
    {
        return new Cards.StackSpec(GameState.PileType.DECK, deckX, deckY, 18 - deckX, deckY,
                Cards.STACK_KIND_80, GameState.SpreadMode.TOP_COUNT, false, false, 0, Cards.DealDirection.DOWN, 0, 2);
    }

    // Single pile in the reserve
    private static Cards.StackSpec stockSpec(int x, int y)
    {
        return new Cards.StackSpec(GameState.PileType.STOCK, x, y, x - 12, y, Cards.STACK_KIND_96, GameState.SpreadMode.ALL_FIXED, false, false,
                3, Cards.DealDirection.UP, 0, 2);
    }

    // Single foundation pile
    private static Cards.StackSpec foundationSpec(int x, int y, int kind)
    {
        return new Cards.StackSpec(GameState.PileType.FOUNDATION, x, y, x, y, kind, GameState.SpreadMode.TOP, false, false,
                0, Cards.DealDirection.UP, 0, 2);
    }

    // Make the deck, waste, tableau, reserve and foundation piles
    private static Cards.StackSpec []deckAndTableau()
    {
        // Sixteen tableau piles fill indices 2 to 17, which matches the tableau rule range
        // THIRD_PILE to WASTE_LAST. The ace foundations come before the two foundations, as
        // emptyAceSlot expects.
        return new Cards.StackSpec[]
                {
                        // The deck
                        deckSpec(18, 6),
                        // The waste pile
                        wasteSpec(16, 6),

                        // The tableau piles
                        tableauSpec(0, 0), tableauSpec(2, 0), tableauSpec(4, 0), tableauSpec(6, 0),
                        tableauSpec(0, 2), tableauSpec(2, 2), tableauSpec(4, 2), tableauSpec(6, 2),
                        tableauSpec(0, 4), tableauSpec(2, 4), tableauSpec(4, 4), tableauSpec(6, 4),
                        tableauSpec(0, 6), tableauSpec(2, 6), tableauSpec(4, 6), tableauSpec(6, 6),

                        // A stock pile is used as the reserve in this game
                        stockSpec(14, 0), stockSpec(16, 0), stockSpec(18, 0), stockSpec(20, 0),

                        // Foundation piles started with aces
                        foundationSpec(9, 0, Cards.ACE_KIND_80), foundationSpec(9, 2, Cards.ACE_KIND_80),
                        foundationSpec(9, 4, Cards.ACE_KIND_80), foundationSpec(9, 6, Cards.ACE_KIND_80),
                        // Foundation piles started with twos
                        foundationSpec(11, 0, Cards.TWO_KIND_80), foundationSpec(11, 2, Cards.TWO_KIND_80),
                        foundationSpec(11, 4, Cards.TWO_KIND_80), foundationSpec(11, 6, Cards.TWO_KIND_80) };
    }

    // Piece of a floor reserved for the waste pile
    private static Cards.StackSpec wasteSpec(int wasteFirstX, int wasteFirstY)
    {
        return new Cards.StackSpec(GameState.PileType.WASTE, wasteFirstX, wasteFirstY, 18 - wasteFirstX,
                wasteFirstY, Cards.STACK_KIND_80, GameState.SpreadMode.TOP_COUNT, false, false, 1, Cards.DealDirection.UP, 0, 2);
    }

    private static Cards.StackSpec tableauSpec(int x, int y)
    {
        return new Cards.StackSpec(GameState.PileType.TABLEAU, x, y, x + 12, y, Cards.STACK_KIND_80,
                GameState.SpreadMode.TOP, false, false, 1, Cards.DealDirection.UP, 0, 2);
    }
}
//----------------------------------------------------END OF FILE
