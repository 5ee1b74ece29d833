/*
 * Converts between pixels and dp using the screen density, rounding to the nearest whole number.
 */
package com.socdm.d.adgeneration.utils;

import android.content.res.Resources;

public class DisplayUtils {

    /**
     * Pixels to density-independent pixels.
     */
    public static int getDip(Resources resources, int px) {
        // Adding 0.5 before the cast rounds: 50 px at density 3 is 16.67, plus 0.5 gives 17.
        return (int) (px / resources.getDisplayMetrics().density + 0.5f);
    }

    /**
     * Density-independent pixels to pixels.
     */
    public static int getPixels(Resources resources, int dp) {
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }
}
