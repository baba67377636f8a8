/*
 * Handles clicks for two screens, choosing the action by kind and casting target to match it. Kind
 * 0 asks for background location on a MonitoringPermissionsActivity, and kind 1 shows or hides
 * that activity's background info text. Any other kind forwards a register choice to a
 * LoginFragment's listener. A target of the wrong type for its kind throws ClassCastException.
 */
package app.ui.callbacks;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.talvolia.activities.MonitoringPermissionsActivity;

import gov.ca.dmv.testbuddy.R;

import androidx.core.app.ActivityCompat;
import app.common.Dialogs;
import app.ui.LoginFragment;
import app.ui.WelcomeFragment;

/**
 * Click listener shared by several screens; kind selects the action and the type of target.
 */
public final class MonitoringClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public MonitoringClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MonitoringPermissionsActivity activity = (MonitoringPermissionsActivity) target;
                // When the activity reports background access as not ready, only an explanatory
                // dialog with an empty title is shown and no request is made. Below API 29 neither
                // branch runs and the click has no effect.
                if (MonitoringPermissionsActivity.isBackgroundNotReady(activity)) {
                    Dialogs.showMessageDialog(
                            activity,
                            "",
                            activity.getString(R.string.monitoring_permission_background_not_ready),
                            activity.getString(R.string.ok),
                            DismissClickListener.INSTANCE);
                } else if (Build.VERSION.SDK_INT >= 29) {
                    // The request time is stored before asking, and 1028 is the request code that
                    // comes back with the permission result.
                    activity.permissionRequestTime = System.currentTimeMillis();
                    ActivityCompat.requestPermissions(activity,
                            new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, 1028);
                }
                return;
            }

            case 1: {
                TextView mBackgroundInfo = ((MonitoringPermissionsActivity) target).backgroundInfoText;
                mBackgroundInfo.setVisibility(mBackgroundInfo.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                return;
            }

            default: {
                WelcomeFragment.WelcomeListener l = ((LoginFragment) target).listener;
                // With no listener set on the fragment, the click is ignored.
                if (l != null) {
                    l.onOptionSelected(WelcomeFragment.WelcomeListener.WelcomeAction._register_);
                }
                return;
            }
        }
    }

}
