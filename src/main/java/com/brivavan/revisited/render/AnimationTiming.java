package com.brivavan.revisited.render;

import com.brivavan.revisited.TableView;

/**
 * Provides animation durations and gaps scaled by the animation speed setting.
 */
public class AnimationTiming {
    /** Card width as a fraction of total card width used to place cards in piles. */
    public static final float OVERLAP_RATIO = 0.30f;
    /** Default card gap used between cards in a pile. */
    public static final int CARD_GAP_DP = 80;
    /** Short card gap used between cards in a pile. */
    private static final int SHORT_GAP_DP = 90;
    /** Card gap used when flipping cards. */
    private static final int FLIP_GAP_DP = 200;
    /** Default animation duration for fade animations. */
    private static final int FADE_DURATION_MS = 200;
    /** Default animation duration for slide animations. */
    private static final int SLIDE_DURATION_MS = 300;
    /** Default animation duration for move animations. */
    private static final long MOVE_DURATION_MS = 350;
    /** Default animation duration for slow animations. */
    private static final long SLOW_DURATION_MS = 420;
    /** Default duration for the card deal animation. */
    private static final long DEAL_DURATION_MS = 500;
    /** Delay before displaying the winner dialog. */
    public static final int WIN_DELAY_MS = 300;
    /** Duration of the win notification animation. */
    public static final int WIN_DURATION_MS = 400;
    /** Minimum scale steps allowed for effects. */
    private static final int MIN_SCALE_STEPS = 2;
    /** Default drop shadow scale relative to card size. */
    public static final float SHADOW_SCALE = 0.08f;
    /** Long placeholder delay before revealing a card. */
    public static final int LONG_DELAY_MS = 1650;
    /** Tiny placeholder delay before revealing a card. */
    public static final int TINY_DELAY_MS = 100;
    /** Small placeholder delay before revealing a card. */
    public static final int SMALL_DELAY_MS = 240;
    /** Larger placeholder delay before revealing a card. */
    public static final int LARGE_DELAY_MS = 1400;
    /** Default placeholder delay before revealing a card. */
    public static final int PILE_DELAY_MS = 300;
    /** Sentinel for lookups that should return no index. */
    public static final int NO_VALUE = -1;

    /**
     * Multiplies a duration by the animation speed setting.
     *
     * @param millis duration before scaling
     * @return scaled duration
     */
    public static long scaleDuration(long millis) {
        // Multiplies, unlike the getters below, which divide by the same setting. At a setting of
        // 2.0, scaleDuration(300) is 600 while getSlideDurationPx() is 150.
        return scaleDurationByDensity(millis);
    }

    /**
     * Returns the slide animation duration divided by the animation speed setting.
     *
     * @return scaled duration
     */
    public static int getSlideDurationPx() {
        // SLIDE_DURATION_MS divided by the setting and truncated; at 1.5 this gives 300 / 1.5 =
        // 200.
        return (int) divideByDensity(SLIDE_DURATION_MS);
    }

    /**
     * Returns the flip gap divided by the animation speed setting.
     *
     * @return scaled gap
     */
    public static int getShortGapPx() {
        // Reads FLIP_GAP_DP (200); the SHORT_GAP_DP value is used by getQuickGapPx.
        return (int) divideByDensity(FLIP_GAP_DP);
    }

    /**
     * Returns the fixed deal duration.
     *
     * @return duration in milliseconds
     */
    public static long getFadeDurationMs() {
        // Returns DEAL_DURATION_MS (500) and ignores the speed setting, so the value never changes
        // at runtime.
        return DEAL_DURATION_MS;
    }

    /**
     * Returns the fade duration divided by the animation speed setting.
     *
     * @return scaled value
     */
    public static int getMediumGapPx() {
        // Uses FADE_DURATION_MS (200); at a setting of 0.5 this yields 400.
        return (int) divideByDensity(FADE_DURATION_MS);
    }

    /**
     * Returns the short gap divided by the animation speed setting.
     *
     * @return scaled gap
     */
    public static int getQuickGapPx() {
        return (int) divideByDensity(SHORT_GAP_DP);
    }

    /**
     * Returns the default move animation duration.
     *
     * @return duration in milliseconds
     */
    public static long getMoveDurationMs() {
        return divideByDensity(MOVE_DURATION_MS);
    }

    /**
     * Returns the slower animation duration.
     *
     * @return duration in milliseconds
     */
    public static long getSlowDurationMs() {
        return divideByDensity(SLOW_DURATION_MS);
    }

    /**
     * Divides a value by the animation speed setting.
     *
     * @param millis value before scaling
     * @return scaled value
     */
    private static long divideByDensity(long millis) {
        // Float division: the setting must be nonzero here, because this path has no zero check,
        // unlike scaleDurationByDensity. Larger settings give smaller results, e.g. 350 / 2.0 =
        // 175.
        return (long) (millis / TableView.settings.getAnimationDuration());
    }

    /**
     * Multiplies a value by the animation speed setting, leaving it unchanged when the setting is zero.
     *
     * @param millis value before scaling
     * @return scaled value
     */
    private static long scaleDurationByDensity(long millis) {
        float animationScale = TableView.settings.getAnimationDuration();
        // Zero is treated as "no scaling" so that durations do not collapse to 0.
        if (animationScale == 0) return millis;
        return (long) (millis * animationScale);
    }
}
