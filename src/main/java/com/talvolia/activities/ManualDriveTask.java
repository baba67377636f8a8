/*
 * Runs when the manual-detection switch flips. If monitoring is off, it reverts the switch and
 * tells the user to start monitoring first; otherwise it asks for confirmation. The outcome goes
 * to ManualDriveConfirmListener or ManualDriveCancelListener, which both read this task's activity
 * and requested state.
 */
package com.talvolia.activities;

import gov.ca.dmv.testbuddy.R;

import app.common.Dialogs;
import app.common.MonitoringModeManager;
import app.ui.TextWithToggleFragment;

public class ManualDriveTask implements Runnable {
    public final SettingsActivity settingsActivity;
    /**
     * Requested switch state: true asks for manual mode, false for automatic.
     */
    public final boolean enabled;

    public ManualDriveTask(SettingsActivity settingsActivity, boolean enabled) {
        this.settingsActivity = settingsActivity;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        MonitoringModeManager.MonitoringMode mode = MonitoringModeManager.getMonitoringMode(this.settingsActivity.getApplicationContext());
        // Manual mode is only offered while monitoring; because the switch has already moved, it
        // is set back to !enabled.
        if (!MonitoringModeManager.isMonitoring(mode)) {
            TextWithToggleFragment manualDriveItem = this.settingsActivity.manualDriveItem;
            if (manualDriveItem != null)
                manualDriveItem.setToggled(!this.enabled);
            Dialogs.showOkDialog(this.settingsActivity, "", this.settingsActivity.getResources().getString(R.string.drive_monitoring_start_monitoring_first), null);
        } else {
            String title = this.settingsActivity.getResources().getString(R.string.please_confirm);
            String message = this.settingsActivity.getResources().getString(R.string.do_you_want_switch_monitoring, this.settingsActivity.getResources().getString(this.enabled ? R.string.manual : R.string.automatic));

            // Enabling manual mode appends a warning that drives are not detected until the user
            // starts them.
            if (this.enabled)
                message = message + "\n\n" + this.settingsActivity.getResources().getString(R.string.no_drive_detected_until_started_by_you);
            Dialogs.showYesNoDialog(this.settingsActivity, title, message, new ManualDriveConfirmListener(this), new ManualDriveCancelListener(this));
        }
    }
}
