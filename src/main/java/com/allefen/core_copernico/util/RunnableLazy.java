package com.allefen.core_copernico.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Coalesces calls: the first run opens a window of delayMs, at whose end runLazy runs once, on
 * the main thread, with the arguments of the latest run.
 */
public abstract class RunnableLazy<T> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long delayMs;
    /**
     * Only the latest arguments are kept. Earlier ones within a window are dropped.
     */
    private T[] latest;
    private boolean pending;

    public RunnableLazy(long delayMs) {
        this.delayMs = delayMs;
    }

    public abstract void runLazy(T... objects);

    @SafeVarargs
    public final synchronized void run(T... objects) {
        latest = objects;
        // Later calls within a window only replace the arguments and do not restart the timer.
        if (!pending) {
            pending = true;
            handler.postDelayed(this::fire, delayMs);
        }
    }

    private void fire() {
        T[] objects;
        synchronized (this) {
            // Cleared before runLazy, so a run made from inside runLazy opens a new window.
            pending = false;
            objects = latest;
        }
        runLazy(objects);
    }
}
