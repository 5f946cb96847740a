/*
 * Decides whether a tablet-sized window is wide enough for a split pane layout, using either a
 * pixel width and density or the configuration's own dp width.
 */
package net.telrario.officereader.ui;

import android.content.res.Configuration;

public final class AdaptivePaneLayout
{
    /** Minimum window width in dp for the split layout. */
    public static final int MIN_SPLIT_WIDTH_DP = 840;

    public static boolean canSplit(Configuration cfg, int windowWidthPx, float densityDensity)
    {
        // At density 1.5 the threshold is ceil(840 × 1.5) = 1260 px, so 1259 px fails.
        return isTabletWindow(cfg)
            && windowWidthPx > 0
            && Float.isFinite(densityDensity) && densityDensity > 0f
            && windowWidthPx >= Math.ceil(MIN_SPLIT_WIDTH_DP * (double) densityDensity);
    }

    /**
     * Uses the smallest screen width, so a window counts as a tablet from 600dp on.
     */
    public static boolean isTabletWindow(Configuration cfg)
    {
        return cfg != null && cfg.smallestScreenWidthDp >= 600;
    }

    public static boolean canSplit(Configuration cfg)
    {
        return isTabletWindow(cfg)
            && cfg.screenWidthDp >= MIN_SPLIT_WIDTH_DP;
    }
}
