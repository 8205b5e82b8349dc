/*
 * Reads and writes the game's user settings in the app's default SharedPreferences. The
 * constructor loads key strings, allowed value lists and defaults from resources once. Enum
 * settings are stored as strings and matched by position: entry N of a resource array stands for
 * enum constant N, both when writing by ordinal and when reading back. Background and card back
 * images are resolved as drawable resource names or content URIs, scaled and center-cropped, then
 * written to app-private PNG cache files by a SaveBitmapTask, so later reads decode the cache
 * instead. Choosing a new image deletes the matching cache first.
 */
package com.brivavan.revisited.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brivavan.revisited.PatienceRevisited;
import com.brivavan.revisited.R;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.render.AnimationSpec.AnimationDuration;
import com.brivavan.revisited.render.BitmapCache;
import com.brivavan.revisited.render.element.RenderElement;
import com.brivavan.revisited.rules.engine.Cards.ShuffleKind;
import com.brivavan.revisited.util.BitmapScaler;
import com.brivavan.revisited.util.FileUtils;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Wrapper for the user preferences.
 */
public class GamePreferences {

    // Cache names
    private static final String CACHE_LANDSCAPE_NAME = "background_cache_landscape.png";

    /**
     * Background caches are kept per orientation, because a center crop for portrait differs from
     * one for landscape.
     */
    private static final String CACHE_PORTRAIT_NAME = "background_cache_portrait.png";

    /**
     * Both orientation caches are listed so that changing the background deletes each of them, not
     * only the one for the current orientation.
     */
    private static final String[] CACHE_FILE_NAMES = { CACHE_PORTRAIT_NAME, CACHE_LANDSCAPE_NAME };

    /**
     * The card back is always scaled to one fixed size, so a single cache file is enough.
     */
    private static final String CARD_BACK_CACHE_NAME = "card_back_cache.png";
    
    /**
     * Used when no card back name is stored, or when loading the chosen one throws.
     */
    private static final int DEFAULT_CARD_BACK_RES = R.drawable.back1;
    
    // Keys
    private String animationKey;
    
    private String animationSpeedKey;

    private String autoFlipKey;

    /**
     * Holds an int position into the background values array that only background cycling uses; it
     * is stored apart from the chosen background name under backgroundKey.
     */
    private String backgroundIndexKey;

    private String backgroundKey;

    private String cardBackKey;

    private String firstRunKey;

    /**
     * Stores the app version code last recorded, read by checkVersionUpdate to decide whether help
     * should be shown.
     */
    private String versionCodeKey;

    private String fullscreenKey;

    private String hintsKey;

    private String musicKey;

    private String ruleSetKey;

    private String autoSaveKey;

    private String soundKey;

    private String vibrateKey;

    private String tipsKey;

    private String statsKey;
    
    private String cardSizeKey;

    private String cardStyleKey;

    private String timerKey;

    private String alwaysAutoPlayKey;

    private String confirmNewHandKey;

    private String promptQuitKey;

    private String stackLockKey;

    /**
     * Assigned in the constructor; every getter and setter reads or writes through it.
     */
    private SharedPreferences prefs = null;

    /**
     * Constant order must match the order of the card size values resource array, since values are
     * mapped by ordinal and index.
     */
    public enum CardSize {
        LARGE, MEDIUM, SMALL;
    }
    /**
     * Constant order must match the card style values resource array; reading maps array index N
     * to constant N.
     */
    public enum CardStyle {
        DETAILED, SIMPLE, LARGE;
    }
    
    /**
     * Constant order must match the animation speed values resource array; reading maps array
     * index N to constant N.
     */
    public enum AnimationSpeed {
        FAST, MEDIUM, SLOW, NONE;
    }

    // Values
    private String[] cardSizeValues;
    /**
     * Returned by the preferences lookup when no card size has been stored yet.
     */
    private String cardSizeDefault;
    
    private String[] ruleSetValues;
    private String ruleSetDefault;
    
    private String[] cardStyleValues;
    private String cardStyleDefault;
    
    private String[] animationSpeedValues;
    private String animationSpeedDefault;

    /**
     * Only the resources of the context are read here; the context itself is not kept, so methods
     * that need it take it as a parameter.
     */
    public GamePreferences(Context context) {

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        cardSizeKey = context.getString(R.string.prefs_card_size_key);
        cardSizeValues = context.getResources().getStringArray(R.array.prefs_card_size_values);
        cardSizeDefault = context.getString(R.string.prefs_card_size_default);

        ruleSetKey = context.getString(R.string.prefs_rules_key);
        ruleSetValues = context.getResources().getStringArray(R.array.prefs_rules_values);
        ruleSetDefault = context.getString(R.string.prefs_rules_default);

        cardStyleKey = context.getString(R.string.prefs_card_style_key);
        cardStyleValues = context.getResources().getStringArray(R.array.prefs_card_style_values);
        cardStyleDefault = context.getString(R.string.prefs_card_style_default);

        autoSaveKey = context.getString(R.string.prefs_auto_save_key);
        hintsKey = context.getString(R.string.prefs_hints_key);
        soundKey = context.getString(R.string.prefs_sound_key);
        musicKey = context.getString(R.string.prefs_music_key);
        vibrateKey = context.getString(R.string.prefs_vibrate_key);
        animationKey = context.getString(R.string.prefs_animation_key);

        animationSpeedKey = context.getString(R.string.prefs_animation_speed_key);
        animationSpeedValues = context.getResources().getStringArray(R.array.prefs_animation_speed_values);
        animationSpeedDefault = context.getString(R.string.prefs_animation_speed_default);

        tipsKey = context.getString(R.string.prefs_tips_key);
        fullscreenKey = context.getString(R.string.prefs_fullscreen_key);
        cardBackKey = context.getString(R.string.prefs_card_back_key);
        backgroundKey = context.getString(R.string.prefs_background_key);
        autoFlipKey = context.getString(R.string.prefs_auto_flip_key);
        statsKey = context.getString(R.string.prefs_stats_key);
        timerKey = context.getString(R.string.prefs_timer_key);
        firstRunKey = context.getString(R.string.prefs_first_run_key);
        versionCodeKey = context.getString(R.string.prefs_version_code_key);
        backgroundIndexKey = context.getString(R.string.prefs_background_index_key);
        alwaysAutoPlayKey = context.getString(R.string.prefs_always_auto_play_key);
        confirmNewHandKey = context.getString(R.string.prefs_confirm_new_hand_key);
        promptQuitKey = context.getString(R.string.prefs_prompt_quit_key);
        stackLockKey = context.getString(R.string.prefs_stack_lock_key);
    }

    /**
     * Returns null when the file does not exist, when decoding gives no bitmap, or when opening
     * throws IOException, so callers can fall back to building the image. It is also used for the
     * card back cache.
     */
    private BitmapDrawable loadCachedBackground(Context context, String file) {

        // See if a scaled one is in the cache
        if (FileUtils.fileExists(context, file)) {
            FileInputStream in = null;
            try {

                in = context.openFileInput(file);
                Bitmap background_image = BitmapFactory.decodeStream(in);
                if (background_image != null) {
                    BitmapDrawable background = new BitmapDrawable(background_image);
                    return background;
                }
            } catch (IOException e) {
                Log.d("PatienceRevisited", e.getMessage());
            } finally {
                FileUtils.closeQuietly(in);
            }
        }
        return null;
    }

    /**
     * Moves the stored index by delta and wraps at both ends. With 5 images and the default index
     * -1, delta +1 gives 0 and delta -1 gives -2, which wraps to 4. Index 4 with delta +1 gives 5,
     * which wraps to 0. Only the index is saved; the chosen background name is returned to the
     * caller and not stored here.
     */
    private String cycleBackground(Context context, int delta) {

        String[] imageArray = context.getResources().getStringArray(R.array.prefs_background_values);
        int current = prefs.getInt(backgroundIndexKey, -1) + delta;

        if (current >= imageArray.length) {
            current = 0;
        }
        if (current < 0) {
            current = imageArray.length - 1;
        }

        Editor ed = prefs.edit();
        ed.putInt(backgroundIndexKey, current);
        ed.commit();
        return imageArray[current];
    }

    public boolean isFirstRun() {
        return prefs.getBoolean(firstRunKey, true);
    }

    /**
     * Help is shown when the running version code is greater than the stored one. For example,
     * stored 0 and running 12 gives true. The code is written here only when nothing was stored
     * before, and in that case help is suppressed while TableView.currentView has an auto play
     * dialog pending.
     */
    public boolean checkVersionUpdate(PatienceRevisited parent) {

        int saved = prefs.getInt(this.versionCodeKey, 0);
        final int current = parent.getVersionCode();
        boolean showHelp = (current > saved) ? true : false;

        if (saved == 0) {
            showHelp = !TableView.currentView.pendingAutoPlayDialog && showHelp;
            Editor ed = prefs.edit();
            ed.putInt(versionCodeKey, current);
            ed.commit();
        }

        return showHelp;
    }

    public boolean isAutoFlip() {
        return prefs.getBoolean(this.autoFlipKey, true);
    }

    public boolean isStatsEnabled() {
        return prefs.getBoolean(this.statsKey, true);
    }

    public void disableFirstRun() {
        Editor ed = prefs.edit();
        ed.putBoolean(firstRunKey, false);
        ed.commit();
    }

    /**
     * The context must be a PatienceRevisited instance, otherwise the cast throws
     * ClassCastException.
     */
    public void saveVersion(Context context) {
        final int ver = ((PatienceRevisited) context).getVersionCode();
        Editor ed = prefs.edit();
        ed.putInt(versionCodeKey, ver);
        ed.commit();
    }

    /**
     * Deleting both cache files makes the next getTableBackground call decode and crop the new
     * image.
     */
    public void setBackground(String image, Context context) {
        deleteCachedBackgrounds(context);

        Editor ed = prefs.edit();
        // Within one editor a later put on the same key replaces the earlier one, so only the
        // string is committed under backgroundKey.
        ed.putInt(backgroundKey, -1);
        ed.putString(backgroundKey, image);
        ed.commit();
    }

    public void setCardBack(String image, Context context) {
        // Removes the cached scaled image so getCardBackDrawable decodes the newly chosen one.
        deleteCachedCardBack(context);
        Editor ed = prefs.edit();
        ed.putString(cardBackKey, image);
        ed.commit();
    }

    public void setCardSize(CardSize size) {

        // The ordinal picks the stored string, e.g. MEDIUM has ordinal 1 and stores
        // cardSizeValues[1].
        String newSizeStr = this.cardSizeValues[size.ordinal()];
        Editor ed = prefs.edit();
        ed.putString(this.cardSizeKey, newSizeStr);
        ed.commit();
    }

    public void setAutoSaveEnabled(boolean value) {
        Editor ed = prefs.edit();
        ed.putBoolean(this.autoSaveKey, value);
        ed.commit();
    }

    public void setRuleSet(ShuffleKind ruleSet) {
        // ShuffleKind ordinal N stores ruleSetValues[N]; getRuleSet reverses this by position.
        int n = ruleSet.ordinal();
        String name = this.ruleSetValues[n];
        Editor ed = prefs.edit();
        ed.putString(this.ruleSetKey, name);
        ed.commit();
    }

    protected void deleteCachedBackgrounds(Context context) {

        for (String fileName : CACHE_FILE_NAMES) {
            context.deleteFile(fileName);
        }
    }

    protected void deleteCachedCardBack(Context context) {

        context.deleteFile(CARD_BACK_CACHE_NAME);
    }

    /**
     * Maps the chosen speed to a base duration and returns its multiplier: FAST to VERY_FAST,
     * MEDIUM to FAST, NONE to NONE, and SLOW through the default branch to NORMAL.
     */
    public float getAnimationDuration() {

        AnimationDuration baseDuration = null;

        AnimationSpeed speed = this.getAnimationSpeed();
        switch (speed) {
            case FAST:
                baseDuration = AnimationDuration.VERY_FAST;
                break;
            case MEDIUM:
                baseDuration = AnimationDuration.FAST;
                break;
            case NONE:
                baseDuration = AnimationDuration.NONE;
                break;
            default:
                baseDuration = AnimationDuration.NORMAL;

        }
        float mult = baseDuration.getMultiplier();
        return mult;
    }

    protected String getBackgroundCacheName(int w, int h) {

        String cacheName = null;
        // Square sizes count as landscape, e.g. 800 x 800 picks the landscape cache and 720 x 1280
        // picks portrait.
        if (w >= h) {
            cacheName = GamePreferences.CACHE_LANDSCAPE_NAME;
        } else {
            cacheName = GamePreferences.CACHE_PORTRAIT_NAME;
        }
        return cacheName;
    }

    /**
     * Tries the orientation cache first, then builds the background from the stored name at
     * exactly w by h and starts an asynchronous save to that cache. If anything fails, it returns
     * a gradient instead.
     */
    public Drawable getTableBackground(int w, int h, Context context) {

        final String cacheName = this.getBackgroundCacheName(w, h);
        BitmapDrawable background = this.loadCachedBackground(context, cacheName);
        if (background != null) {
            return background;
        }
        try {

            String filename = prefs.getString(backgroundKey, null);

            int localIndex = -1;
            // A missing name, or one ending in background_default, selects the bundled default
            // drawable without a name lookup.
            if (filename == null || filename.endsWith("background_default")) {
                localIndex = R.drawable.background_default;
            }

            Bitmap bg = null;
            if (localIndex < 0) {
                // getIdentifier returns 0 when no drawable has this name, so a stored URI string
                // falls through to the content resolver branch.
                localIndex = context.getResources().getIdentifier(filename, "drawable", context.getPackageName());
            }
            if (localIndex > 0) {
                bg = BitmapScaler.decodeResource(context.getResources(), localIndex, w, h);
                bg = BitmapScaler.centerCrop(bg, w, h, BitmapCache.RGB_CONFIG);
            } else {
                bg = BitmapScaler.decodeUri(context.getContentResolver(), Uri.parse(filename), w, h);
                bg = BitmapScaler.centerCrop(bg, w, h, BitmapCache.RGB_CONFIG);
            }
            // The save runs as a task, so the cache file may not exist yet on an immediate second
            // call, which then builds the bitmap again.
            SaveBitmapTask task = new SaveBitmapTask(context, cacheName, bg);
            task.execute();
            return new BitmapDrawable(bg);
        } catch (OutOfMemoryError err) {
            Log.d("Load table background", "Failed to retrieve table background, image is too large. Falling back to default.",
                    err);
        } catch (Throwable ex) {
            Log.d("Load table background", "Failed to retrieve table background. Falling back to default.", ex);
        }
        return this.createDefaultBackground(w, h);
    }

    public String getBackgroundName() {
        return prefs.getString(this.backgroundKey, null);
    }

    public AnimationSpeed getAnimationSpeed() {

        // The stored string is compared with each allowed value, and the matching index selects
        // the enum constant; if nothing matches, SLOW is kept.
        String animSpeedStr = prefs.getString(this.animationSpeedKey, this.animationSpeedDefault);

        AnimationSpeed speed = AnimationSpeed.SLOW;
        for (int n = 0; n < this.animationSpeedValues.length; n++) {
            if (animSpeedStr.equals(this.animationSpeedValues[n])) {
                speed = AnimationSpeed.values()[n];
                break;
            }
        }
        return speed;
    }

    public CardStyle getCardStyle() {
        String styleStr = prefs.getString(this.cardStyleKey, this.cardStyleDefault);

        // Falls back to SIMPLE when the stored string matches no allowed value.
        CardStyle style = CardStyle.SIMPLE;
        for (int n = 0; n < this.cardStyleValues.length; n++) {
            if (styleStr.equals(this.cardStyleValues[n])) {
                style = CardStyle.values()[n];
                break;
            }
        }

        return style;
    }

    /**
     * A stored name that resolves to a drawable resource is loaded directly. Any other non-null
     * name is treated as a content URI, served from the card back cache if present, or else
     * decoded, cropped and cached. Any exception yields the default card back.
     */
    public Drawable getCardBackDrawable(Context context) {

        int drawableId = 0;
        try {
            String resourceName = this.getCardBackName();

            if (resourceName != null) {

                drawableId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
                // getIdentifier gives 0 for names that are not drawables, which sends URIs into
                // this branch.
                if (drawableId <= 0) {
                    final String cacheName = GamePreferences.CARD_BACK_CACHE_NAME;
                    BitmapDrawable cardBack = this.loadCachedBackground(context, cacheName);
                    if (cardBack != null) {
                        return cardBack;
                    }

                    // Card back images are scaled to 156 x 236 pixels
                    Bitmap bg = BitmapScaler.decodeUri(context.getContentResolver(), Uri.parse(resourceName), 156,
                            236);
                    bg = BitmapScaler.centerCrop(bg, 156, 236,
                    		BitmapCache.HIGH_QUALITY_CONFIG);
                    SaveBitmapTask task = new SaveBitmapTask(context, cacheName, bg);
                    task.execute();
                    return new BitmapDrawable(bg);
                }
            }
            // Reached with 0 only when no card back name is stored, since a non-null name that
            // fails lookup has already returned or thrown.
            if (drawableId == 0) {
                drawableId = GamePreferences.DEFAULT_CARD_BACK_RES;
            }
            return context.getResources().getDrawable(drawableId);
        } catch (Exception ex) {
            return context.getResources().getDrawable(GamePreferences.DEFAULT_CARD_BACK_RES);
        }
    }

    public String getCardBackName() {
        return prefs.getString(this.cardBackKey, null);
    }

    public CardSize getCardSize() {

        String sizeStr = prefs.getString(cardSizeKey, cardSizeDefault);
        // Falls back to LARGE when the stored string matches no allowed value.
        CardSize size = CardSize.LARGE;
        for (int n = 0; n < cardSizeValues.length; n++) {
            if (sizeStr.equals(cardSizeValues[n])) {
                size = CardSize.values()[n];
                break;
            }
        }
        return size;
    }

    /**
     * Builds a radial gradient between two greens whose radius is the shorter side, e.g. 720 for
     * 720 x 1280, centered horizontally and a fifth of the way down.
     */
    protected Drawable createDefaultBackground(int w, int h) {

        int[] colours = new int[] { RenderElement.DARK_GREEN, RenderElement.DEEP_GREEN };
        GradientDrawable drawable = new GradientDrawable(Orientation.TOP_BOTTOM, colours);
        drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);

        final int r = Math.min(w, h);
        drawable.setGradientRadius(r);
        drawable.setGradientCenter(0.5f, 0.2f);
        drawable.setDither(true);

        return drawable;
    }

    public String nextBackground(Context context) {

        return this.cycleBackground(context, 1);
    }

    public String previousBackground(Context context) {

        return this.cycleBackground(context, -1);
    }

    public ShuffleKind getRuleSet() {
        String rulesStr = prefs.getString(this.ruleSetKey, this.ruleSetDefault);
        // Falls back to STANDARD when the stored string matches no allowed value.
        ShuffleKind rules = ShuffleKind.STANDARD;
        for (int n = 0; n < this.ruleSetValues.length; n++) {
            if (rulesStr.equals(this.ruleSetValues[n])) {
                rules = ShuffleKind.values()[n];
                break;
            }
        }
        return rules;
    }

    public String getBackgroundLabel(Context context) {
        // Passes the 1-based position and the image count as format arguments; before any cycling
        // the stored -1 gives position 0.
        int current = prefs.getInt(this.backgroundIndexKey, -1) + 1;
        String[] imageArray = context.getResources().getStringArray(R.array.prefs_background_values);
        String label = context.getString(R.string.cycle_prefs_background_label, current, imageArray.length);
        return label;
    }

    public boolean isHintsEnabled() {
        return prefs.getBoolean(this.hintsKey, false);
    }

    public boolean isSoundEnabled() {
        return prefs.getBoolean(this.soundKey, true);
    }

    public boolean isMusicEnabled() {
        return prefs.getBoolean(this.musicKey, false);
    }

    public boolean isVibrateEnabled() {
        return prefs.getBoolean(this.vibrateKey, false);
    }
    
    public boolean isFullscreen() {
        return prefs.getBoolean(this.fullscreenKey, false);
    }

    public boolean isAutoSaveEnabled() {
        return prefs.getBoolean(this.autoSaveKey, false);
    }

    public boolean isTipsEnabled() {
        return prefs.getBoolean(this.tipsKey, true);
    }

    public boolean isTimerEnabled() {
        return prefs.getBoolean(this.timerKey, true);
    }

    public boolean isAnimationEnabled() {
        return prefs.getBoolean(this.animationKey, true);
    }

    public boolean isAlwaysAutoPlay() {
        return prefs.getBoolean(this.alwaysAutoPlayKey, false);
    }

    public boolean shouldConfirmNewHand() {
        return prefs.getBoolean(this.confirmNewHandKey, true);
    }

    public boolean shouldPromptQuit() {
        return prefs.getBoolean(this.promptQuitKey, true);
    }

    public boolean isStackLockEnabled() {
        return prefs.getBoolean(this.stackLockKey, true);
    }

    public boolean isCardTracking() {
        // Uses a literal key rather than a resource string, unlike the other settings.
        return prefs.getBoolean("card_tracking", true);
    }

    public boolean isFastDeal() {
        // Uses a literal key rather than a resource string, and defaults to false.
        return prefs.getBoolean("fast_deal", false);
    }
}
