/*
 * Acts as a startup gate run on each resume: it checks that Google Play services are available,
 * then that the account is logged in, then whether the read-phone-state permission must be
 * requested, and finally restarts the engine through BWApplication. If Play services are
 * unavailable, an error dialog is shown and the chain stops. If the user is not logged in, the
 * stored session credentials drive a login whose result goes to LauncherLoginCallback. Request
 * flags are reset in onStart, and presentTabs posts a LauncherTask only while isAlive is true.
 */
package com.talvolia.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import app.ui.callbacks.BaseTTActivity;
import app.ui.callbacks.EngineStartListener;
import app.ui.callbacks.LauncherLoginCallback;
import app.ui.callbacks.LauncherTask;

import com.talvolia.common.BWApplication;
import com.mivaren.context.Diag;

import app.common.Account;
import app.common.ConfigReader;
import app.common.PermissionUtils;
import app.common.TypefaceCache;

import androidx.core.content.ContextCompat;

import app.api.ApiError;

import gov.ca.dmv.testbuddy.R;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.GoogleApiAvailability;

import app.service.AccountManager;
import app.service.AuthCallbackAdapter;
import app.service.AuthService;
import app.service.ServiceFactory;
import app.service.ThemeApplier;

import util.StringUtils;

public class LauncherActivity extends Activity {

    /**
     * True from onStart until onDestroy, so it stays true while the activity is merely stopped;
     * presentTabs posts nothing once it is false.
     */
    public boolean isAlive = false;
    public boolean locationPermissionDenied;
    /**
     * Lets checkPhonePermissionAndStart ask only once per start; on a later pass with the
     * permission still missing, it logs and goes on to start the engine.
     */
    public boolean readPhoneStateRequested;
    public boolean activityRecognitionRequested;
    public boolean backgroundLocationRequested;

    public static final int DEFAULT_VALUE = 0;

    public ThemeApplier branding;

    public final void presentTabs() {
        Diag.d(LauncherActivity.class.getSimpleName(), "presentTabsActivity " + (isAlive ? "(LauncherActivity is alive)" : "(LauncherActivity is not alive)"));
        if (isAlive) {
            runOnUiThread(new LauncherTask(this, 1));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Diag.d(LauncherActivity.class.getSimpleName(), "onCreate");
        setContentView(R.layout.launcher_layout);
        ImageView logo = findViewById(R.id.id_logo);
        // Service 29 is fetched once per instance and cast to ThemeApplier to supply the logo.
        if (branding == null) {
            branding = (ThemeApplier) getServices().getService(29);
        }
        logo.setImageDrawable(branding.logo);

        Typeface lato_regular = TypefaceCache
                .getTypeface(this, "fonts/Lato-Regular.ttf");
        TextView textView = findViewById(R.id.id_text_view);
        textView.setTypeface(lato_regular);
        textView.setTextColor(ContextCompat.getColor(this, R.color.dark_gray));
        BaseTTActivity.applyEdgeToEdge(getWindow(), findViewById(R.id.root_layout),
                findViewById(R.id.activity_status_bar));
    }

    public final ServiceFactory getServices() {
        return ServiceFactory.getInstance(getApplicationContext());
    }

    @Override
    public void onDestroy() {
        isAlive = false;
        Diag.d(LauncherActivity.class.getSimpleName(), "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        Diag.d(LauncherActivity.class.getSimpleName(), "onPause");
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1027 and 1028 are foreground and background location, 1029 is read phone state and
        // 1030 is activity recognition, matching the log lines. Only the location codes change
        // state, and no branch restarts the flow, which resumes through onResume after the
        // permission dialog closes.
        switch (requestCode) {
            case 1027:
                if (PermissionUtils.isGranted(permissions, grantResults)) {
                    Diag.d(LauncherActivity.class.getSimpleName(), "Location Permission Foreground granted");
                } else {
                    locationPermissionDenied = true;
                    Diag.e(LauncherActivity.class.getSimpleName(), "User failed to grant Foreground location permission");
                }
                break;
            case 1028:
                locationPermissionDenied = true;
                if (PermissionUtils.isGranted(permissions, grantResults)) {
                    Diag.d(LauncherActivity.class.getSimpleName(), "Location Permission Background granted");
                } else {
                    Diag.e(LauncherActivity.class.getSimpleName(), "User failed to grant Background location permission");
                }
                break;
            case 1029:
                if (PermissionUtils.isGranted(permissions, grantResults)) {
                    Diag.d(LauncherActivity.class.getSimpleName(), "Read phone state Permission granted");
                } else {
                    Diag.e(LauncherActivity.class.getSimpleName(), "User failed to grant Read phone state permission");
                }
                break;
            case 1030:
                if (PermissionUtils.isGranted(permissions, grantResults)) {
                    Diag.d(LauncherActivity.class.getSimpleName(), "Activity Recognition Permission granted");
                } else {
                    Diag.e(LauncherActivity.class.getSimpleName(), "User failed to grant Activity Recognition permission");
                }
                break;
            default:
                Diag.e(LauncherActivity.class.getSimpleName(), "Got unexpected result request code " + requestCode);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Diag.d(LauncherActivity.class.getSimpleName(), "onResume");
        Diag.d(LauncherActivity.class.getSimpleName(), "checkGoogleApi");
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this,
                GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        // 0 is ConnectionResult.SUCCESS; any other code shows the Play services error dialog and
        // returns, so login and engine start wait for a later resume.
        if (resultCode != 0) {
            Diag.d(LauncherActivity.class.getSimpleName(), "checkGoogleApi KO: " + resultCode);
            // Any exception from building or showing the error dialog is logged rather than
            // crashing the launcher.
            try {
                Dialog onErrorDialog = apiAvailability.getErrorDialog(this, resultCode, 0);
                onErrorDialog.show();
            } catch (Exception fail) {
                Diag.e(LauncherActivity.class.getSimpleName(), "getErrorDialog failed", fail);
            }
            return;
        } else {
            Diag.d(LauncherActivity.class.getSimpleName(), "checkGoogleApi OK");
        }

        Diag.d(LauncherActivity.class.getSimpleName(), "checkRegistration");
        Account acc = Account.getInstance(this);
        if (acc.isLoggedIn()) {
            Diag.d(LauncherActivity.class.getSimpleName(), "checkRegistration OK");
            //
            // Play services are available and the user is logged in,
            // so continue with the permission checks.
            //
            checkPhonePermissionAndStart();
        } else {
            Diag.d(LauncherActivity.class.getSimpleName(), "checkRegistration loginUser");
            AccountManager authentication = (AccountManager) getServices().getService(23);
            LauncherLoginCallback callback = new LauncherLoginCallback(this);
            AuthService authService = authentication.client;
            AuthCallbackAdapter adapter = new AuthCallbackAdapter(authentication, callback);
            String username = authService.session.getUsername();
            String password = authService.session.getPassword();
            // Both stored values must be non-empty; otherwise the adapter gets an ApiError at
            // once, so the login callback sees a failure without a login call. The message carries
            // the username but not the password.
            if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password)) {
                authService.login(username, password, adapter);
            } else {
                adapter.onError(new ApiError("username or password missing: " + username));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Diag.d(LauncherActivity.class.getSimpleName(), "onStart");
        // Reset on every start, so after returning from the background each permission can be
        // requested again.
        isAlive = true;
        locationPermissionDenied = false;
        readPhoneStateRequested = false;
        activityRecognitionRequested = false;
        backgroundLocationRequested = false;
    }

    @Override
    public void onStop() {
        Diag.d(LauncherActivity.class.getSimpleName(), "onStop");
        super.onStop();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            // Exceptions from starting an activity are logged and swallowed instead of propagating
            // out of the launcher.
            super.startActivityForResult(intent, requestCode);
        } catch (Exception fail) {
            Diag.e(LauncherActivity.class.getSimpleName(), "startActivityForResult exception: " + fail.toString());
        }
    }

    public final void checkPhonePermissionAndStart() {
        Diag.d(LauncherActivity.class.getSimpleName(), "checkReadPhoneStatePermission");
        //
        // only checking if we need to request, and are not currently doing so
        //
        if (ConfigReader.getBoolean(this, "read.phone.state.permission.request", false)) {
            if (ContextCompat
                    .checkSelfPermission(this,
                            android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Diag.d(LauncherActivity.class.getSimpleName(), "checkReadPhoneStatePermission not granted");
                if (!readPhoneStateRequested) {
                    readPhoneStateRequested = true;
                    // Returns right after the request; the engine is started on a later pass
                    // through onResume, whether the permission was granted or not.
                    ActivityCompat.requestPermissions(this,
                            new String[]{android.Manifest.permission.READ_PHONE_STATE},
                            1029);
                    return;
                } else {
                    Diag.d(LauncherActivity.class.getSimpleName(), "checkReadPhoneStatePermission already requested");
                }
            } else {
                Diag.d(LauncherActivity.class.getSimpleName(), "checkReadPhoneStatePermission granted");
            }
        } else {
            Diag.d(LauncherActivity.class.getSimpleName(), "checkReadPhoneStatePermission not needed");
        }
        Diag.d(LauncherActivity.class.getSimpleName(), "startEngine");
        ((BWApplication) getApplication()).restartEngine(true, false, new EngineStartListener(this));
    }
}
