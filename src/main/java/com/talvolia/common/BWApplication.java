/*
 * Sets up the process at startup: it installs secondary dex files, then initializes maps, the SDK
 * and crash reporting, and listens to engine lifecycle broadcasts so that status flags and warning
 * notifications follow GPS, permission, power and battery state. Engine starts take one path:
 * restartEngine resolves a monitoring mode from account, fleet and schedule state, startEngine
 * posts an EngineStarter to the main handler, and initEngine checks credentials, creates
 * notification channels and calls Engine.Init. The shared engineStarting flag makes EngineStarter
 * refuse a second start and makes logout refuse to run while a start is in progress. logout clears
 * workers, services, listeners and notifications before destroying the engine.
 */
package com.talvolia.common;

import androidx.core.app.NotificationCompat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;

import app.bootstrap.DeferredRefreshTask;
import app.bootstrap.EngineFailureTask;
import app.bootstrap.RootedDeviceGuard;
import app.bootstrap.StartupTask;

import app.common.Account;
import app.common.App;
import app.common.AppConfig;
import app.common.ConfigReader;
import app.common.DeviceIdentity;
import app.common.MonitoringModeManager;

import app.service.AccountManager;
import app.service.AuthService;
import app.service.ChatService;
import app.service.JobService2;
import app.service.FleetService;
import app.service.ScoreReportService;
import app.service.ServiceFactory;
import app.service.SyncDownService;
import app.service.ThemeApplier;
import app.service.TripService;
import app.service.VinliTokenStore;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.workers.MonitorModeWorker2;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mivaren.context.ActivityListener;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.Engine;
import com.mivaren.context.LocationListener;
import com.mivaren.context.LocationManager;
import com.mivaren.context.NotificationInfo;
import com.mivaren.context.TelematicsAlarmListener;

import gov.ca.dmv.testbuddy.R;

import app.service.ActivityTracker;

import prefs.PreferenceStore;

import androidx.work.WorkManager;

import app.images.ImageCache;

import route.RouteService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import multidex.DexInstaller;

import sdk.SdkInitializer;

import java.io.File;
import java.util.Objects;
import java.util.Set;

/**
 * Extends App and receives the Maps renderer callback requested in onCreate. Most state lives in
 * public fields that helper classes such as EngineStarter and StartCompleteRunnable read and write
 * directly, so a change to a field's meaning must suit those classes too.
 */
public class BWApplication extends App implements OnMapsSdkInitializedCallback {
    public static final int defaultValue = 0;
    /**
     * Bound to the main looper in onCreate. Posted tasks, delayed notifications and the debounced
     * refresh all run through it, so it must exist before checkRooted, showNotification,
     * scheduleSyncUpdate or startEngine is used.
     */
    public Handler handler;
    public LocalBroadcastManager localBroadcastManager;
    /**
     * Holds the DeferredRefreshTask last posted by scheduleSyncUpdate, so that a newer call can
     * remove it from the handler before posting its own.
     */
    public Runnable restartRunnable;

    public boolean debugUnlocked = false;
    public long startTime = 0L;
    /**
     * Status flags that the lifecycle receiver in onCreate updates from the engine's state codes.
     * Each keeps its starting value until the matching code arrives, and the codes marked UNKNOWN
     * leave it unchanged.
     */
    public boolean gpsEnabled = true;
    public boolean locationPermitted = true;
    public boolean activityPermitted = true;
    public boolean pushPermitted = true;
    public boolean powerSaveEnabled = false;
    public boolean batteryOptimizationEnabled = true;
    public boolean notificationsEnabled = true;
    /**
     * Set by EngineStarter when a start begins and cleared by StartCompleteRunnable. While it is
     * true, EngineStarter answers a new start with a failure, and logout reports false and does
     * nothing.
     */
    public boolean engineStarting = false;

    /**
     * logout unregisters each of these that is non-null from the engine's managers and sets it
     * back to null.
     */
    public ActivityListener activityListener;
    public LocationListener locationListener;
    public TelematicsAlarmListener telematicsAlarmListener;

    /**
     * On a schedule update, nothing happens unless the sync service allows a sync down. With a
     * screen visible, the refresh goes through the ten-second debounce of scheduleSyncUpdate; in
     * the background, the mode is resolved and the engine restarted at once. logout unregisters
     * this receiver.
     */
    public BroadcastReceiver scheduleUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Diag.d("BWApplication", "On Schedule Update");

            SyncDownService syncService =
                    (SyncDownService) ServiceFactory
                            .getInstance(BWApplication.this)
                            .getService(20);

            if (!syncService.canSyncDown()) {
                Diag.d("BWApplication", "On Schedule Update: sync down abort");
                return;
            }

            // Repeated updates in the foreground collapse into one deferred refresh. The
            // background path passes fromBackground true, so startEngine also updates the restart
            // schedule.
            if(isAppVisible()) {
                Diag.d("BWApplication", "On Schedule Update: Foreground");
                scheduleSyncUpdate(BWApplication.this, true, false);
            } else {
                Diag.d("BWApplication", "On Schedule Update: Background");
                restartEngine(true, false, null);
            }
        }
    };

    /**
     * Receives true once the engine has been destroyed after a logout, or false straight away when
     * logout is refused because an engine start is running.
     */
    public interface LogoutListener {
        void onResult(boolean result);
    }

    /**
     * Patches secondary dex files into the class loader before onCreate runs, so that classes
     * stored in them can load. A VM with built-in multidex support skips all of this.
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        Set<File> installedApks = DexInstaller.installedApks;
        Log.i("MultiDex", "Installing application");
        if (DexInstaller.vmHasMultidexSupport) {
            Log.i("MultiDex", "VM has multidex support, MultiDex support library is disabled.");
        } else {
            try {
                ApplicationInfo applicationInfo;
                // A test context can either throw here or give no ApplicationInfo. Both cases end
                // the install without an error instead of failing startup.
                try {
                    applicationInfo = getApplicationInfo();
                } catch (RuntimeException e) {
                    Log.w("MultiDex",
                            "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                            e);
                    applicationInfo = null;
                }
                if (applicationInfo == null) {
                    Log.i("MultiDex",
                            "No ApplicationInfo available, i.e. running on a test Context: MultiDex support library is disabled.");
                    return;
                }
                DexInstaller.install(this, new File(applicationInfo.sourceDir), new File(applicationInfo.dataDir),
                        "secondary-dexes", "", true);
            } catch (Exception e) {
                // Any other install failure is rethrown as a RuntimeException that carries the
                // message, so startup fails here rather than later on a missing class.
                Log.e("MultiDex", "MultiDex installation failure", e);
                throw new RuntimeException("MultiDex installation failed (" + e.getMessage() + ").");
            }
            Log.i("MultiDex", "install done");
        }
    }

    /**
     * Setup runs in a fixed order. The handler and broadcast manager come first because later
     * steps and checkRooted post to them, Firebase is initialized before any Crashlytics call, and
     * ServiceFactory is created before the lifecycle receiver can ask it for services.
     */
    public void onCreate() {
        super.onCreate();

        Diag.w("BWApplication", "onCreate");

        startTime = System.currentTimeMillis();

        /*
         * ################################################
         * App specific initialization
         * ################################################
         */

        Context context = getApplicationContext();

        this.handler = new Handler(getMainLooper());
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context);

        // Requests the latest map renderer; onMapsSdkInitialized is later called with the renderer
        // actually in use.
        MapsInitializer.initialize(getApplicationContext(), MapsInitializer.Renderer.LATEST, this);

        SdkInitializer.init(context, AppConfig.getApiKey(context));

       /*
        * ################################################
        * Crash report
        * ################################################
        */

        // Without google-services resources nothing starts Firebase from the manifest; the
        // options then come from the app's settings.
        if (FirebaseApp.getApps(context).isEmpty()) {
            FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                    .setApplicationId(ConfigReader.getString(context, "firebase.application_id"))
                    .setApiKey(ConfigReader.getString(context, "firebase.api_key"))
                    .setProjectId(ConfigReader.getString(context, "firebase.project_id"))
                    .setGcmSenderId(ConfigReader.getString(context, "firebase.sender_id"))
                    .build());
        }

        // Tags every crash report with fixed build identifiers, so a report can be matched to the
        // build that produced it.
        FirebaseCrashlytics.getInstance().setCustomKey("Git Branch", "release/Android-TLFleet-prod-17.4.22052301.321");
        FirebaseCrashlytics.getInstance().setCustomKey("Git Branch Hash", "93e1375c9");

        FirebaseCrashlytics.getInstance().setCustomKey("BW Version", "17.4.22052301.321");
        FirebaseCrashlytics.getInstance().setCustomKey("CK Version", "17.4.22052301");

        long userId = Account.getInstance(context).getConsumerId();
        // Only a positive consumer id is attached to crash reports; zero or a negative id leaves
        // the crash user unset.
        if (userId > 0) {
            FirebaseCrashlytics.getInstance().setUserId(String.valueOf((int)userId));
        }

        // The previous session's crash is only logged to the diagnostics; startup carries on
        // unchanged.
        if (FirebaseCrashlytics.getInstance().didCrashOnPreviousExecution()) {
            Diag.e("BWApplication", "FirebaseCrashlytics has recorded a crash in the previous session!");
        }

        /*
        * ################################################
        * Initializing device info
        * ################################################
        */

        DeviceIdentity.loadDeviceUuid(context);

        // Runs before the lifecycle receiver is registered, so that the receiver's SYNCHRONIZED
        // case and resolveMonitoringMode read the mode after migration.
        MonitoringModeManager.migrateLegacyPrefs(context);

        /*
        * ################################################
        * Initializing services
        * ################################################
        */

        ServiceFactory.getInstance(context);

        /*
        * ################################################
        * Cancel any update notifications
        * ################################################
        */

        this.cancelNotification(BWApplication.NotificationType.UPDATE);

        /*
        * ################################################
        * SDK Lifecycle management
        * ################################################
        */

        this.localBroadcastManager.registerReceiver(
                new BroadcastReceiver() {
                    // Dispatches on the integer state code of the engine lifecycle broadcast; an
                    // intent with no code reads as 0, the start-OK case. Each enabled or disabled
                    // pair sets the matching flag and shows or cancels the matching warning, and
                    // codes not listed fall to default and are ignored.
                    public void onReceive(Context receiverContext, Intent intent) {

                        int code = intent.getIntExtra("state", 0);

                        switch(code) {

                            case 0:
                                Diag.i("BWApplication", "Engine start OK ");
                                break;

                            case 1:   //ENGINE_START_FAIL
                                // A start failure is only logged: no flag or notification changes
                                // here.
                                String failMessage = intent.getStringExtra("message");
                                int reason = intent.getIntExtra("reason", 0);
                                Diag.i("BWApplication", "Engine start KO reason " + reason + ": " + failMessage);
                                break;

                            case 2: //ENGINE_RESTART
                                Diag.i("BWApplication", "Engine will restart...");
                                // The engine asked for a restart, so the mode is resolved again
                                // from current state and the restart counts as a background start.
                                restartEngine(true, false, null);
                                break;

                            case 10: //GPS_ENABLED
                                Diag.i("BWApplication", "GPS_ENABLED");
                                gpsEnabled = true;
                                cancelNotification(BWApplication.NotificationType.GPS);
                                break;

                            case 11: //GPS_DISABLED
                                Diag.i("BWApplication", "GPS_DISABLED");
                                gpsEnabled = false;
                                showNotification(BWApplication.this, BWApplication.NotificationType.GPS);
                                break;

                            case 20: //LOCATION_PERMISSION_GRANTED
                                Diag.i("BWApplication", "LOCATION_PERMISSION_GRANTED");
                                locationPermitted = true;
                                cancelNotification(BWApplication.NotificationType.PERM_LOC);
                                break;

                            case 21: //LOCATION_PERMISSION_DENIED
                                Diag.i("BWApplication", "LOCATION_PERMISSION_DENIED");
                                locationPermitted = false;
                                // The location warning is posted only when no screen is visible.
                                // The GPS, push and power cases post theirs whether or not a
                                // screen is visible.
                                if(!isAppVisible())
                                    showNotification(BWApplication.this, BWApplication.NotificationType.PERM_LOC);
                                break;

                            case 35: // BATTERY_OPTIMIZATION_ENABLED
                                Diag.i("BWApplication", "BATTERY_OPTIMIZATION_ENABLED");
                                // Enabled optimization is the state that raises the battery
                                // warning, again only in the background. The
                                // BATTERY_OPTIMIZATION_DISABLED case clears it.
                                batteryOptimizationEnabled = true;
                                if(!isAppVisible())
                                    showNotification(BWApplication.this, BWApplication.NotificationType.BATTERY);
                                break;

                            case 36: // BATTERY_OPTIMIZATION_DISABLED
                                Diag.i("BWApplication", "BATTERY_OPTIMIZATION_DISABLED");
                                batteryOptimizationEnabled = false;
                                cancelNotification(BWApplication.NotificationType.BATTERY);
                                break;

                            case 40: // PUSH_PERMISSION_GRANTED
                                Diag.i("BWApplication", "PUSH_PERMISSION_GRANTED");
                                pushPermitted = true;
                                cancelNotification(BWApplication.NotificationType.PERM_PUSH);
                                break;

                            case 41: // PUSH_PERMISSION_DENIED
                                Diag.i("BWApplication", "PUSH_PERMISSION_DENIED");
                                pushPermitted = false;
                                // showNotification returns at once for PERM_PUSH, so in effect
                                // this case only changes the flag.
                                showNotification(BWApplication.this, BWApplication.NotificationType.PERM_PUSH);
                                break;

                            // The three SDK update codes are only logged; no update notification
                            // is shown from this receiver.
                            case 50: // SDK_UP_TO_DATE
                                Diag.i("BWApplication", "SDK_UP_TO_DATE");
                                break;

                            case 51: // SDK_UPDATE_MANDATORY
                                Diag.i("BWApplication", "SDK_UPDATE_MANDATORY");
                                break;

                            case 52: // SDK_UPDATE_AVAILABLE
                                Diag.i("BWApplication", "SDK_UPDATE_AVAILABLE");
                                break;

                            case 60: //SYNCHRONIZED
                                Diag.i("BWApplication", "SYNCHRONIZED");

                                // resolveMonitoringMode moves into MUTED or MUTED_FORCED when
                                // Engine.IsSynchronized() is false, and into the unmonitored
                                // counterpart when it is true. This restart applies that second
                                // choice once sync completes, and a forced mode stays forced.
                                // Every other mode is left as it is.
                                switch (MonitoringModeManager.getMonitoringMode(context)) {
                                    case AUTOMATIC:
                                        break;
                                    case AUTOMATIC_FORCED:
                                        break;
                                    case MUTED:
                                        startEngine(MonitoringModeManager.MonitoringMode.UNMONITORED, true, false, null);
                                        break;
                                    case MUTED_FORCED:
                                        startEngine(MonitoringModeManager.MonitoringMode.UNMONITORED_FORCED, true, false, null);
                                        break;
                                    case MANUAL:
                                        break;
                                    case MANUAL_FORCED:
                                        break;
                                    case UNMONITORED:
                                        break;
                                    case UNMONITORED_FORCED:
                                        break;
                                }
                                break;

                            case 70: //ACTIVITY_RECOGNITION_PERMISSION_GRANTED
                                Diag.i("BWApplication", "ACTIVITY_RECOGNITION_PERMISSION_GRANTED");
                                activityPermitted = true;
                                cancelNotification(BWApplication.NotificationType.PERM_RECOG);
                                break;

                            case 71: // ACTIVITY_RECOGNITION_PERMISSION_DENIED
                                Diag.i("BWApplication", "ACTIVITY_RECOGNITION_PERMISSION_DENIED");
                                activityPermitted = false;
                                // When configuration bypasses activity recognition, a denial only
                                // clears the flag and no warning is shown, even in the background.
                                boolean isBypassed = AppConfig.isActivityRecognitionBypassed(receiverContext);
                                if(!isAppVisible() && !isBypassed)
                                    showNotification(BWApplication.this, BWApplication.NotificationType.PERM_RECOG);
                                break;

                            case 30: // POWER_SAVE_MODE_ENABLED
                                Diag.i("BWApplication", "POWER_SAVE_MODE_ENABLED");
                                powerSaveEnabled = true;
                                // Power saving posts its warning even while a screen is visible.
                                showNotification(BWApplication.this, BWApplication.NotificationType.POWER);
                                break;

                            case 31: // POWER_SAVE_MODE_DISABLED
                                Diag.i("BWApplication", "POWER_SAVE_MODE_DISABLED");
                                powerSaveEnabled = false;
                                cancelNotification(BWApplication.NotificationType.POWER);
                                break;

                            case 32: // POWER_SAVE_MODE_UNKNOWN
                                Diag.i("BWApplication", "POWER_SAVE_MODE_UNKNOWN");
                                break;

                            case 37: // BATTERY_OPTIMIZATION_UNKNOWN
                                Diag.i("BWApplication", "BATTERY_OPTIMIZATION_UNKNOWN");
                                break;

                            default:
                                break;
                        }
                    }
                }, new IntentFilter("com.tourmalinelabs.engine.LIFECYLCE")
        );

        // Runs last so that the handler exists for any guard it posts. In the startup phase, only
        // a device with no logged-in account is guarded.
        this.checkRooted(true);
    }

    /**
     * A device counts as rooted when it has test-keys build tags or an su binary in /system/xbin
     * (both ignored on an emulator), or a Superuser.apk in /system/app (checked even on an
     * emulator). Nothing else happens unless configuration forbids rooted devices.
     */
    public void checkRooted(boolean startupPhase) {
        Context context = getApplicationContext();

        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // A device counts as an emulator when its build product is sdk or google_sdk, or when it
        // has no ANDROID_ID.
        boolean isEmulator = "sdk".equals(android.os.Build.PRODUCT) || "google_sdk".equals(android.os.Build.PRODUCT) || (android_id == null);

        boolean isRooted = false;

        String buildTags = android.os.Build.TAGS;

        // Example: a non-emulator whose tags read release-keys,test-keys counts as rooted. An
        // emulator with the same tags counts as rooted only if Superuser.apk is present.
        if((!isEmulator && buildTags != null && buildTags.contains("test-keys")) || new File("/system/app/Superuser.apk").exists()) {
            isRooted = true;
        } else {
            File file = new File("/system/xbin/su");
            if(!isEmulator && file.exists()) {
                isRooted = true;
            }
        }

        if(isRooted && !AppConfig.isRootedDeviceAllowed(context)) {

            final Account account = Account.getInstance(context);

            // At startup a logged-in user is left alone and a logged-out one gets the guard.
            // Outside startup only a logged-in user is affected, and that user is logged out
            // before the guard runs.
            if(startupPhase) {
                if(!account.isLoggedIn()) {
                    handler.post(new RootedDeviceGuard(this));
                }
            } else if(account.isLoggedIn()) {
                logout(new LogoutListener() {
                    @Override
                    public void onResult(boolean result) {
                        // The guard is posted whatever the logout result, so a logout refused
                        // during an engine start still shows it. A failed engine destroy never
                        // calls this listener.
                        handler.post(new RootedDeviceGuard(BWApplication.this));
                    }
                });
            }
        }
    }

    /**
     * Each type except PERM_PUSH maps to one fixed notification id that showNotification and
     * cancelNotification share. PERM_PUSH has no id and is neither shown nor cancelled.
     */
    public enum NotificationType { GPS, PERM_LOC, PERM_RECOG, PERM_PUSH, POWER, BATTERY, UPDATE };

    /**
     * Stops the chat service, passing false, when no screen is visible; while a screen is visible
     * it does nothing.
     */
    public static void disableIfBackground(BWApplication app, ChatService chatService, boolean enable) {
        if(!app.isAppVisible())
            chatService.stop(false);
    }

    /**
     * Builds a warning on the alert channel and posts it through the main handler after a delay
     * that depends on the type: 2000 ms for location permission, 1000 ms for battery, 500 ms for
     * recognition and none for the others. It returns without posting when the notification
     * service is missing, when the type is PERM_PUSH, or while the update timer holds the update
     * notice back.
     */
    public static void showNotification(BWApplication app, NotificationType type) {
        NotificationManager notificationManager =
                (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);

        if(notificationManager == null)
            return;

        String title = "";
        String content = "";
        Intent intent = null;
        int notifId = 0;
        int delay = 0;

        Context context = app.getApplicationContext();

        switch (type) {

            case GPS:

                // GPS and POWER warnings get no content intent.
                notifId = 24352;

                title = app.getString(R.string.gps_notif_title);
                content = app.getString(R.string.gps_notif_text);

                break;

            case PERM_LOC:

                notifId = 24354;
                delay = 2000;

                title = app.getString(R.string.permission_loc_notif_title);
                content = app.getString(R.string.permission_loc_notif_text);

                // Opens this app's system settings page, where the permission can be granted.
                // NO_HISTORY and EXCLUDE_FROM_RECENTS keep that screen out of the back stack and
                // the recents list, and NEW_TASK is needed because the start comes from outside an
                // activity.
                intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + app.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_NEW_TASK);

                break;

            case PERM_RECOG:

                notifId = 24355;
                delay = 500;

                title = app.getString(R.string.permission_recognition_notif_title);
                content = app.getString(R.string.permission_recognition_notif_text);

                intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + app.getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_NEW_TASK);

                break;

            case PERM_PUSH:

                return;

            case POWER:

                notifId = 24356;

                title = app.getString(R.string.power_notif_title);
                content = app.getString(R.string.power_notif_text);

                break;

            case BATTERY:

                notifId = 24357;
                delay = 1000;

                title = app.getString(R.string.battery_notif_title);
                content = app.getString(R.string.battery_notif_text);

                // Brings the launcher activity to the front, reusing an instance already on top
                // instead of stacking a new one.
                intent = new Intent(app, LauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                break;

            case UPDATE:

                notifId = 24358;

                long now = System.currentTimeMillis();
                long nextCheckTime = PreferenceStore.getInstance(context).getLong("keyNextUpdateNotification");

                // first time: postpone the notification by three days
                if(nextCheckTime == -1L) {
                    PreferenceStore.getInstance(context).putLong("keyNextUpdateNotification", (now + DateUtils.DAY_IN_MILLIS * 3L));
                    return;
                }

                // A stored time still in the future holds the notice back. Example: the first
                // request at T stores T+3d; a call at T+1d returns here; a call at T+3d+1h shows
                // the notice and stores T+4d+1h, so repeats come at most once a day.
                if(nextCheckTime > now) {
                    return;
                }

                title = app.getString(R.string.sdk_update_title);
                content = app.getString(R.string.sdk_update_text, app.getString(R.string.app_name));

                PreferenceStore.getInstance(context).putLong("keyNextUpdateNotification", (now + DateUtils.DAY_IN_MILLIS));

                // Only a public deployment links the notice to the store listing; otherwise the
                // update notice has no content intent.
                if(AppConfig.isPublicDeployment(context)) {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
                            + app.getPackageName());
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }

                break;
        }

        // Posts to the alert channel, which initEngine creates on API level O and later.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(app, "notif-channel-id-alert");
        builder.setContentTitle(title);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(content);
        builder.setStyle(bigText);
        builder.setSmallIcon(R.drawable.ic_warning_white_24dp);
        builder.setVisibility(1);

        builder.setPriority(2);
        builder.setOngoing(false);
        builder.setDefaults(3);

        if(intent != null) {
            // The notification id doubles as the PendingIntent request code, so each type gets its
            // own PendingIntent and FLAG_UPDATE_CURRENT refreshes its intent. From API level S a
            // mutability flag is required, hence FLAG_IMMUTABLE.
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pIntent = PendingIntent.getActivity(context, notifId, intent, flags);
            builder.setContentIntent(pIntent);
        }

        // Posting goes through the main handler even when the delay is 0, so showNotification
        // returns before the notification appears.
        app.handler.postDelayed(
                new NotificationPoster(app, notificationManager, notifId, builder),
                delay
        );
    }

    /**
     * Removes the notification with the type's fixed id; for PERM_PUSH it does nothing.
     */
    public void cancelNotification(NotificationType type) {
        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        if(notificationManager == null)
            return;

        switch (type) {

            case GPS:
                notificationManager.cancel(24352);
                break;

            case PERM_LOC:
                notificationManager.cancel(24354);
                break;

            case PERM_RECOG:
                notificationManager.cancel(24355);
                break;

            case PERM_PUSH:
                break;

            case POWER:
                notificationManager.cancel(24356);
                break;

            case BATTERY:
                notificationManager.cancel(24357);
                break;

            case UPDATE:
                notificationManager.cancel(24358);
                // Also resets the update timer to -1. Because onCreate cancels UPDATE at every
                // launch, the first update request after a launch only starts a new three-day
                // wait.
                PreferenceStore.getInstance(getApplicationContext()).putLong("keyNextUpdateNotification", -1L);
                break;
        }
    }

    /**
     * Refuses while an engine start is running and reports false. Otherwise it cancels the sync-up
     * and trip-sync workers, unregisters the schedule receiver, clears service state, signs out,
     * drops cached configs and images, unregisters engine listeners, cancels the monitor restart
     * and removes warnings, all before the engine is destroyed last.
     */
    public void logout(final LogoutListener listener) {
        Diag.d("BWApplication", "logout");
        if(this.engineStarting) {
            if(listener != null) {
                listener.onResult(false);
            }
            return;
        }

        Diag.d("BWApplication", "stopSyncWorkers");

        WorkManager workManager = WorkManager.getInstance(this);
        workManager.cancelUniqueWork("com.mivaren.worker.syncup");
        workManager.cancelUniqueWork("com.mivaren.worker.synctrip");

        Context context = getApplicationContext();

        this.localBroadcastManager.unregisterReceiver(scheduleUpdateReceiver);

        ServiceFactory serviceFactory = ServiceFactory.getInstance(context);

        ((ChatService) serviceFactory.getService(26))
                .clear();

        ((ScoreReportService) serviceFactory.getService(27))
                .clear();

        ((FleetService) serviceFactory.getService(2))
                .clear();

        ((VinliTokenStore) serviceFactory.getService(28))
                .clear();

        ((ThemeApplier) serviceFactory.getService(29))
                .clear();

        ((TripService) serviceFactory.getService(16))
                .clear();

        Objects.requireNonNull((ActivityTracker) serviceFactory.getService(30));

        ((JobService2) serviceFactory.getService(31))
                .reset();

        RouteService.getInstance(context)
                .clear();

        ((AuthService) serviceFactory.getService(13))
                .logout();

        AccountManager accountManager =
                (AccountManager) (
                        serviceFactory.getService(23)
                );
        accountManager.clearCachedConfigs();

        ImageCache.clear(context);

        // Each listener field is set to null after unregistering, so a later logout skips it.
        if (this.activityListener != null) {
            ActivityManager.UnregisterDriveListener(this.activityListener);
            this.activityListener = null;
        }

        if (this.locationListener != null) {
            LocationManager.UnregisterLocationListener(this.locationListener);
            this.locationListener = null;
        }

        if(this.telematicsAlarmListener != null) {
            ActivityManager.UnregisterTelematicsAlarmListener(this.telematicsAlarmListener);
            this.telematicsAlarmListener = null;
        }

        MonitorModeWorker2.cancelRestart(context);

        cancelNotification(NotificationType.GPS);
        cancelNotification(NotificationType.PERM_LOC);
        cancelNotification(NotificationType.PERM_PUSH);
        cancelNotification(NotificationType.PERM_RECOG);
        cancelNotification(NotificationType.UPDATE);
        cancelNotification(NotificationType.POWER);

        // Only a successful destroy resets the stored mode to AUTOMATIC and calls the listener
        // with true. If the destroy fails, nothing is reported and the stored mode keeps its old
        // value.
        Engine.Destroy(context, new CompletionListener() {
            @Override
            public void OnFail(int reason, String error) { }

            @Override
            public void OnSuccess() {
                Diag.d("BWApplication", "Engine Destroy OK");

                MonitoringModeManager.setMonitoringMode(MonitoringModeManager.MonitoringMode.AUTOMATIC);

                if(listener != null) {
                    listener.onResult(true);
                }
            }

        });
    }

    /**
     * Works out the mode to start with from the stored mode, the account's shouldMonitor flag,
     * fleet duty and schedule settings. It returns the result without storing it, and
     * keepTripSynced counts as being on duty.
     */
    public MonitoringModeManager.MonitoringMode resolveMonitoringMode(boolean keepTripSynced) {

        Context context = getApplicationContext();

        MonitoringModeManager.MonitoringMode mode = MonitoringModeManager.getMonitoringMode(context);

        ServiceFactory factory = ServiceFactory.getInstance(context);

        FleetService orgService = (FleetService) factory.getService(2);
        AccountManager accountManager = (AccountManager) factory.getService(23);

        // The fleet service is loaded before isOnDuty is read, so duty reflects its loaded state.
        orgService.load();

        boolean onDuty = orgService.isOnDuty() || keepTripSynced;

        Account account = Account.getInstance(context);

        // Monitoring account: forced AUTOMATIC and MANUAL drop to their plain modes, and
        // UNMONITORED and MUTED return to AUTOMATIC. AUTOMATIC and the two forced quiet modes
        // depend on schedules and duty.
        if(account.shouldMonitor()) {
            switch (mode) {

                case AUTOMATIC_FORCED:
                    mode = MonitoringModeManager.MonitoringMode.AUTOMATIC;
                    break;

                case AUTOMATIC:
                    // Example: schedules hidden, off duty, keepTripSynced false. AUTOMATIC becomes
                    // UNMONITORED_FORCED if the engine is synchronized, otherwise MUTED_FORCED,
                    // which the SYNCHRONIZED broadcast later restarts as UNMONITORED_FORCED. With
                    // keepTripSynced true, the mode stays AUTOMATIC.
                    boolean bFlag = !accountManager.shouldShowSchedules() && !onDuty;
                    if(bFlag) {
                        if(Engine.IsSynchronized()) {
                            mode = MonitoringModeManager.MonitoringMode.UNMONITORED_FORCED;
                        } else {
                            mode = MonitoringModeManager.MonitoringMode.MUTED_FORCED;
                        }
                    }
                    break;

                case MANUAL:
                    break;

                case MANUAL_FORCED:
                    mode = MonitoringModeManager.MonitoringMode.MANUAL;
                    break;

                case UNMONITORED:
                    mode = MonitoringModeManager.MonitoringMode.AUTOMATIC;
                    break;

                case UNMONITORED_FORCED:
                    // Forced unmonitoring ends in two cases: a fleet without schedules goes on
                    // duty, or schedules are shown and MonitorModeWorker2 reports the restart
                    // expired. Otherwise the mode stays forced.
                    if (!accountManager.shouldShowSchedules() && onDuty) {
                        mode = MonitoringModeManager.MonitoringMode.AUTOMATIC;
                    }
                    if (accountManager.shouldShowSchedules() && MonitorModeWorker2.isRestartExpired(this)) {
                        mode = MonitoringModeManager.MonitoringMode.AUTOMATIC;
                    }
                    break;

                case MUTED:
                    mode = MonitoringModeManager.MonitoringMode.AUTOMATIC;
                    break;

                case MUTED_FORCED:
                    // Same exit rule as UNMONITORED_FORCED, written as a single condition.
                    if ((!accountManager.shouldShowSchedules() && onDuty) || (accountManager.shouldShowSchedules() && MonitorModeWorker2.isRestartExpired(this))) {
                        mode = MonitoringModeManager.MonitoringMode.AUTOMATIC;
                    }
                    break;

            }

        } else {

            // Account that should not be monitored: AUTOMATIC, MANUAL and UNMONITORED_FORCED
            // collapse to UNMONITORED, and MUTED_FORCED to MUTED. Forced AUTOMATIC and MANUAL are
            // kept until schedules are shown and the restart has expired.
            switch (mode) {

                case AUTOMATIC_FORCED:
                    // After expiry, the choice between UNMONITORED and MUTED follows
                    // Engine.IsSynchronized(), as in the monitoring branch.
                    if(accountManager.shouldShowSchedules() && MonitorModeWorker2.isRestartExpired(this)) {
                        if(Engine.IsSynchronized()) {
                            mode = MonitoringModeManager.MonitoringMode.UNMONITORED;
                        } else {
                            mode = MonitoringModeManager.MonitoringMode.MUTED;
                        }
                    }
                    break;

                case AUTOMATIC:
                    mode = MonitoringModeManager.MonitoringMode.UNMONITORED;
                    break;

                case MANUAL:
                    mode = MonitoringModeManager.MonitoringMode.UNMONITORED;
                    break;

                case MANUAL_FORCED:
                    if(accountManager.shouldShowSchedules() && MonitorModeWorker2.isRestartExpired(this)) {
                        if(Engine.IsSynchronized()) {
                            mode = MonitoringModeManager.MonitoringMode.UNMONITORED;
                        } else {
                            mode = MonitoringModeManager.MonitoringMode.MUTED;
                        }
                    }
                    break;

                case UNMONITORED:
                    break;

                case UNMONITORED_FORCED:
                    mode = MonitoringModeManager.MonitoringMode.UNMONITORED;
                    break;

                case MUTED:
                    break;

                case MUTED_FORCED:
                    mode = MonitoringModeManager.MonitoringMode.MUTED;
                    break;
            }
        }

        return mode;
    }

    /**
     * Posts a StartupTask for the listener on the main handler, so it runs after the current
     * message rather than inside the caller.
     */
    public static void postCompletion(BWApplication app, CompletionListener listener) {
        app.handler.post(new StartupTask(app, listener));
    }

    /**
     * Example: calls at 0 s and 3 s leave a single DeferredRefreshTask, built with the second
     * call's arguments, which runs at 13 s.
     */
    public static void scheduleSyncUpdate(BWApplication app, boolean fromBackground, boolean keepTripSynced) {
        Runnable pending = app.restartRunnable;
        if (pending != null) {
            app.handler.removeCallbacks(pending);
            app.restartRunnable = null;
        }

        // only the latest request survives; it runs after ten seconds
        DeferredRefreshTask task = new DeferredRefreshTask(app, fromBackground, keepTripSynced);
        app.restartRunnable = task;
        app.handler.postDelayed(task, 10000L);
    }

    /**
     * Checks the stored credentials before touching the engine. An invalid username posts
     * EngineFailureTask with code 0 and reason text 2, an invalid password does the same with
     * reason text 3, and in both cases Engine.Init is never called.
     */
    public static void initEngine(BWApplication app, MonitoringModeManager.MonitoringMode mode, boolean keepTripSynced, CompletionListener listener) {
        Context context = app.getApplicationContext();

        ServiceFactory serviceFactory = ServiceFactory.getInstance(context);

        Account account = Account.getInstance(context);
        String username = account.getUsername();

        if(!Account.isValidUsername(username)) {

            String reason = String.valueOf(2);
            app.handler.post(new EngineFailureTask(app, 0, reason, listener));
            return;
        }

        String password = account.getPassword();

        if(!Account.isValidPassword(password)) {

            String reason = String.valueOf(3);
            app.handler.post(new EngineFailureTask(app, 0, reason, listener));
            return;
        }

        // Below API level O channels do not exist and this step is skipped. Otherwise it deletes
        // three older channel ids when present, then creates the background channel (low
        // importance, no badge) for the engine's foreground notification and the alert channel
        // (high importance, badge) used by showNotification.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel chan =
                    new NotificationChannel("background-run-notif-channel-id",
                            app.getText(R.string.foreground_notification_channel_title),
                            NotificationManager.IMPORTANCE_LOW);
            chan.setShowBadge(false);

            NotificationChannel chan2 =
                    new NotificationChannel("notif-channel-id-alert",
                            app.getString(R.string.Alerts),
                            NotificationManager.IMPORTANCE_HIGH);
            chan2.setShowBadge(true);

            if (notificationManager != null) {
                if(notificationManager.getNotificationChannel("notif-channel-id-gps") != null)
                    notificationManager.deleteNotificationChannel("notif-channel-id-gps");
                if(notificationManager.getNotificationChannel("notif-channel-id-permission") != null)
                    notificationManager.deleteNotificationChannel("notif-channel-id-permission");
                if(notificationManager.getNotificationChannel("notif-channel-id-power") != null)
                    notificationManager.deleteNotificationChannel("notif-channel-id-power");

                notificationManager.createNotificationChannel(chan);
                notificationManager.createNotificationChannel(chan2);
            }
        }

        // Describes the foreground notification the engine shows on the background channel while
        // it runs.
        final NotificationInfo notificationInfo = new NotificationInfo(
                "background-run-notif-channel-id",
                app.getString(R.string.app_name),
                app.getString(R.string.foreground_notification_content_text),
                R.drawable.ic_foreground_notification
        );

        // EngineStartCompletionListener receives the app-level mode rather than the engine mode
        // derived below, together with keepTripSynced and the caller's listener.
        final CompletionListener engineListener =
                new EngineStartCompletionListener(
                        app, mode, context, serviceFactory, keepTripSynced, listener
                );

        // Maps the app mode onto the engine's three modes, with the forced and plain variants
        // mapped alike. MUTED and MUTED_FORCED have no case and keep the AUTOMATIC default.
        Engine.MonitoringMode engineMode = Engine.MonitoringMode.AUTOMATIC;

        switch (mode) {
            case AUTOMATIC:
            case AUTOMATIC_FORCED:
                engineMode = Engine.MonitoringMode.AUTOMATIC;
                break;
            case MANUAL:
            case MANUAL_FORCED:
                engineMode = Engine.MonitoringMode.MANUAL;
                break;
            case UNMONITORED:
            case UNMONITORED_FORCED:
                engineMode = Engine.MonitoringMode.UNMONITORED;
                break;
        }

        Engine.Init(
                context,
                AppConfig.getApiKey(context),
                username, password,
                engineMode,
                notificationInfo, null,
                engineListener
        );
    }

    /**
     * For a logged-in account only, refreshes identity, the user account, client configs and all
     * fleet data in that order; a logged-out account returns at once.
     */
    public  void restartMonitorWorker() {
        Context context = getApplicationContext();
        if (!Account.getInstance(context).isLoggedIn()) {
            return;
        }
        AccountManager accountManager = (AccountManager) ServiceFactory.getInstance(context).getService(23);
        accountManager.refreshIdentityIfChanged(context);
        accountManager.fetchUserAccount();
        accountManager.refreshClientConfigs();
        FleetService orgService = (FleetService) ServiceFactory.getInstance(context).getService(2);
        orgService.refreshAll(null);
    }

    /**
     * Logs which renderer the Maps SDK settled on after the LATEST request made in onCreate.
     */
    public void onMapsSdkInitialized(MapsInitializer.Renderer version) {
        switch (version) {
            case LATEST:
                Log.d("BWApplication", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("BWApplication", "The legacy version of the renderer is used.");
                break;
        }
    }

    /**
     * A background start first updates the monitor worker's restart schedule. The start itself is
     * posted as an EngineStarter, so the engineStarting check and set take place on the main
     * thread, one start at a time.
     */
    public void startEngine(final MonitoringModeManager.MonitoringMode mode, boolean fromBackground,boolean keepTripSynced, CompletionListener listener) {
        Diag.i("BWApplication", "startEngine");
        if(fromBackground) {
            MonitorModeWorker2.updateRestartSchedule(getApplicationContext());
        }

        this.handler.post(new EngineStarter(this, listener, mode, keepTripSynced));
    }

    /**
     * Used by the background schedule update and the engine's restart request; the mode comes from
     * current account and duty state, not from the caller.
     */
    public void restartEngine(boolean fromBackground, boolean keepTripSynced, CompletionListener listener) {

        MonitoringModeManager.MonitoringMode mode = this.resolveMonitoringMode(keepTripSynced);

        this.startEngine(mode, fromBackground, keepTripSynced, listener);
    }

}
