/*
 * Carries out one engine start on the main handler, guarded by the application's engineStarting
 * flag. A start already in progress is refused with code -1078, and an engine that is not
 * initialized is initialized directly. An engine already running in the stored mode just
 * completes; one in another mode is destroyed first so that RestartEngineListener and
 * RestartEngineRunnable can initialize it again.
 */
package com.talvolia.common;

import android.content.Context;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.Engine;

import app.common.MonitoringModeManager;

public class EngineStarter implements Runnable {
    public final BWApplication application;
    public final CompletionListener listener;
    public final MonitoringModeManager.MonitoringMode mode;
    public final boolean monitorDrives;

    public EngineStarter(BWApplication application, CompletionListener listener, MonitoringModeManager.MonitoringMode mode, boolean monitorDrives) {
        this.application = application;
        this.listener = listener;
        this.mode = mode;
        this.monitorDrives = monitorDrives;
    }

    public void run() {
        if (this.application.engineStarting) {
            Diag.i("BWApplication", "Already Starting, do not restart");
            if (this.listener != null) {
                this.listener.OnFail(-1078, "Already Starting, do not restart");
            }

        } else {
            // Set before any branch runs; StartCompleteRunnable clears it on the already-running
            // path.
            this.application.engineStarting = true;
            Context context = this.application.getApplicationContext();
            if (Engine.IsInitialized()) {
                // Compares against the stored mode: when the requested mode equals it, the running
                // engine is kept as it is.
                if (this.mode == MonitoringModeManager.getMonitoringMode(context)) {
                    Diag.w("BWApplication", "Engine is already running");
                    this.application.handler.post(new StartCompleteRunnable(this));
                } else {
                    Diag.d("BWApplication", "Engine restart: (monitoring mode " + MonitoringModeManager.getMonitoringModeName(context) + ")");
                    Engine.Destroy(context, new RestartEngineListener(this));
                }

            } else {
                BWApplication.initEngine(this.application, this.mode, this.monitorDrives, this.listener);
            }
        }
    }
}
