/*
 * Caches icons for an IconProvider and keeps the activity_000_icons TypedArray and the context
 * behind weak references, so the cache does not keep them reachable. The constructor builds a
 * Handler and a thread around an IconLoadTask bound to this cache, but it does not start that
 * thread.
 */
package com.mivorio.dev137436.app223351;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconCache {
    WeakReference contextRef;
    WeakReference iconArrayRef;
    final Handler handler;
    final IconLoadTask refreshTask;
    Thread refreshThread;
    private int iconArrayResId;
    final IconProvider provider;
    final ArrayList cachedIcons;

    IconCache(IconProvider provider, Context context) {
        super();
        // new Handler() needs a Looper on the constructing thread, so the cache must be built on a
        // looper thread such as the main thread.
        this.handler = new Handler();
        this.contextRef = null;
        this.iconArrayRef = null;
        this.iconArrayResId = 0;
        this.refreshTask = new IconLoadTask(this, ((byte)0));
        this.provider = provider;
        this.cachedIcons = new ArrayList();
        this.iconArrayResId = R.array.activity_000_icons;
        this.contextRef = new WeakReference(context);
        Resources resources = context.getResources();
        if(resources != null) {
            this.iconArrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
        }

        this.refreshThread = new Thread(this.refreshTask);
    }

    public final void recycleIcons() {
        if(this.iconArrayRef != null) {
            TypedArray array = (TypedArray)this.iconArrayRef.get();
            if(array != null) {
                array.recycle();
            }
        }
    }

    /**
     * Recycles the current array first. With null resources nothing replaces it, so iconArrayRef
     * still points at the array just recycled.
     */
    public final void reloadIcons(Resources resources) {
        this.recycleIcons();
        if(resources != null) {
            this.iconArrayRef = new WeakReference(resources.obtainTypedArray(this.iconArrayResId));
        }
    }
}
