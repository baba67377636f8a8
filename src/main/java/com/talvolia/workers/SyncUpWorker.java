/*
 * WorkManager job that asks the LogoutManager from ServiceFactory to run its sync-up, and
 * completes when the logout listener reports back.
 */
package com.talvolia.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.mivaren.context.Diag;

import app.service.LogoutManager;
import app.service.ServiceFactory;

/**
 * Runs LogoutManager.runSyncUp as background work. Success and failure both report Success, so
 * WorkManager never retries the logout.
 */
public class SyncUpWorker extends ListenableWorker {


    @Override
    public void onStopped() {
        // Stopping only logs. runSyncUp is not cancelled and may still complete the future later.
        Diag.i(TAG, "onStopped");
        super.onStopped();

    }

    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        Diag.i(TAG, "startWork");
        // The future is returned right away and completed from the listener. The error message is
        // dropped, and both callbacks log the same "done".
        final androidx.work.impl.utils.futures.SettableFuture<ListenableWorker.Result> future = androidx.work.impl.utils.futures.SettableFuture.create();
        Context context = getApplicationContext();
        ServiceFactory serviceFactory = ServiceFactory.getInstance(context);
        LogoutManager logoutManager = (LogoutManager) serviceFactory.getService(19);
        logoutManager.runSyncUp(new LogoutManager.LogoutListener(){

            @Override
            public void onSuccess()
            {
                Diag.i(TAG, "done");
                future.set(new ListenableWorker.Result.Success());
            }

            @Override
            public void onError(String errorMessage)
            {
                Diag.i(TAG, "done");
                future.set(new ListenableWorker.Result.Success());
            }
        });



        return future;
    }

    /** Tag for logging. */
    private static final String TAG = "SyncUpWorker";

    public SyncUpWorker(Context context, WorkerParameters workerParams) {
        // The constructor only forwards to ListenableWorker, matching the context-and-parameters
        // signature WorkManager uses to create workers.
        super(context, workerParams);
    }
}
