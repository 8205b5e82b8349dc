package com.brivavan.revisited.rules.engine;

import android.content.Context;

/** A game variant, supplying a player count, a deck count and a label. */
public abstract class Variant {
    /**
     * GameRules falls back to 0 players and 1 deck when no variant is set.
     */
    public abstract int getPlayers();

    public abstract String getLabel(int defaultPlayers, Context context);

    public abstract int getDecks();
}
