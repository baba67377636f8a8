package com.talvolia.common;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

/**
 * Second step of a mode change: once the old engine is destroyed, posts initialization to the main
 * handler.
 */
public class RestartEngineListener implements CompletionListener {
    public final EngineStarter starter;

    public RestartEngineListener(EngineStarter starter) {
        this.starter = starter;
    }

    @Override
    public void OnFail(int reason, String error) {
    }

    @Override
    public void OnSuccess() {
        Diag.d("BWApplication", "Engine Destroy OK");
        this.starter.application.handler.post(new RestartEngineRunnable(this));
    }
}
