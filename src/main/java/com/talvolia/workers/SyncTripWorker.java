/*
 * WorkManager job that runs a TripCleanupTask for the trip service on BackgroundExecutor and
 * finishes when the task's callback fires. Both onSuccess and onFail set Success, so WorkManager
 * never retries the job, and the failure message is not logged.
 */
package com.talvolia.workers;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.mivaren.context.Diag;

import app.common.BackgroundExecutor;

import app.service.ServiceFactory;
import app.service.TripCleanupTask;
import app.service.TripService;

public class SyncTripWorker extends ListenableWorker {


    @Override
    public void onStopped() {
        // Stopping only logs and leaves the cleanup task running, so the future may still be set
        // afterward.
        Diag.i(TAG, "onStopped");
        super.onStopped();

    }

    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        Diag.i(TAG, "startWork");
        // startWork returns this future at once, and the work stays running until one of the
        // callbacks completes it.
        final androidx.work.impl.utils.futures.SettableFuture<ListenableWorker.Result> future = androidx.work.impl.utils.futures.SettableFuture.create();
        Context context = getApplicationContext();

        ServiceFactory serviceFactory = ServiceFactory.getInstance(context);
        TripService tripService =
                (TripService) serviceFactory.getService(16);

        final TripService.TagCallback callback = new TripService.TagCallback()
        {
            @Override
            public void onSuccess()
            {
                Diag.i(TAG, "done");
                future.set(new ListenableWorker.Result.Success());
            }

            @Override
            public void onFail(String message)
            {
                Diag.i(TAG, "done");
                future.set(new ListenableWorker.Result.Success());
            }
        };
        BackgroundExecutor.execute(new TripCleanupTask(tripService, callback));

        return future;
    }

    /** Tag for logging. */
    private static final String TAG = "SyncTripWorker";

    public SyncTripWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

}
