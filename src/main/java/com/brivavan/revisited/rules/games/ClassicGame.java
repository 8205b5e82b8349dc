/*
 * The constructor sets the pile index fields inherited from CardGame, then the pile specs, the
 * move rules built on those indices, and finally a GameRules kept in settings.
 */
package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;

/**
 * A game with one deck, eight foundations and nine tableau piles.
 */
public class ClassicGame extends CardGame {
    public ClassicGame(){
        // These formulas build on one another and must keep this order. They give stock 0,
        // foundations 1–8, waste and reserve 8, tableau 9–17 and trailing 18.
        stockIndex = 0; firstFoundationIndex = 1; wasteIndex = firstFoundationIndex + 7;
        lastFoundationIndex = firstFoundationIndex + wasteIndex - 1; firstTableauIndex = firstFoundationIndex + wasteIndex; reserveIndex = wasteIndex;
        lastTableauIndex = firstTableauIndex + 8; trailingIndex = lastTableauIndex + 1;
        // Entry order must match the indices: entry 0 is the deck, 1–8 the eight foundations and
        // 9–17 the nine tableau piles, so the length, 18, equals trailingIndex.
        piles = new Cards.StackSpec[] {
                createDeck(8, 0),
                createFoundation(0, 0), createFoundation(1, 0),
                createFoundation(2, 0), createFoundation(3, 0),
                createFoundation(4, 0), createFoundation(5, 0),
                createFoundation(6, 0), createFoundation(7, 0),
                createTableau(0, 1), createTableau(1, 1),
                createTableau(2, 1), createTableau(3, 1),
                createTableau(4, 1), createTableau(5, 1),
                createTableau(6, 1), createTableau(7, 1),
                createTableau(8, 1)
        };
        // Traced with the indices: tableau to foundation goes from 9–17 into 1–8, foundation to
        // tableau from 1–8 into 9–17, and deal from 0 into 9–17. The two tableau rules share
        // ranges and differ only in their check, placeRule or tableauRule. In every rule the first
        // two ranges are equal.
        moveRules = new Cards.Rule[] {
                new Cards.Rule("tableau to foundation",
                        new Cards.Range(firstTableauIndex, lastTableauIndex), new Cards.Range(firstTableauIndex, lastTableauIndex), new Cards.Range(firstFoundationIndex, lastFoundationIndex),
                        Cards.HelpKind.AUTO, null, foundationRule, null),
                new Cards.Rule("tableau to tableau",
                        new Cards.Range(firstTableauIndex, lastTableauIndex), new Cards.Range(firstTableauIndex, lastTableauIndex), new Cards.Range(firstTableauIndex, lastTableauIndex),
                        Cards.HelpKind.HELPFUL, cardCopier, placeRule, null),
                new Cards.Rule("tableau to empty",
                        new Cards.Range(firstTableauIndex, lastTableauIndex), new Cards.Range(firstTableauIndex, lastTableauIndex), new Cards.Range(firstTableauIndex, lastTableauIndex),
                        Cards.HelpKind.HELPFUL, cardCopier, tableauRule, null),
                new Cards.Rule("foundation to tableau",
                        new Cards.Range(firstFoundationIndex, lastFoundationIndex), new Cards.Range(firstFoundationIndex, lastFoundationIndex), new Cards.Range(firstTableauIndex, lastTableauIndex),
                        Cards.HelpKind.NO_HELP,null, placeRule, null),
                new Cards.Rule("deal",
                        new Cards.Range(stockIndex, stockIndex), new Cards.Range(stockIndex, stockIndex), new Cards.Range(firstTableauIndex, lastTableauIndex),
                        Cards.HelpKind.HELPFUL, null, null, autoMover)
        };
        // Five rules, so moveRuleCount is 5; it fills the pileSize slot of GameRules, whose
        // dealAction slot is null while pairRule fills the moveValidator slot.
        moveRuleCount = moveRules.length;
        // Built last because it receives piles, moveRules and moveRuleCount. cardsPerDeal is 2 and
        // pileTotal is trailingIndex (18).
        settings = new GameRules(2131689643, Cards.makeCard(0, 0, 1), Cards.makeCard(0, 48, 13), 2, trailingIndex, winChecker, null, pairRule, null, null, null, null, piles, moveRuleCount, moveRules, 1, 1, GameRules.CAN_HINT, 2131689550, GameRules.Difficulty.MEDIUM, GameRules.Difficulty.MEDIUM, false, -1, Cards.Snapshot.EMPTY, GameRules.NO_INTS, GameRules.NO_VARIANT);
    }
}
