package com.mivorio.dev137436.app223351;

import android.content.Context;

/**
 * Tells whether a screen of the given kind shows an up arrow to the dashboard.
 */
public class ActionBarHelper2 {
    public boolean isEnabledFor(Context context, String kind) {
        return "list".equals(kind);
    }
}
