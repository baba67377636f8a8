/*
 * Turns a flip of the monitor-drives switch into a monitoring mode and applies it. The mode
 * depends on whether the account should monitor, on the requested state and, when turning off, on
 * whether the engine reports itself synchronized. AUTOMATIC, UNMONITORED and MUTED are applied at
 * once through SettingsActivity.startMonitoring. The other modes go through a MonitorModePrompt on
 * the UI thread, with a MonitorDriveCallback carrying the chosen mode.
 */
package com.talvolia.activities;

import android.content.Context;

import com.talvolia.workers.MonitorModePrompt;
import com.talvolia.workers.MonitorModeWorker2;
import com.mivaren.context.Engine;

import app.common.Account;
import app.common.MonitoringModeManager;
import app.ui.TextWithToggleFragment;

public class MonitorDriveTask implements Runnable {
    public final SettingsActivity settingsActivity;
    public final boolean enabled;

    public MonitorDriveTask(SettingsActivity settingsActivity, boolean enabled) {
        this.settingsActivity = settingsActivity;
        this.enabled = enabled;
    }

    @Override
    public void run() {
        final MonitoringModeManager.MonitoringMode mode;
        // Example: shouldMonitor true, enabled false and the engine synchronized give
        // UNMONITORED_FORCED, which takes the prompt path below.
        if (Account.getInstance(this.settingsActivity).shouldMonitor()) {
            if (this.enabled)
                mode = MonitoringModeManager.MonitoringMode.AUTOMATIC;
            else
                mode = Engine.IsSynchronized() ? MonitoringModeManager.MonitoringMode.UNMONITORED_FORCED : MonitoringModeManager.MonitoringMode.MUTED_FORCED;
        } else {
            if (this.enabled)
                mode = MonitoringModeManager.MonitoringMode.AUTOMATIC_FORCED;
            else
                mode = Engine.IsSynchronized() ? MonitoringModeManager.MonitoringMode.UNMONITORED : MonitoringModeManager.MonitoringMode.MUTED;
        }

        if ((mode == MonitoringModeManager.MonitoringMode.AUTOMATIC)
                || (mode == MonitoringModeManager.MonitoringMode.UNMONITORED)
                || (mode == MonitoringModeManager.MonitoringMode.MUTED)) {
            // Cancels any pending restart in MonitorModeWorker2 before the mode is applied
            // directly.
            MonitorModeWorker2.cancelRestart(this.settingsActivity.getApplicationContext());
            SettingsActivity.startMonitoring(this.settingsActivity, mode);
            TextWithToggleFragment monitorDriveItem = this.settingsActivity.monitorDriveItem;
            // Refreshes the summary text, which includes any expiration timestamp kept by
            // MonitorModeWorker2.
            if (monitorDriveItem != null)
                monitorDriveItem.textView.setText(this.settingsActivity.getMonitorSummary());
        } else {
            // forced modes ask the user first
            SettingsActivity activity = this.settingsActivity;
            boolean disabled = !this.enabled;
            MonitorDriveCallback callback = new MonitorDriveCallback(this, mode);
            if (activity != null) {
                Context context = activity.getApplicationContext();
                activity.runOnUiThread(new MonitorModePrompt(activity, context, disabled, callback));
            }
        }
    }
}
