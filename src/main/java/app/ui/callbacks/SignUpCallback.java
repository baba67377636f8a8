/*
 * Implements AccountManager's register listener. Both outcomes go through the same static helpers
 * of SignUpOrLoginActivity that the device login uses.
 */
package app.ui.callbacks;

import com.talvolia.activities.SignUpOrLoginActivity;

import app.api.ApiError;
import app.service.AccountManager;

/**
 * Outcome of a guest sign-up from the agreement dialog: the launcher starts again with the new
 * account, or the error is shown.
 */
public class SignUpCallback implements AccountManager.RegisterListener {
    public final SignUpOrLoginActivity activity;

    public SignUpCallback(SignUpOrLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        SignUpOrLoginActivity.restartLauncher(activity);
    }

    @Override
    public void onFailure(ApiError error) {
        // Only the message text reaches the error screen.
        SignUpOrLoginActivity.showErrorScreen(activity, error.getErrorMessage());
    }
}
