/*
 * Leaves the sign-up or login screen for the launcher. It dismisses the progress indicator, starts
 * LauncherActivity with fixed flags, applies the stay animation and finishes itself.
 */
package app.ui.callbacks;

import android.content.Intent;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.activities.SignUpOrLoginActivity;

import gov.ca.dmv.testbuddy.R;

public class RestartLauncherRunnable implements Runnable {
    public final SignUpOrLoginActivity activity;

    public RestartLauncherRunnable(SignUpOrLoginActivity signUpOrLoginActivity) {
        this.activity = signUpOrLoginActivity;
    }

    @Override
    public void run() {
        this.activity.dismissProgress();
        Intent intent = new Intent(this.activity, LauncherActivity.class);
        intent.addFlags(603979776);
        this.activity.startActivity(intent);
        SignUpOrLoginActivity signUpOrLoginActivity = this.activity;
        // The same stay animation is given for both the entering and the exiting screen.
        signUpOrLoginActivity.overridePendingTransition(R.anim.stay, R.anim.stay);
        this.activity.finish();
    }
}
