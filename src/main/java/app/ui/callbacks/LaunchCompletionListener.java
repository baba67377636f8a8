/*
 * Completion handler for a launch started from the settings screen. It holds the loading dialog to
 * close and the monitoring mode that was launched. Both outcomes run on the UI thread and cancel
 * the loading dialog first. A failure shows a generic launch-error dialog. On success the
 * launchFromSplash flag chooses between moving on to the permission screen and updating the
 * settings toggles in place.
 */
package app.ui.callbacks;

import android.content.Intent;

import com.talvolia.activities.MonitoringPermissionsActivity;
import com.talvolia.activities.SettingsActivity;
import com.mivaren.context.CompletionListener;

import gov.ca.dmv.testbuddy.R;

import app.common.Dialogs;
import app.common.MonitoringModeManager;
import app.ui.TextWithToggleFragment;
import androidx.appcompat.app.AlertDialog;

public class LaunchCompletionListener implements CompletionListener {

    private final SettingsActivity settingsActivity;
    private final AlertDialog loadingDialog;
    /**
     * True sends the user to the permission screen on success; false keeps this screen and
     * refreshes its toggles.
     */
    private final boolean launchFromSplash;
    /**
     * The mode that was just launched; on success it is read to set both toggles.
     */
    private final MonitoringModeManager.MonitoringMode launchOptions;

    public LaunchCompletionListener(SettingsActivity settingsActivity, AlertDialog loadingDialog,
                                    boolean launchFromSplash, MonitoringModeManager.MonitoringMode launchOptions) {
        this.settingsActivity = settingsActivity;
        this.loadingDialog = loadingDialog;
        this.launchFromSplash = launchFromSplash;
        this.launchOptions = launchOptions;
    }

    @Override
    public void OnFail(int retryCount, String errorMessage) {
        settingsActivity.runOnUi(new Runnable() {
            @Override
            public void run() {
                loadingDialog.cancel();
                Dialogs.showOkDialog(settingsActivity,
                        settingsActivity.getResources().getString(R.string.error),
                        settingsActivity.getResources().getString(R.string.launch_error),
                        null);
            }
        });
    }

    @Override
    public void OnSuccess() {
        settingsActivity.runOnUi(new Runnable() {
            @Override
            public void run() {
                loadingDialog.cancel();
                // A mode that lacks its physical-activity permission opens the permission screen,
                // which goes on to LauncherActivity, and finishes this activity so it leaves the
                // back stack. The (0, 0) transition turns the animation off.
                if (launchFromSplash) {
                    Intent i = new Intent(settingsActivity, MonitoringPermissionsActivity.class);
                    settingsActivity.startActivity(i);
                    settingsActivity.overridePendingTransition(0, 0);
                    settingsActivity.finish();
                } else {
                    TextWithToggleFragment monitorDriveItem = settingsActivity.monitorDriveItem;
                    // Each toggle is updated only if the activity has created it; a null field is
                    // skipped.
                    if (monitorDriveItem != null) {
                        // The toggle states follow the launched mode, not a fresh read of the
                        // stored settings.
                        monitorDriveItem.setToggled(MonitoringModeManager.isMonitorDriveEnabled(launchOptions));
                    }

                    TextWithToggleFragment manualDriveItem = settingsActivity.manualDriveItem;
                    if (manualDriveItem != null) {
                        manualDriveItem.setToggled(MonitoringModeManager.isManualDriveEnabled(launchOptions));
                    }
                }
            }
        });
    }
}
