/*
 * Ends a start that found the engine already running in the requested mode: it clears
 * engineStarting, then reports success to the listener if one was given.
 */
package com.talvolia.common;

public class StartCompleteRunnable implements Runnable {
    public final EngineStarter starter;

    public StartCompleteRunnable(EngineStarter starter) {
        this.starter = starter;
    }

    public void run() {
        this.starter.application.engineStarting = false;
        if (this.starter.listener != null) {
            this.starter.listener.OnSuccess();
        }

    }
}
