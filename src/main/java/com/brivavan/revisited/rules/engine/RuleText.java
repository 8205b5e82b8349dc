package com.brivavan.revisited.rules.engine;

/** External source of the text shown for rules (title/subtitle/description/hints). */
public interface RuleText {
    String getTitle(GameRules rules);

    String getSubtitle(GameRules rules);

    String getDescription(GameRules rules);

    /**
     * GameRules caches every non-null result, so each text is asked for at most once.
     */
    String[] getHints(GameRules rules);
}
