package com.mivorio.dev137436.app223351;

import android.content.Context;

/**
 * A screen whose rows name the classes it opens.
 */
public interface ActivityClassList {
    String[] getClassNamesArray(Context context);
}
