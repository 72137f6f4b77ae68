/*
 * Runs while holding the IconCache's monitor, so its icon writes cannot interleave with other code
 * that locks the same cache; the redraw is posted only after that lock is released.
 */
package com.mivorio.dev137436.app223351;

import android.content.res.TypedArray;
import android.widget.BaseAdapter;

/**
 * Loads each icon of the cache's TypedArray that its provider lacks, then has the rows redrawn on
 * the cache's handler.
 */
final class IconLoadTask implements Runnable {
    private final IconCache cache;

    IconLoadTask(IconCache cache, byte marker) {
        super();
        this.cache = cache;
    }

    @Override
    public final void run() {
        synchronized (this.cache) {
            // A null iconArrayRef, or a null result from its get, ends the run with no icons set
            // and no redraw.
            TypedArray array = this.cache.iconArrayRef == null ? null : (TypedArray) this.cache.iconArrayRef.get();
            if (array == null) {
                return;
            }
            for (int index = 0; index < array.length(); ++index) {
                // Icons the provider already has are kept, so a repeated run only fills gaps.
                if (!this.cache.provider.hasIcon(index)) {
                    this.cache.provider.setIcon(index, array.getDrawable(index));
                }
            }
        }
        if (this.cache.provider instanceof BaseAdapter) {
            final BaseAdapter adapter = (BaseAdapter) this.cache.provider;
            // The adapter is notified through the cache's handler, so the redraw runs on that
            // handler's thread rather than this one.
            this.cache.handler.post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
