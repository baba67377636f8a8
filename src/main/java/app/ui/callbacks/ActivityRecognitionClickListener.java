/*
 * Click handler that asks for the physical-activity recognition permission on behalf of the
 * permissions screen, first recording the request time on that activity. On devices below API 29 a
 * click does nothing.
 */
package app.ui.callbacks;

import android.os.Build;
import android.view.View;

import com.talvolia.activities.MonitoringPermissionsActivity;

import androidx.core.app.ActivityCompat;

public final class ActivityRecognitionClickListener implements View.OnClickListener {
    private final MonitoringPermissionsActivity permissionsActivity;

    public ActivityRecognitionClickListener(MonitoringPermissionsActivity permissionsActivity) {
        this.permissionsActivity = permissionsActivity;
    }

    @Override
    public final void onClick(View view) {
        MonitoringPermissionsActivity activity = this.permissionsActivity;

        // From API 29 this permission must be requested at runtime, so older versions skip both
        // the time stamp and the request.
        if (Build.VERSION.SDK_INT >= 29) {
            activity.permissionRequestTime = System.currentTimeMillis();

            String[] permissions = new String[]{"android.permission.ACTIVITY_RECOGNITION"};
            // Android passes 1030 back with the result, so the activity can tell this request
            // apart from others.
            ActivityCompat.requestPermissions(activity, permissions, 1030);
        }
    }
}
