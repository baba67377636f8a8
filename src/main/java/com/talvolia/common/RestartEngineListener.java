package com.talvolia.common;

import app.bootstrap.EngineFailureTask;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

/**
 * Second step of a mode change: once the old engine is destroyed, posts initialization to the main
 * handler; a failed destroy ends the start with its failure.
 */
public class RestartEngineListener implements CompletionListener {
    public final EngineStarter starter;

    public RestartEngineListener(EngineStarter starter) {
        this.starter = starter;
    }

    @Override
    public void OnFail(int reason, String error) {
        this.starter.application.handler.post(new EngineFailureTask(this.starter.application, reason, error, this.starter.listener));
    }

    @Override
    public void OnSuccess() {
        Diag.d("BWApplication", "Engine Destroy OK");
        this.starter.application.handler.post(new RestartEngineRunnable(this));
    }
}
