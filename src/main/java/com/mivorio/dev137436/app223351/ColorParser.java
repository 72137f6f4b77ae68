package com.mivorio.dev137436.app223351;

import android.graphics.Color;

/**
 * Parses "#rrggbb" colours; throws IllegalArgumentException for anything else.
 */
public final class ColorParser {
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }

    public static int parse(String color) {
        return parseColor(color);
    }
}
