package com.mivorio.dev137436.app223351;

import android.content.pm.ResolveInfo;

/**
 * An activity that can take a shared intent, with its weight from AppRanker; heavier sorts first.
 */
final class AppScore implements Comparable {
    final ResolveInfo resolveInfo;
    float weight;

    AppScore(ResolveInfo resolveInfo) {
        super();
        this.resolveInfo = resolveInfo;
    }

    @Override
    public final int compareTo(Object other) {
        return Float.floatToIntBits(((AppScore) other).weight) - Float.floatToIntBits(this.weight);
    }
}
