/*
 * Receives the result of starting the engine and drives the startup that follows. A failure is
 * posted to the application's handler as an EngineFailureTask. On success it applies the
 * monitoring mode and toggles drive monitoring. It then fetches client configs, refreshes all
 * fleet data, and restarts the engine on the handler. Errors in the config fetch or the fleet
 * refresh still finish through postCompletion, so only a failed restart reports failure to the
 * caller's listener.
 */
package com.talvolia.common;

import android.content.Context;

import app.bootstrap.EngineFailureTask;

import app.common.MonitoringModeManager;

import app.service.AccountManager;
import app.service.FleetService;
import app.service.ServiceFactory;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.Engine;

/**
 * Callback for the result of Engine start.
 */
public class EngineStartCompletionListener implements CompletionListener {
    /**
     * Supplies the handler and the engine restart used by every later step of the chain.
     */
    public final BWApplication application;
    public final MonitoringModeManager.MonitoringMode engineMode;
    public final Context context;
    public final ServiceFactory serviceLocator;
    public final boolean monitorDrives;
    public final CompletionListener listener;

    public EngineStartCompletionListener(final BWApplication application, final MonitoringModeManager.MonitoringMode engineMode, final Context context, final ServiceFactory serviceLocator, final boolean monitorDrives, final CompletionListener listener) {
        this.application = application;
        this.engineMode = engineMode;
        this.context = context;
        this.serviceLocator = serviceLocator;
        this.monitorDrives = monitorDrives;
        this.listener = listener;
    }

    @Override
    public void OnFail(int i, String s) {
        // Post this as a runnable.
        application.handler.post(new EngineFailureTask(application, i, s, listener));
    }

    @Override
    public void OnSuccess() {

        // Setup the engine to be appropriate for monitoring mode
        MonitoringModeManager.setMonitoringMode(engineMode);
        Diag.d("BWApplication",
                "Engine started in monitoring mode: "
                        +MonitoringModeManager.getMonitoringModeName(context));
        // Both muted modes turn drive monitoring off; every other mode turns it on.
        switch (engineMode) {
            case MUTED:
            case MUTED_FORCED:
                Engine.MonitorDrives(false);
                break;
            default:
                Engine.MonitorDrives(true);
                break;
        }

        // Get client configs and fetch the account's organizations before restarting the engine to monitor.
        ((AccountManager) serviceLocator.getService(23)).fetchClientConfigs(new AccountManager.ConfigFetchListener() {
            // Reached when the config fetch fails, in which case the fleet refresh and the engine
            // restart are both skipped.
            @Override
            public void onError(String message) {
                // On error, still complete successfully.
                BWApplication.postCompletion(application, listener);
            }

            @Override
            public void onSuccess() {
                // Runs only after configs are fetched, so the fleet refresh never starts without
                // them.
                final FleetService orgService = (FleetService) serviceLocator.getService(2);
                orgService.refreshAll(new CompletionListener() {
                    @Override
                    public void OnFail(int i, final String s) {
                        // A failed fleet refresh skips the restart and completes through the
                        // success path.
                        BWApplication.postCompletion(application, listener);
                    }

                    @Override
                    public void OnSuccess() {
                        application.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // engineStarting is cleared on the handler before restartEngine is
                                // called, and the restart uses monitorDrives rather than the
                                // mode-based setting above.
                                application.engineStarting = false;
                                application.restartEngine(true, monitorDrives, new CompletionListener() {
                                    @Override
                                    public void OnFail(int i, final String s) {
                                        // Only a restart failure reaches the listener as a
                                        // failure, again posted to the handler.
                                        application.handler.post(new EngineFailureTask(application, i, s, listener));
                                    }

                                    @Override
                                    public void OnSuccess() {
                                        BWApplication.postCompletion(application, listener);
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });


    }
}
