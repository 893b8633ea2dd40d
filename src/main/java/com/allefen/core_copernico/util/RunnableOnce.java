package com.allefen.core_copernico.util;

/**
 * Runs runOnce the first time it is run, until reset.
 */
public abstract class RunnableOnce implements Runnable {

    private boolean done;

    public abstract void runOnce();

    @Override
    public void run() {
        // The flag is set first, so a runOnce that throws still counts as done.
        if (!done) {
            done = true;
            runOnce();
        }
    }

    public void reset() {
        done = false;
    }
}
