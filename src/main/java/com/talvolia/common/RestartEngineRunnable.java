/*
 * Calls initEngine with the starter's application, mode, monitorDrives flag and listener once the
 * old engine is destroyed, completing a mode change.
 */
package com.talvolia.common;

public class RestartEngineRunnable implements Runnable {
    public final RestartEngineListener listener;

    public RestartEngineRunnable(RestartEngineListener listener) {
        this.listener = listener;
    }

    public void run() {
        EngineStarter starter = this.listener.starter;
        BWApplication.initEngine(starter.application, starter.mode, starter.monitorDrives, starter.listener);
    }
}
