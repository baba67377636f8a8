/*
 * Schedules and runs a one-time WorkManager job that restarts the engine at the next duty change.
 * updateRestartSchedule reads the next change from FleetService and calls scheduleRestart or
 * cancelRestart. These enqueue or cancel unique work and store the target time in preferences, and
 * later calls compare against that stored time so they don't schedule the same moment twice. When
 * the job fires, startWork restarts the engine and finishes once the engine reports back.
 */
package com.talvolia.workers;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.talvolia.common.BWApplication;
import com.google.common.util.concurrent.ListenableFuture;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

import app.common.Account;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import prefs.PreferenceStore;

import app.service.AccountManager;
import app.service.FleetService;
import app.service.ServiceFactory;

public class MonitorModeWorker2 extends ListenableWorker {

    @Override
    public void onStopped() {
        Diag.i(TAG, "onStopped");
        super.onStopped();

    }

    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        Diag.i(TAG, "startWork");
        // The future is completed from the engine callback, and both outcomes set Success, so
        // WorkManager never retries a failed restart.
        final androidx.work.impl.utils.futures.SettableFuture<ListenableWorker.Result> future = androidx.work.impl.utils.futures.SettableFuture.create();
        BWApplication app = (BWApplication) getApplicationContext();

        app.restartEngine(true, false, new CompletionListener() {
            @Override
            public void OnFail(int error_code, String error_text) {
                future.set(new ListenableWorker.Result.Success());
            }
            @Override
            public void OnSuccess() {
                future.set(new ListenableWorker.Result.Success());
            }
        });

        return future;
    }

// Keys

    private static final String TAG = "MonitorModeWorker2";
    /**
     * Preference key for the scheduled restart time in epoch milliseconds. A missing value reads
     * as -1, and cancelRestart writes 0.
     */
    private static final String KEY_EXPIRATION_TIMESTAMP = "com.tourmalinelabs.MonitorModeWorker2.ExpirationTimestamp";
    /**
     * A single unique work name means at most one restart is pending at a time.
     */
    private static final String UNIQUE_WORK_NAME = "com.tourmalinelabs.MonitorModeWorker2";

// Public API


    public interface MonitorModeListener {

    }

    public MonitorModeWorker2(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static boolean isRestartExpired(Context context) {
        boolean expired = false;
        long nowTimestamp = Calendar.getInstance().getTimeInMillis();
        long expirationTimestamp = getExpirationTimestamp(context);
        // -1, never scheduled, is never expired. But 0, written by cancelRestart, is below any
        // current time, so a cancelled restart counts as expired.
        if (expirationTimestamp >= 0 && expirationTimestamp < nowTimestamp) {
            expired = true;
        }

        return expired;
    }

    public static void cancelRestart(Context context) {
        Diag.d(TAG, "cancelRestart: " + new Date(getExpirationTimestamp(context)).toString());
        // The stored time is reset before the work is cancelled, and the log line above reports
        // the old value.
        setExpirationTimestamp(context, 0);

        WorkManagerImpl.getInstance(context).cancelUniqueWork(UNIQUE_WORK_NAME);
    }

    public static void updateRestartSchedule(Context context) {
        Account account = Account.getInstance(context);
        if (!account.isLoggedIn()) {
            return;
        }

        ServiceFactory serviceFactory= ServiceFactory.getInstance(context);
        AccountManager authService = (AccountManager) serviceFactory.getService(23);
        // When off-duty tracking applies, a restart already set for exactly the next duty change
        // is cancelled and nothing new is scheduled.
        if (authService.canTrackOffDuty()) {
            FleetService fleetService = (FleetService) serviceFactory.getService(2);
            fleetService.updateOnDutyState();
            long dutySwitchTime = fleetService.nextDutyChange;
            if (dutySwitchTime > 0 && dutySwitchTime == getExpirationTimestamp(context)) {
                cancelRestart(context);
            }
        } else if (account.shouldMonitor()) {
            FleetService fleetService = (FleetService) serviceFactory.getService(2);
            fleetService.updateOnDutyState();
            long dutySwitchTime = fleetService.nextDutyChange;
            Diag.d(TAG, "dutySwitchTime: " + new Date(dutySwitchTime).toString());

            if (dutySwitchTime > 0) {
                // Comparing with the stored time avoids re-enqueueing the same moment. A next
                // change of zero or less cancels any pending restart instead.
                if (dutySwitchTime != getExpirationTimestamp(context)) {
                    scheduleRestart(context, dutySwitchTime);
                }
                else {
                    Diag.d(TAG, "scheduleRestart already set: " + new Date(dutySwitchTime).toString());
                }
            }
            else {
                cancelRestart(context);
            }
        }
    }

    public static long getExpirationTimestamp(Context context) {
        PreferenceStore preferenceStore = (PreferenceStore) PreferenceStore.getInstance(context);
        long timestamp = preferenceStore.prefs.getLong(KEY_EXPIRATION_TIMESTAMP, -1);
        return timestamp;
    }

    public static void setExpirationTimestamp(Context context, long timestamp) {
        PreferenceStore preferenceStore = (PreferenceStore) PreferenceStore.getInstance(context);
        preferenceStore.prefs.edit().putLong(KEY_EXPIRATION_TIMESTAMP, timestamp).apply();
    }

    public static void scheduleRestart(Context context, long timestamp) {
        Diag.d(TAG, "scheduleRestart: " + new Date(timestamp).toString());
        long nowTimestamp = Calendar.getInstance().getTimeInMillis();
        // The delay runs five seconds past the target. For a target ten minutes ahead it is 600000
        // + 5000 = 605000 ms.
        long durationMillis = timestamp - nowTimestamp + 5000; // + 5 seconds

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MonitorModeWorker2.class)
                .setConstraints(new Constraints.Builder().build())
                .setInitialDelay(durationMillis, TimeUnit.MILLISECONDS)
                .build();

        // REPLACE drops any pending restart, and the timestamp is stored only after enqueueing.
        WorkManagerImpl.getInstance(context).enqueueUniqueWork(UNIQUE_WORK_NAME, ExistingWorkPolicy.REPLACE, request);
        setExpirationTimestamp(context, timestamp);
    }
}
