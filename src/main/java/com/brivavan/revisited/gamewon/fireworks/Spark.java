/*
 * A single particle with a position fixed at activation, a lifetime window and a linearly fading
 * alpha. Static helpers pick and activate free sparks from a shared array.
 */
package com.brivavan.revisited.gamewon.fireworks;

public class Spark {
    private long startTime;
    private long endTime;
    private float alpha;
    private boolean active = false;
    private int startX;
    private int startY;

    public Spark() {
        super();
    }

    /**
     * Returns the first inactive spark, or null when all of them are active.
     */
    public static Spark findInactive(final Spark[] group) {
        for (int n = 0; n < group.length; n++) {
            if (!group[n].isActive()) {
                return group[n];
            }
        }
        return null;
    }

    private void activate(final int startX, final int startY, final long lifespanMillis, final long currentTimeMillis) {
        active = true;
        startTime = currentTimeMillis;
        endTime = currentTimeMillis + lifespanMillis;
        alpha = 1.0f;
        this.startX = startX;
        this.startY = startY;
    }

    /**
     * Activates at most one free spark, and only after lifespan / count ms have passed since the
     * previous launch, for example 200 / 20 = 10 ms. It returns the new launch time, or the old
     * one when it is too soon or no spark is free, so callers must store the result.
     */
    public static long tryLaunch(final Spark[] sparks, final int startX, final int startY, final long lifespanMillis,
                                  final long currentTimeMillis, final long previousLaunchTimeMillis) {
        if (currentTimeMillis > (previousLaunchTimeMillis + (lifespanMillis / sparks.length))) {
            Spark inactive = findInactive(sparks);
            if (inactive != null) {
                inactive.activate(startX, startY, lifespanMillis, currentTimeMillis);
                return currentTimeMillis;
            }
        }
        return previousLaunchTimeMillis;
    }

    public float getAlpha() {
        return alpha;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    /**
     * Alpha falls linearly from 1 to 0 over the given span; for example, 50 ms left of 200 gives
     * 0.25. Past endTime the spark goes inactive and keeps its last alpha.
     */
    public void updateAlpha(final long lifespanMillis, final long currentTimeMillis) {
        if (active) {
            if (currentTimeMillis > endTime) {
                active = false;
            }
            else {
                alpha = (float)(endTime - currentTimeMillis) / lifespanMillis;
            }
        }
    }
}
