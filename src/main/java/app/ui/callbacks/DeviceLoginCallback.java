/*
 * Implements AccountManager's auth callback for one device login attempt. Both outcomes log the
 * device id under the SignUpOrLoginActivity tag and then pass the activity to a static helper of
 * that activity.
 */
package app.ui.callbacks;

import com.talvolia.activities.SignUpOrLoginActivity;
import com.mivaren.context.Diag;

import app.api.ApiError;
import app.service.AccountManager;

/**
 * Outcome of a device-account login (the engine's device id as the user): the launcher starts
 * again with it, or the error is shown.
 */
public class DeviceLoginCallback implements AccountManager.AuthCallback {
    public final SignUpOrLoginActivity activity;
    public final String deviceId;

    public DeviceLoginCallback(SignUpOrLoginActivity activity, String deviceId) {
        this.activity = activity;
        this.deviceId = deviceId;
    }

    @Override
    public void onSuccess() {
        Diag.d("SignUpOrLoginActivity", "device login OK: " + deviceId);
        SignUpOrLoginActivity.restartLauncher(activity);
    }

    @Override
    public void onFailure(ApiError error) {
        Diag.e("SignUpOrLoginActivity", "device login KO: " + deviceId + " " + error.getErrorMessage());
        // Only the error's message text goes further; its code is dropped here.
        SignUpOrLoginActivity.showErrorScreen(activity, error.getErrorMessage());
    }
}
