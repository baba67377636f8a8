/*
 * Confirm-button handler for logging out. It shows progress, then starts the sync held by the
 * service registered under 19, passing a LogoutConfirmCallback that decides what follows.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.talvolia.activities.SettingsActivity;

import app.service.LogoutManager;
import app.service.ServiceFactory;

public class LogoutDialogListener implements DialogInterface.OnClickListener {

    private final SettingsActivity settingsActivity;

    public LogoutDialogListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        settingsActivity.showProgress();
        ServiceFactory serviceRegistry = settingsActivity.getServiceRegistry();
        // With no registry yet, no sync is started.
        if (serviceRegistry != null) {
            ((LogoutManager) serviceRegistry.getService(19)).runSyncUp(
                    new LogoutConfirmCallback(settingsActivity));
        }
    }
}
