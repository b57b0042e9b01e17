/*
 * Picks black or white to draw on top of a given colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** White on a dark colour, black on a light one, by the colour's perceived lightness. */
    public static int getContrastColor(int color) {
        // Integer weights keep the result between 0 and 255. Red (255,0,0) gives 299*255/1000 =
        // 76, below 128, so white; yellow (255,255,0) gives 225, so black.
        int lightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return lightness < 128 ? Color.WHITE : Color.BLACK;
    }
}
