/*
 * Sends the launcher to a required setup screen and closes it, so Back does not return to the
 * launcher.
 */
package app.background;

import android.content.Intent;

import com.talvolia.activities.IdentityExtraFieldsActivity;
import com.talvolia.activities.LauncherActivity;
import com.talvolia.activities.VehicleTypeActivity;

import gov.ca.dmv.testbuddy.R;

/**
 * A launcher step run on the UI thread that replaces the launcher with a screen the account must
 * fill in first. kind 1: the vehicle type. kind 2: the extra identity fields, shown as part of
 * the launch.
 */
public final class DispatchRunnable implements Runnable {
    public final LauncherActivity activity;
    public final int kind;

    public DispatchRunnable(LauncherActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Any kind other than 1 or 2 returns before startActivity, so the launcher stays open.
        Intent intent;
        switch (kind) {
            case 1:
                intent = new Intent(activity, VehicleTypeActivity.class);
                break;
            case 2:
                intent = new Intent(activity, IdentityExtraFieldsActivity.class);
                // The extra is read by the identity fields screen to know it was opened during
                // launch.
                intent.putExtra("KeyDisplayFromLaunch", true);
                break;
            default:
                return;
        }
        activity.startActivity(intent);
        // Both the enter and exit animations use R.anim.stay.
        activity.overridePendingTransition(R.anim.stay, R.anim.stay);
        // Finishing after the start removes the launcher from the back stack.
        activity.finish();
    }
}
