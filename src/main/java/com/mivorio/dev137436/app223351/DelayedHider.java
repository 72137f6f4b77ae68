package com.mivorio.dev137436.app223351;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a runnable on the UI thread after a delay, and again after each further delay, until
 * cancelled: the time label of a paused track disappears, or blinks.
 */
public class DelayedHider {
    private static final long DELAY_MILLISECONDS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;

    public DelayedHider(final Runnable runnable) {
        super();
        this.tick = new Runnable() {
            @Override
            public void run() {
                runnable.run();
                handler.postDelayed(this, DELAY_MILLISECONDS);
            }
        };
    }

    public void start() {
        this.handler.removeCallbacks(this.tick);
        this.handler.postDelayed(this.tick, DELAY_MILLISECONDS);
    }

    public void cancel() {
        this.handler.removeCallbacks(this.tick);
    }

    public void stop() {
        cancel();
    }

    // Radio32163's names: show stops the runs, hide starts them
    public void show() {
        cancel();
    }

    public void hide() {
        start();
    }
}
