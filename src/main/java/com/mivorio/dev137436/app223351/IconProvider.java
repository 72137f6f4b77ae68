/*
 * Stores, looks up and tests for drawables by integer icon index.
 */
package com.mivorio.dev137436.app223351;

import android.graphics.drawable.Drawable;

public interface IconProvider {
    Drawable getIcon(int index);

    void setIcon(int index, Drawable drawable);

    boolean hasIcon(int index);
}
