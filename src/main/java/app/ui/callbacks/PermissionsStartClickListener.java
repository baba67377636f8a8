/*
 * Click handler that starts the permissions screen's permission flow by passing that activity to
 * the static startPermissionFlow method; the clicked view is ignored.
 */
package app.ui.callbacks;

import android.view.View;

import com.talvolia.activities.MonitoringPermissionsActivity;

public final class PermissionsStartClickListener implements View.OnClickListener {
    private final MonitoringPermissionsActivity permissionsActivity;

    public PermissionsStartClickListener(MonitoringPermissionsActivity permissionsActivity) {
        this.permissionsActivity = permissionsActivity;
    }

    @Override
    public final void onClick(View view) {
        MonitoringPermissionsActivity.startPermissionFlow(this.permissionsActivity);
    }
}
