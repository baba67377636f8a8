/*
 * Runs a fixed sequence of startup steps. It replaces the activity, location and telematics alarm
 * listeners stored on the application and enqueues two periodic sync workers. It then tags crash
 * reports with the consumer id, runs the rooted check, requests the push token and starts the chat
 * service. Finally it updates the monitor-mode schedule, registers the schedule-update receiver,
 * clears engineStarting and notifies the optional listener. The listener fields on BWApplication
 * are shared state that each run overwrites.
 */
package app.bootstrap;

import android.content.IntentFilter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.common.Account;
import app.service.ChatService;
import app.service.ServiceFactory;

import com.talvolia.common.BWApplication;
import com.talvolia.workers.MonitorModeWorker2;
import com.talvolia.workers.SyncTripWorker;
import com.talvolia.workers.SyncUpWorker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mivaren.context.ActivityListener;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.LocationListener;
import com.mivaren.context.LocationManager;
import com.mivaren.context.TelematicsAlarmListener;

import java.util.concurrent.TimeUnit;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

/**
 * Registers the engine listeners, schedules the sync workers and starts the
 * services once the engine has started.
 */
public class StartupTask implements Runnable {
    private final BWApplication app;
    private final CompletionListener listener;

    /**
     * @param app Parent BWApplication.
     * @param listener Optional completion callback.
     */
    public StartupTask(BWApplication app, CompletionListener listener) {
        this.app = app;
        this.listener = listener;
    }

    @Override
    public void run() {
        // activity listener
        Diag.i("BWApplication", "startActivityListener");
        // A listener left from an earlier run is unregistered before a new one is created.
        // Repeated runs therefore keep a single activity listener registered instead of adding
        // more. The location and telematics blocks below follow the same pattern.
        ActivityListener activityListener = this.app.activityListener;
        if (activityListener != null) {
            ActivityManager.UnregisterDriveListener(activityListener);
            this.app.activityListener = null;
        }
        this.app.activityListener = new AppActivityListener(this.app);
        ActivityManager.RegisterDriveListener(this.app.activityListener);

        // location listener
        Diag.d("BWApplication", "startLocationListener");
        LocationListener locationListener = this.app.locationListener;
        if (locationListener != null) {
            LocationManager.UnregisterLocationListener(locationListener);
            this.app.locationListener = null;
        }
        this.app.locationListener = new AppLocationListener(this.app);
        LocationManager.RegisterLocationListener(this.app.locationListener);

        // telematics alarm listener
        Diag.d("BWApplication", "startTelematicsAlarmListener");
        TelematicsAlarmListener telematicsAlarmListener = this.app.telematicsAlarmListener;
        if (telematicsAlarmListener != null) {
            // Telematics alarm listeners are registered and unregistered through ActivityManager,
            // not through a separate manager.
            ActivityManager.UnregisterTelematicsAlarmListener(telematicsAlarmListener);
            this.app.telematicsAlarmListener = null;
        }
        this.app.telematicsAlarmListener = new AppTelematicsListener(this.app);
        ActivityManager.RegisterTelematicsAlarmListener(this.app.telematicsAlarmListener);

        // periodic sync workers
        Diag.d("BWApplication", "startSyncWorkers");
        TimeUnit unit = TimeUnit.HOURS;
        // Both workers repeat every 2 hours and run only while the battery is not low. The sync-up
        // worker also needs a connected network.
        WorkRequest.Builder<PeriodicWorkRequest.Builder, PeriodicWorkRequest> syncUpBuilder = new PeriodicWorkRequest.Builder(SyncUpWorker.class, 2L, unit);
        Constraints.Builder syncUpConstraints = new Constraints.Builder();
        syncUpConstraints.setRequiresBatteryNotLow(true);
        syncUpConstraints.setRequiredNetworkType(NetworkType.CONNECTED);
        PeriodicWorkRequest syncUpRequest = syncUpBuilder.setConstraints(syncUpConstraints.build()).build();
        WorkRequest.Builder<PeriodicWorkRequest.Builder, PeriodicWorkRequest> syncTripBuilder = new PeriodicWorkRequest.Builder(SyncTripWorker.class, 2L, unit);
        Constraints.Builder syncTripConstraints = new Constraints.Builder();
        syncTripConstraints.setRequiresBatteryNotLow(true);
        PeriodicWorkRequest syncTripRequest = syncTripBuilder.setConstraints(syncTripConstraints.build()).build();
        WorkManager workManager = WorkManager.getInstance(this.app);
        // With REPLACE, each run swaps any work already queued under the same unique name for the
        // new request, so repeated starts do not stack duplicate periodic jobs.
        ExistingPeriodicWorkPolicy policy = ExistingPeriodicWorkPolicy.REPLACE;
        workManager.enqueueUniquePeriodicWork("com.mivaren.worker.syncup", policy, syncUpRequest);
        workManager.enqueueUniquePeriodicWork("com.mivaren.worker.synctrip", policy, syncTripRequest);

        // The consumer id is cast to int before it becomes a string, so a value outside the int
        // range appears truncated in the crash reports.
        FirebaseCrashlytics.getInstance().setUserId(String.valueOf((int) Account.getInstance(this.app).getConsumerId()));
        this.app.checkRooted(false);

        // pass the Firebase push token to the engine
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new PushTokenCallback(this.app));

        // setup chat service
        final BWApplication app = this.app;
        final ChatService chatService = (ChatService) ServiceFactory.getInstance(app.getApplicationContext()).getService(26);
        // The start result is passed on to BWApplication.disableIfBackground, together with the
        // app and the chat service.
        chatService.start(app.getApplicationContext(), success -> BWApplication.disableIfBackground(app, chatService, success));

        MonitorModeWorker2.updateRestartSchedule(this.app);

        this.app.localBroadcastManager.registerReceiver(
                this.app.scheduleUpdateReceiver,
                new IntentFilter("com.talvolia.broadcast.SCHEDULE_UPDATE")
        );

        // engineStarting is cleared only after every step above has finished. If any step throws,
        // the flag stays set and OnSuccess is not called.
        this.app.engineStarting = false;
        if (this.listener != null) {
            this.listener.OnSuccess();
        }
    }
}
