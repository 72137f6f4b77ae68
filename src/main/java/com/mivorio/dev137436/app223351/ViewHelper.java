package com.mivorio.dev137436.app223351;

import android.view.View;

/**
 * Finds the container with the given id inside a view.
 */
public final class ViewHelper {
    public static View findView(View view, int id) {
        return view.findViewById(id);
    }
}
