package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;

public class ReserveGame2 extends ReserveLayoutRules {

    /**
     * These indices must be set before pileSpecs and moveTypes read them: deck 0, tableau 1–10,
     * slotCount 11, which is the number of pile specs.
     */
    public ReserveGame2() {
        deckIndex = 0;
        tableauFirst = deckIndex + 1;
        tableauCount = 10;
        tableauLast = tableauFirst + tableauCount - 1;
        slotCount = tableauFirst + tableauCount;

        pileSpecs = new Cards.StackSpec[]{
                deckPile(0, 0), layoutPile(0, 0, 11, 7), layoutPile(1, 0, 11, 7), layoutPile(2, 0, 11, 7), layoutPile(3, 0, 11, 7), layoutPile(4, 0, 10, 6),
                layoutPile(5, 0, 10, 10), layoutPile(6, 0, 10, 10), layoutPile(7, 0, 10, 10), layoutPile(8, 0, 10, 10), layoutPile(9, 0, 10, 10)};

        // The reserve range fields come from ReserveLayoutRules. The destination starts at
        // tableauFirst and spans reserveCount piles.
        moveTypes = new Cards.Rule[]{
                new Cards.Rule("table to table",
                        new Cards.Range(tableauFirst, tableauLast),
                        new Cards.Range(tableauFirst, tableauLast),
                        new Cards.Range(tableauFirst, tableauLast), Cards.HelpKind.HELPFUL, tableauPickupRule, tableauDropRule, null),

                new Cards.Rule("reserve to table",
                        new Cards.Range(reserveFirst, reserveLast),
                        new Cards.Range(reserveFirst, reserveLast),
                        new Cards.Range(tableauFirst, reserveCount + tableauFirst - 1), Cards.HelpKind.HELPFUL, null, hintRule, moveExecutor)
        };
        moveTypeCount = moveTypes.length;

        // Built last because it takes pileSpecs, moveTypes and moveTypeCount. slotCount sits in
        // the pile-count position.
        gameConfig = new GameRules(R.string.title_gameLaFinale, Cards.makeCard(0, 0, 1), Cards.makeCard(0, 48, 13),
                2, slotCount, winChecker, null, null, null, null, null, null,
                pileSpecs, moveTypeCount, moveTypes, 2, 1, true, R.string.service_gameLaFinale,
                GameRules.Difficulty.EASY, GameRules.Difficulty.MEDIUM, false, -1,
                Cards.Appearance.STANDARD, GameRules.DEFAULT_OPTIONS, GameRules.DEFAULT_FEATURES);
    }
}
