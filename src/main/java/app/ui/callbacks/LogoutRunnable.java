/*
 * Hands the application's logout a listener whose result is carried through the activity's
 * runOnUi. Only there is the progress closed and either the launcher started or the refusal shown.
 * The runnable is meant to run after the sync-up, as its caller orders it.
 */
package app.ui.callbacks;

import android.content.Intent;

import com.talvolia.activities.LauncherActivity;
import com.talvolia.activities.SettingsActivity;
import com.talvolia.common.BWApplication;

import app.common.Dialogs;

import gov.ca.dmv.testbuddy.R;

/**
 * The last step of a log out from Settings, after the sync-up: the application signs out
 * (workers, services, engine, stored credentials) and the launcher starts over in a new task,
 * which then offers sign-up or log-in. A refused log out (an engine start is running) closes the
 * progress and says so.
 */
public class LogoutRunnable implements Runnable {
    public final SettingsActivity settingsActivity;

    public LogoutRunnable(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void run() {
        // All view work waits for onResult, so nothing changes on screen until logout has decided.
        settingsActivity.getBWApp().logout(new BWApplication.LogoutListener() {
            @Override
            public void onResult(final boolean result) {
                settingsActivity.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        // The progress closes on both outcomes, before any new screen or dialog.
                        settingsActivity.dismissProgress();
                        if (result) {
                            Intent intent = new Intent(settingsActivity, LauncherActivity.class);
                            // NEW_TASK with CLEAR_TASK removes every activity of the old task, so
                            // Back cannot return to screens of the signed-out session.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            settingsActivity.startActivity(intent);
                            settingsActivity.finish();
                        } else {
                            // On refusal the user stays on Settings. The dialog body is the logout
                            // string resource.
                            Dialogs.showOkDialog(settingsActivity,
                                    settingsActivity.getString(R.string.error),
                                    settingsActivity.getString(R.string.logout), null);
                        }
                    }
                });
            }
        });
    }
}
