/*
 * Handles the outcome of the sync that runs before logging out. Success posts LogoutRunnable
 * straight to the UI thread. An error dismisses the progress indicator and shows a warning with
 * two buttons: the logout button still posts LogoutRunnable, and the cancel button's listener is
 * empty, so nothing more happens from this class.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.talvolia.activities.SettingsActivity;

import gov.ca.dmv.testbuddy.R;

import app.common.Dialogs;
import app.service.LogoutManager;

public class LogoutConfirmCallback implements LogoutManager.LogoutListener {

    private final SettingsActivity settingsActivity;

    public LogoutConfirmCallback(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onError(String errorMessage) {
        // The warning lets the user choose to log out even though the pre-logout sync failed.
        settingsActivity.runOnUi(new Runnable() {
            @Override
            public void run() {
                settingsActivity.dismissProgress();
                Dialogs.showCustomDialog(settingsActivity,
                        settingsActivity.getResources().getString(R.string.warning),
                        settingsActivity.getResources().getString(R.string.log_out_message),
                        settingsActivity.getResources().getString(R.string.logout),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The click is posted through runOnUi again, so LogoutRunnable
                                // runs on the UI thread in the same way as on the success path.
                                settingsActivity.runOnUi(new LogoutRunnable(settingsActivity));
                            }
                        },
                        settingsActivity.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
            }
        });
    }

    @Override
    public void onSuccess() {
        settingsActivity.runOnUi(new LogoutRunnable(settingsActivity));
    }
}
