/*
 * Click handler on the permissions screen that reports option 0 to the activity's
 * onOptionSelected; the clicked view is ignored.
 */
package app.ui.callbacks;

import android.view.View;

import com.talvolia.activities.MonitoringPermissionsActivity;

public final class PermissionsOptionClickListener implements View.OnClickListener {
    private final MonitoringPermissionsActivity permissionsActivity;

    public PermissionsOptionClickListener(MonitoringPermissionsActivity permissionsActivity) {
        this.permissionsActivity = permissionsActivity;
    }

    @Override
    public final void onClick(View view) {
        this.permissionsActivity.onOptionSelected(0);
    }
}
