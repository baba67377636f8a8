/*
 * Opens the system app-details settings screen for this app when a dialog button is clicked. The
 * package name comes from the monitoring-permissions activity held by the listener.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talvolia.activities.MonitoringPermissionsActivity;

import java.util.Objects;

/**
 * Opens the app's details page in the system settings.
 */
public final class PermissionSettingsClickListener implements DialogInterface.OnClickListener {
    public final MonitoringPermissionsActivity activity;

    public PermissionSettingsClickListener(MonitoringPermissionsActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        MonitoringPermissionsActivity monitoringPermissionsActivity = this.activity;
        int defaultValue = MonitoringPermissionsActivity.DEFAULT_VALUE;
        // Throws NullPointerException before any intent is built if the listener holds no
        // activity.
        Objects.requireNonNull(monitoringPermissionsActivity);
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory("android.intent.category.DEFAULT");
        // The package: URI selects this app's own entry in the settings.
        intent.setData(Uri.parse("package:" + monitoringPermissionsActivity.getPackageName()));
        // NEW_TASK starts settings in its own task, NO_HISTORY drops it from the back stack once
        // the user leaves it, and EXCLUDE_FROM_RECENTS keeps it off the recents screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        monitoringPermissionsActivity.startActivity(intent);
    }
}
