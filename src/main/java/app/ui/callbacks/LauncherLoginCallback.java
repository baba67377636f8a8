/*
 * Implements AccountManager's auth callback for the launcher. Both outcomes check the launcher's
 * isAlive flag first. The rest of the work is posted with runOnUiThread, so screens are started
 * from the UI thread.
 */
package app.ui.callbacks;

import android.content.Intent;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.activities.ReLoginActivity;
import com.talvolia.activities.SignUpOrLoginActivity;
import com.mivaren.context.Diag;

import app.api.ApiError;
import app.service.AccountManager;
import app.service.AuthService;

import gov.ca.dmv.testbuddy.R;
import util.StringUtils;

/**
 * Outcome of the launcher's login with the stored credentials. Success goes on to the phone
 * permission check and the engine start. Without stored credentials the welcome screen opens;
 * stored credentials that fail open the re-login screen with the error.
 */
public class LauncherLoginCallback implements AccountManager.AuthCallback {
    public final LauncherActivity activity;

    public LauncherLoginCallback(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        Diag.d("LauncherActivity", "checkRegistration loginUser OK");
        // isAlive is read on the calling thread, so a launcher that is already gone gets no
        // further step.
        if (activity.isAlive) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.checkPhonePermissionAndStart();
                }
            });
        }
    }

    @Override
    public void onFailure(final ApiError error) {
        Diag.d("LauncherActivity", "checkRegistration loginUser KO: " + error.getErrorMessage());
        if (!activity.isAlive) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The stored session is read only after the failure, from the AccountManager held
                // as service 23, to tell missing credentials from rejected ones.
                AuthService auth = ((AccountManager) activity.getServices().getService(23)).client;
                Intent intent;
                // Either field empty counts as no stored credentials. For example, a username with
                // an empty password opens SignUpOrLoginActivity with no error extras.
                if (StringUtils.isEmpty(auth.session.getUsername()) || StringUtils.isEmpty(auth.session.getPassword())) {
                    intent = new Intent(activity, SignUpOrLoginActivity.class);
                } else {
                    intent = new Intent(activity, ReLoginActivity.class);
                    // ReLoginActivity receives the error's code and message under these two keys.
                    intent.putExtra("KeyErrorCode", error.getCode());
                    intent.putExtra("KeyErrorMessage", error.getErrorMessage());
                }
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.stay, R.anim.stay);
                activity.finish();
            }
        });
    }
}
