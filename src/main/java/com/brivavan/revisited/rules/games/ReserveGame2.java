package com.brivavan.revisited.rules.games;

import com.brivavan.revisited.R;
import com.brivavan.revisited.rules.engine.Cards;
import com.brivavan.revisited.rules.engine.GameRules;

public class ReserveGame2 extends BasicTableRules {

    /**
     * These indices must be set before stackSpecs and rules read them: deck 0, tableau 1–10,
     * maxMoves 11, which is the number of pile specs.
     */
    public ReserveGame2() {
        deckIndex = 0;
        tableauStart = deckIndex + 1;
        tableauCount = 10;
        tableauEnd = tableauStart + tableauCount - 1;
        maxMoves = tableauStart + tableauCount;
        reserveEnd = reserveIndex - 1;

        stackSpecs = new Cards.StackSpec[]{
                deckSpec(0, 0), tableauSpec(0, 0, 11, 7), tableauSpec(1, 0, 11, 7), tableauSpec(2, 0, 11, 7), tableauSpec(3, 0, 11, 7), tableauSpec(4, 0, 10, 6),
                tableauSpec(5, 0, 10, 10), tableauSpec(6, 0, 10, 10), tableauSpec(7, 0, 10, 10), tableauSpec(8, 0, 10, 10), tableauSpec(9, 0, 10, 10)};

        // The reserve range fields come from BasicTableRules. The destination starts at
        // tableauStart and spans tableauRows piles. This layout has no reserve pile, so the
        // constructor leaves the reserve range empty.
        rules = new Cards.Rule[]{
                new Cards.Rule("table to table",
                        new Cards.Range(tableauStart, tableauEnd),
                        new Cards.Range(tableauStart, tableauEnd),
                        new Cards.Range(tableauStart, tableauEnd), Cards.HelpKind.HELPFUL, tableauSelector, columnChecker, null),

                new Cards.Rule("reserve to table",
                        new Cards.Range(reserveIndex, reserveEnd),
                        new Cards.Range(reserveIndex, reserveEnd),
                        new Cards.Range(tableauStart, tableauRows + tableauStart - 1), Cards.HelpKind.HELPFUL, null, reserveChecker, dealMover)
        };
        ruleCount = rules.length;

        // Built last because it takes stackSpecs, rules and ruleCount. maxMoves sits in
        // the pile-count position.
        gameRules = new GameRules(R.string.title_gameLaFinale, Cards.makeCard(0, 0, 1), Cards.makeCard(0, 48, 13),
                2, maxMoves, winChecker, null, null, null, null, null, null,
                stackSpecs, ruleCount, rules, 2, 1, true, R.string.service_gameLaFinale,
                GameRules.Difficulty.EASY, GameRules.Difficulty.MEDIUM, false, -1,
                Cards.Snapshot.EMPTY, GameRules.NO_INTS, GameRules.NO_VARIANT);
    }
}
