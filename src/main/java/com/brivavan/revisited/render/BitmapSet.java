package com.brivavan.revisited.render;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import com.brivavan.revisited.exceptions.ReportException;
import com.brivavan.revisited.util.FileUtils;

/**
 * Holds a set of scaled bitmap drawables with shared metadata.
 */
public class BitmapSet {
    /** Nominal width of the bitmaps. */
    private int width = 0;
    /** Nominal height of the bitmaps. */
    private int height = 0;
    /** Base path for asset loading. */
    private String basePath = null;
    /** File names in the set. */
    private String[] fileNames = null;
    /** Cached bitmap drawables. */
    private BitmapDrawable[] drawables = null;
    /** Tracks whether bitmaps have been loaded. */
    private boolean loaded = false;

    /** Creates a bitmap set description. */
    public BitmapSet(String basePath, int width, int height, String[] fileNames) {
        this.basePath = basePath;
        this.width = width;
        this.height = height;
        this.fileNames = fileNames;
    }

    /** Selects the best fit set for the given size constraints. */
    public static BitmapSet selectBestFit(int maxWidth, int maxHeight, int minWidth, int minHeight, BitmapSet[] choices) {
        // With positive minimums and no acceptable set, the largest set is returned instead.
        int bestFit = selectBetweenMaxAndMinLimits(maxWidth, maxHeight, minWidth, minHeight, choices);
        if ((minWidth > 0) && (minHeight > 0)) {
            if (bestFit == -1) {
                return choices[choices.length - 1];
            }
        }
        return choices[Math.max(bestFit, 0)];
    }

    /** Returns the index of the largest set within the maximum that meets the minimum. */
    private static int selectBetweenMaxAndMinLimits(int maxWidth, int maxHeight, int minWidth, int minHeight, BitmapSet[] choices) {
        // choices must be sorted by ascending size. The first set meeting the minimum is kept even
        // if it exceeds the maximum; after that, the loop stops at the first set that is too
        // large. With the rank sets, a 42 by 42 limit stops at 48 and returns 40x40, and a 10 by
        // 10 limit returns the 12x12 set.
        int bestFit = -1;
        for (int i = 0, choicesLength = choices.length; i < choicesLength; i++) {
            BitmapSet bitmapSet = choices[i];
            if ((bitmapSet.getWidth() >= minWidth) && (bitmapSet.getHeight() >= minHeight)) {
                if (bestFit == -1) {
                    bestFit = i;
                }
                if ((bitmapSet.getWidth() > maxWidth) || (bitmapSet.getHeight() > maxHeight)) {
                    break;
                }
                bestFit = i;
            }
        }
        return bestFit;
    }

    /** Selects the largest set fitting the given width and height. */
    public static BitmapSet selectFitting(int width, int height, BitmapSet[] choices) {
        // Minimums of -1 make every set acceptable, so only the maximum limits the choice.
        return selectBestFit(width, height, -1, -1, choices);
    }

    /** Selects the largest set smaller than the given width and height. */
    public static BitmapSet selectSmallerThan(int width, int height, BitmapSet[] choices) {
        // Subtracting 1 makes the limit strict: 40 selects at most 39, giving 32x32 from the rank
        // sets.
        return selectFitting(width - 1, height - 1, choices);
    }

    /** Returns the largest bitmap set in the array. */
    public static BitmapSet getLargest(BitmapSet[] choices) {
        // Relies on ascending order; an empty array throws ArrayIndexOutOfBoundsException.
        return choices[choices.length - 1];
    }

    /** Returns the smallest bitmap set in the array. */
    public static BitmapSet getSmallest(BitmapSet[] choices) {
        return choices[0];
    }

    /**
     * Loads all bitmaps defined for this set.
     *
     * @param resources application resources
     * @throws ReportException when a bitmap cannot be loaded
     */
    private void loadBitmaps(Resources resources) throws ReportException {
        // Loading happens once, on first use. loaded is set only after every file opens, so an
        // IOException leaves it false and the next call tries again.
        try {
            if (!loaded) {
                drawables = new BitmapDrawable[fileNames.length];
                Log.d("PatienceRevisited", "Loading bitmap set in " + basePath);
                for (int i = 0; i < fileNames.length; i++) {
                    // The asset path is basePath plus the file name, e.g. "ranks/40x40/" followed
                    // by an entry of RANK_IMAGE_FILES.
                    InputStream is = resources.getAssets().open(basePath + "/" + fileNames[i]);
                    drawables[i] = new BitmapDrawable(is);
                    FileUtils.closeQuietly(is);
                }
                loaded = true;
            }
        } catch (IOException e) {
            throw new ReportException("Cannot load bitmap resource.", e);
        }
    }

    /**
     * Returns the drawable at the supplied index within the set.
     *
     * @param index     index within the set
     * @param resources application resources
     * @return drawable at the index
     */
    public BitmapDrawable getBitmapDrawable(int index, Resources resources) {
        if (!loaded) {
            loadBitmaps(resources);
        }
        // index must be below fileNames.length. The glow sets hold one file, so only index 0 is
        // valid for them.
        return drawables[index];
    }

    /** Returns the nominal height. */
    public int getHeight() {
        return height;
    }

    /** Returns the nominal width. */
    public int getWidth() {
        return width;
    }
}
