/*
 * Click handler that shows or hides the permissions screen's details text.
 */
package app.ui.callbacks;

import android.view.View;

import com.talvolia.activities.MonitoringPermissionsActivity;

public final class ToggleVisibilityClickListener implements View.OnClickListener {
    private final MonitoringPermissionsActivity permissionsActivity;

    public ToggleVisibilityClickListener(MonitoringPermissionsActivity permissionsActivity) {
        this.permissionsActivity = permissionsActivity;
    }

    @Override
    public final void onClick(View view) {
        // 8 is View.GONE, so a gone view becomes visible, and a visible or invisible one becomes
        // gone.
        this.permissionsActivity.detailsText.setVisibility(this.permissionsActivity.detailsText.getVisibility() == 8 ? View.VISIBLE : View.GONE);
    }
}
