package com.mivorio.dev137436.app223351;

import android.graphics.drawable.Drawable;

/**
 * Receives a drawable once it has been loaded.
 */
public interface DrawableCallback {
    void onDrawableLoaded(Drawable drawable);
}
