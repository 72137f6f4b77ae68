package com.mivorio.dev137436.app223351;

import android.content.Context;

/**
 * Tells whether a screen of the given kind shows an up arrow to the dashboard.
 */
public class ActionBarHelper2 {
    public boolean isEnabledFor(Context context, String kind) {
        return getLabel(context, kind) != null;
    }

    /**
     * The screen that "up" leads to from a screen of the given kind, or null for none.
     */
    public String getLabel(Context context, String kind) {
        return "list".equals(kind) ? Dashboard_000.class.getName() : null;
    }

    public String getIcon(Context context, String kind) {
        return getLabel(context, kind);
    }

    public String getStyle(Context context, String kind) {
        return getLabel(context, kind);
    }

    public String getHeader(Context context, String kind) {
        return getLabel(context, kind);
    }

    public String getOption(Context context, String kind) {
        return getLabel(context, kind);
    }

    public String create(Context context, String kind) {
        return getLabel(context, kind);
    }

    public String getDisplayMode(Context context, String kind) {
        return getLabel(context, kind);
    }

    // Radio100119's name for getLabel
    public String getActionBarTheme(Context context, String kind) {
        return getLabel(context, kind);
    }
}
