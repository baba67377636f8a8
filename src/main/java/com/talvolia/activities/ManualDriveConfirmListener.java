/*
 * Applies the manual or automatic monitoring mode when the user accepts the confirmation dialog
 * shown by ManualDriveTask.
 */
package com.talvolia.activities;

import android.content.DialogInterface;

import app.common.Account;
import app.common.MonitoringModeManager;

public class ManualDriveConfirmListener implements DialogInterface.OnClickListener {
    public final ManualDriveTask task;

    public ManualDriveConfirmListener(ManualDriveTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        MonitoringModeManager.MonitoringMode mode;
        // Accounts that should monitor get the plain modes and others get the FORCED variants,
        // e.g. enabled true with shouldMonitor false yields MANUAL_FORCED.
        if (Account.getInstance(this.task.settingsActivity).shouldMonitor())
            mode = this.task.enabled ? MonitoringModeManager.MonitoringMode.MANUAL : MonitoringModeManager.MonitoringMode.AUTOMATIC;
        else
            mode = this.task.enabled ? MonitoringModeManager.MonitoringMode.MANUAL_FORCED : MonitoringModeManager.MonitoringMode.AUTOMATIC_FORCED;

        // Hands off to the shared start path, which shows a progress dialog and starts the engine
        // with the chosen mode.
        SettingsActivity.startMonitoring(this.task.settingsActivity, mode);
    }
}
