package com.talvolia.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiError;
import app.background.DeepLinkCallback;
import app.background.DeepLinkRunnable;
import app.common.Account;
import app.common.AppConfig;
import app.common.ConfigReader;
import app.common.Dialogs;
import app.common.MonitoringModeManager;
import app.common.PermissionUtils;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import app.service.AuthResultHandler;
import app.service.AccountManager;
import app.service.LaunchService;
import app.service.ServiceFactory;
import util.StringUtils;
import app.ui.callbacks.DeepLinkRegistrationCallback;
import app.ui.callbacks.DeepLinkSyncCallback;
import app.ui.callbacks.MultiCallbackAdapter;
import app.util.CacheTypeConverter;

import com.talvolia.common.BWApplication;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class DeepLinkActivity extends AppCompatActivity {

    public static final int DEFAULT_CODE = 0;
    private static final String TAG = "DeepLinkActivity";
    /**
     * Shown by onCreate for both actions and dismissed by finishWithResult or onDestroy.
     */
    public AlertDialog progressDialog;
    /**
     * Set only when a location prompt result arrives (a refused 1027, or any 1028), after which
     * checkLocationPermission goes on to battery optimisation instead of prompting again.
     */
    public boolean locationRequested;
    /**
     * Set before the prompt is shown, so a later pass through checkReadPhoneStatePermission goes
     * straight to the engine start.
     */
    public boolean readPhoneStateRequested;
    public boolean activityRecognitionRequested;
    /**
     * Besides guarding the prompt, this flag makes onResume call finishPermissions once the user
     * comes back from the battery screen; onDestroy does not reset it, but onCreate does.
     */
    public boolean batteryOptimisationRequested;
    /**
     * Stays unknown unless the URI has the expected scheme, host and a /login or /logout path, and
     * unknown makes onCreate fail at once.
     */
    public DeepLinkAction action = DeepLinkAction.unknown;
    public String identity;
    public String message;
    /**
     * When false, a successful engine start skips all runtime-permission prompts and goes straight
     * to finishPermissions.
     */
    public boolean checkPermissions = true;
    public Handler handler = null;
    /**
     * Labels of refused permissions in the order the refusals arrived; if it is non-empty,
     * finishPermissions reports failure.
     */
    public ArrayList<String> missingPermissions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deep_link_layout);
        Diag.d(TAG, "onCreate");
        // Bound to the main looper; startEngineAndCheckPermissions posts to it, so it must exist
        // before the login chain runs.
        handler = new Handler(getMainLooper());
        // Clears state left over from an earlier instance so every prompt can be shown once again.
        locationRequested = false;
        readPhoneStateRequested = false;
        activityRecognitionRequested = false;
        batteryOptimisationRequested = false;
        missingPermissions.clear();

        Intent intent = getIntent();
        Uri data = intent.getData();

        if (data != null) {
            String host = data.getHost();
            // Any other scheme or host leaves action unknown, so the link is rejected below.
            if ("app".equals(data.getScheme()) && "app.deep.link".equals(host)) {
                String path = data.getPath();

                if ("/login".equals(path)) {
                    this.action = DeepLinkAction.login;
                    // May be null when the query parameter is missing; the validity check below
                    // catches that for login.
                    this.identity = data.getQueryParameter("identity");
                    Diag.d(TAG, "Deep Link: login -> " + this.identity);
                } else if ("/logout".equals(path)) {
                    this.action = DeepLinkAction.logout;
                    Diag.d(TAG, "Deep Link: logout");
                }

                // Optional for both actions; a null value is replaced below with default text
                // built from the app name.
                this.message = data.getQueryParameter("message");

                String check = data.getQueryParameter("checkPermissions");
                // A missing or empty parameter means true; otherwise Boolean.parseBoolean applies,
                // so "true" gives true while "false" or "yes" give false.
                this.checkPermissions = StringUtils.isNullOrEmpty(check)
                        || Boolean.parseBoolean(check);
            }
        }

        boolean valid = action != DeepLinkAction.unknown;

        if (valid) {
            switch (action) {
                case login:
                    // A login link with no identity, or an empty one, ends with "The Uri is not
                    // valid"; a logout link needs nothing more.
                    valid = identity != null && !identity.isEmpty();
                    break;
                case logout:
                default:
                    valid = true;
                    break;
            }
        }

        if (!valid) {
            finishWithResult(false, "The Uri is not valid");
            return;
        }

        switch (action) {
            case logout:
                if (message == null)
                    message ="Unlinking " + getString(R.string.app_name);
                progressDialog = Dialogs.showProgressDialog(this, "", message);

                // With no signed-in account there is nothing to unlink, so success is returned at
                // once.
                if (Account.getInstance(this)
                        .isLoggedIn()) {
                    BWApplication app = (BWApplication) getApplication();
                    MultiCallbackAdapter callback = new MultiCallbackAdapter(this);
                    // This method does not finish here; completion is left to the callback handed
                    // to logout.
                    app.logout(callback);
                } else {
                    finishWithResult(true, "Logout success");
                }
                break;

            case login:
                if (message == null)
                    message ="Linking " + getString(R.string.app_name);
                progressDialog = Dialogs.showProgressDialog(this, "", message);

                Account account = Account.getInstance(this);
                // Not signed in: log in with the identity. Signed in as someone else: log out
                // first through DeepLinkCallback. Already that user: success straight away.
                if (!account.isLoggedIn()) {
                    loginWithIdentity(identity);
                } else if (!identity.equals(account.getUsername())) {
                    BWApplication app = (BWApplication) getApplication();
                    DeepLinkCallback callback = new DeepLinkCallback(this, 1);
                    app.logout(callback);
                } else {
                    finishWithResult(true, "Login success");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Derives a password from the device key, the identity and the current UTC year, then logs in
     * with it. A 400 error is treated as "not registered" and leads to registration with the same
     * hash, which is then handled by DeepLinkRegistrationCallback. Any other error fails the link.
     */
    public final void loginWithIdentity(final String identity) {
        AccountManager authService = (AccountManager) ServiceFactory.getInstance(getApplicationContext())
                .getService(23);

        // login token: hash of "+" + device key + identity + current UTC year + "^"
        String ts = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.YEAR) + "^";
        // Because the year is part of the hashed input, that input changes at each UTC new year
        // for the same device and identity.
        String password = AppConfig.getDeviceKey(getApplicationContext());
        password = '+' + password + identity + ts;
        password = CacheTypeConverter.hash(password);
        // A first link registers the identity with this same password, so later links log in with it.
        final String hashed = password;

        Diag.d(TAG, "Deep Link: trying login...");
        AccountManager.AuthCallback callback = new AccountManager.AuthCallback() {
            @Override
            public void onSuccess() {
                Diag.d(TAG, "Deep Link: logged in as -> " + identity);
                // A successful login starts the permission and engine chain.
                checkReadPhoneStatePermission(DeepLinkActivity.this);
            }

            @Override
            public void onFailure(ApiError error) {
                // Only code 400 leads to registration, with the identity as the name and the same
                // hashed password; every other code ends the flow.
                if (error.code == 400) {
                    Diag.d(TAG, "Deep Link: " + identity + " is not registered yet");
                    String name = identity;

                    AccountManager authService =
                            (AccountManager) ServiceFactory.getInstance(getApplicationContext())
                                    .getService(23);
                    String lang = AppConfig.getLanguageCode(DeepLinkActivity.this);
                    authService.register(null, null, null, name, hashed, true,
                            new DeepLinkRegistrationCallback(DeepLinkActivity.this, name));

                } else {
                    Diag.d(TAG, "Deep Link: unrecoverable error " + error.toString());
                    finishWithResult(false, "Login failed");
                }
            }
        };

        // Sends the hashed value, not the raw string, and AuthResultHandler passes the outcome to
        // the callback above.
        authService.client.login(identity, password, new AuthResultHandler(authService, true, identity, callback));
    }

    /**
     * Runs only when the config key "read.phone.state.permission.request" is true (false by
     * default). If the permission is missing and was not asked for yet, it prompts with code 1029
     * and returns, and the result handler then starts the engine. In every other case it starts
     * the engine directly.
     */
    public static void checkReadPhoneStatePermission(final DeepLinkActivity activity) {
        Diag.d(TAG, "checkReadPhoneStatePermission");
        if (ConfigReader.getBoolean(activity, "read.phone.state.permission.request",
                false)) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Diag.d(TAG, "checkReadPhoneStatePermission not granted");
                if (!activity.readPhoneStateRequested) {
                    activity.readPhoneStateRequested = true;
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE},
                            1029);
                    return;
                }
                Diag.d(TAG, "checkReadPhoneStatePermission already requested");
            } else {
                Diag.d(TAG, "checkReadPhoneStatePermission granted");
            }
        } else {
            Diag.d(TAG, "checkReadPhoneStatePermission not needed");
        }
        activity.startEngineAndCheckPermissions();
    }

    /**
     * Posts a DeepLinkRunnable to run after 10 ms and restarts the engine. A failure ends the link
     * with "Engine failed to start". On success, the permission chain runs only if
     * checkPermissions is true and the resolved monitoring mode needs permissions; otherwise it
     * goes straight to finishPermissions.
     */
    public final void startEngineAndCheckPermissions() {
        handler.postDelayed(new DeepLinkRunnable(this, 1), 10L);

        BWApplication app = (BWApplication) getApplication();
        app.restartEngine(true, false, new CompletionListener() {
            @Override
            public void OnFail(int i, String s) {
                Diag.d(TAG, "Failed to start the Engine");
                finishWithResult(false, "Engine failed to start");
            }

            @Override
            public void OnSuccess() {
                Diag.d(TAG, "Deep Link: Engine started");

                if (checkPermissions) {
                    BWApplication app = (BWApplication) getApplication();
                    if (MonitoringModeManager.requiresPermissions(app.resolveMonitoringMode(false))) {
                        checkActivityRecognitionPermission(DeepLinkActivity.this);
                    } else {
                        finishPermissions();
                    }
                } else {
                    finishPermissions();
                }
            }
        });
    }

    /**
     * The runtime ACTIVITY_RECOGNITION permission exists only from Android Q (API 29), so older
     * devices go straight to the location check. On newer ones, a missing permission is asked for
     * once with code 1030 unless the AppConfig bypass flag is set, and that result also leads to
     * checkLocationPermission.
     */
    private static void checkActivityRecognitionPermission(final DeepLinkActivity activity) {
        Diag.d(TAG, "checkActivityRecognitionPermission");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean isMissing = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACTIVITY_RECOGNITION)
                    != PackageManager.PERMISSION_GRANTED;

            boolean hasBypassFlag = AppConfig.isActivityRecognitionBypassed(activity);

            if (isMissing && !hasBypassFlag) {
                Diag.d(TAG, "checkActivityRecognitionPermission missing permission");
                if (!activity.activityRecognitionRequested) {
                    activity.activityRecognitionRequested = true;
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                            1030);
                    return;
                }
                Diag.d(TAG, "checkActivityRecognitionPermission already requested");
            } else {
                Diag.d(TAG, "checkActivityRecognitionPermission OK" + " (bypass: " + hasBypassFlag + ")");
            }
        }
        activity.checkLocationPermission();
    }

    /**
     * Below Android Q it asks for coarse and fine location together under code 1028. From Q on, it
     * first asks for foreground location under 1027; granting that re-enters this method, and if
     * PermissionUtils.LOCATION_PERMISSION is still missing while fine location is now granted, it
     * asks for background location under 1028. A 1028 result marks location as requested and moves
     * on to battery optimisation.
     */
    public final void checkLocationPermission() {
        Diag.d(TAG, "checkLocationPermission");
        boolean isMissing = ContextCompat.checkSelfPermission(this,
                PermissionUtils.LOCATION_PERMISSION) != PackageManager.PERMISSION_GRANTED;

        if (!isMissing) {
            Diag.d(TAG, "checkLocationPermission OK");
            checkBatteryOptimisation();
            return;
        }

        Diag.d(TAG, "checkLocationPermission missing permission");
        // Once location has been requested, a still-missing permission no longer prompts; the
        // refusal is already in missingPermissions.
        if (!locationRequested) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, 1028);
                return;
            } else {
                int fineLocationPermission = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION);
                if (fineLocationPermission == PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                    }, 1028);
                    return;
                }
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, 1027);
                return;
            }
        }
        Diag.d(TAG, "checkLocationPermission already requested");
        checkBatteryOptimisation();
    }

    /**
     * The first call sets the flag and asks MonitoringPermissionsActivity to request the
     * exemption. A true return means the activity waits, and onResume then calls
     * finishPermissions. A false return, or any later call, finishes at once.
     */
    public final void checkBatteryOptimisation() {
        if (!batteryOptimisationRequested) {
            batteryOptimisationRequested = true;

            if (MonitoringPermissionsActivity.requestBatteryOptimisation(this)) {
                return;
            }
        }

        finishPermissions();
    }

    /**
     * Starts a sync with DeepLinkSyncCallback without waiting for it, then ends the link. It
     * succeeds only if no permission was refused.
     */
    public final void finishPermissions() {
        Diag.d(TAG, "finishPermissions");
        Diag.d(TAG, "syncing...");
        LaunchService launchService = (LaunchService) ServiceFactory.getInstance(getApplicationContext())
                .getService(24);
        launchService.sync(new DeepLinkSyncCallback(this));

        if (missingPermissions.isEmpty()) {
            finishWithResult(true, "Login success");
        } else {
            StringBuilder sb = new StringBuilder("Missing Permissions: ");
            // Walks the list backwards, so ["Read Phone State Permission", "Activity Recognition
            // Permission"] becomes "Missing Permissions: Activity Recognition Permission, Read
            // Phone State Permission".
            for (int i = missingPermissions.size() - 1; i >= 0; i--) {
                sb.append(missingPermissions.get(i));
                if (i != 0) {
                    sb.append(", ");
                }
            }
            finishWithResult(false, sb.toString());
        }
    }

    @Override
    public void onDestroy() {
        Diag.d(TAG, "onDestroy");
        // Resets the prompt flags and dismisses the dialog so its window does not outlive the
        // activity.
        locationRequested = false;
        readPhoneStateRequested = false;
        activityRecognitionRequested = false;
        missingPermissions.clear();

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        Diag.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The request code shows which step of the chain asked, and each case continues with the
        // step that follows it.
        switch (requestCode) {
            case 1027:
                // A foreground grant leaves locationRequested false on purpose, so the re-check
                // can still ask for background location.
                if (PermissionUtils.allGranted(permissions, grantResults)) {
                    Diag.d(TAG, "Location Permission Foreground granted");
                    checkLocationPermission();
                } else {
                    locationRequested = true;
                    Diag.e(TAG, "User failed to grant Foreground location permission");
                    missingPermissions.add("Foreground Location Permission");
                    checkBatteryOptimisation();
                }
                break;
            case 1028:
                // Set whatever the answer, so checkLocationPermission will not show the background
                // prompt again.
                locationRequested = true;
                if (PermissionUtils.allGranted(permissions, grantResults)) {
                    Diag.d(TAG, "Location Permission Background granted");
                } else {
                    Diag.e(TAG, "User failed to grant Background location permission");
                    missingPermissions.add("Background Location Permission");
                }
                checkBatteryOptimisation();
                break;
            case 1029:
                if (PermissionUtils.allGranted(permissions, grantResults)) {
                    Diag.d(TAG, "Read phone state Permission granted");
                } else {
                    Diag.e(TAG, "User failed to grant Read phone state permission");
                    missingPermissions.add("Read Phone State Permission");
                }
                // Whatever the answer, phone-state handling ends here and the engine start
                // follows.
                startEngineAndCheckPermissions();
                break;
            case 1030:
                if (PermissionUtils.allGranted(permissions, grantResults)) {
                    Diag.d(TAG, "Activity Recognition Permission granted");
                } else {
                    Diag.e(TAG, "User failed to grant Activity Recognition permission");
                    missingPermissions.add("Activity Recognition Permission");
                }
                checkLocationPermission();
                break;
            default:
                Diag.e(TAG, "Got unexpected result request code " + requestCode);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Diag.d(TAG, "onResume");

        // Only true after checkBatteryOptimisation has run; the setting's state is logged, and the
        // flow finishes either way.
        if (batteryOptimisationRequested) {
            if (MonitoringPermissionsActivity.isBatteryOptimised(this)) {
                Diag.e(TAG, "User failed to grant battery optimisation");
            } else {
                Diag.d(TAG, "Battery optimisation granted");
            }

            finishPermissions();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Diag.d(TAG, "onStart");
    }

    @Override
    public void onStop() {
        Diag.d(TAG, "onStop");
        super.onStop();
    }

    /**
     * Posts to the UI thread so engine, network and permission callbacks can all call it. The
     * isFinishing/isDestroyed guard turns every call after the first finish into a no-op. The
     * result code is always RESULT_OK, and the real outcome is carried in the "success" extra;
     * overridePendingTransition(0, 0) turns off the closing animation.
     */
    public final void finishWithResult(final boolean success, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && !isDestroyed()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    Intent intent = new Intent();
                    intent.putExtra("success", success);
                    intent.putExtra("message", message);
                    setResult(RESULT_OK, intent);

                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
    }

    public enum DeepLinkAction {
        login, logout, unknown
    }
}
