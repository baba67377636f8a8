/*
 * Reverts the manual-detection switch when the user declines the confirmation dialog shown by
 * ManualDriveTask.
 */
package com.talvolia.activities;

import android.content.DialogInterface;

import app.ui.TextWithToggleFragment;

public class ManualDriveCancelListener implements DialogInterface.OnClickListener {
    public final ManualDriveTask task;

    public ManualDriveCancelListener(ManualDriveTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        TextWithToggleFragment manualDriveItem = this.task.settingsActivity.manualDriveItem;
        if (manualDriveItem != null) {
            // The switch already shows the requested state, so setting !enabled puts it back; no
            // monitoring mode is changed here.
            manualDriveItem.setToggled(!this.task.enabled);
        }
    }
}
