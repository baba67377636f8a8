/*
 * Broadcast receiver bound to one JobsActivity. It reads that activity's jobTemplateDialog field
 * at the moment a broadcast arrives.
 */
package app.ui.callbacks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvolia.activities.JobsActivity;

/**
 * A job created from the template picker (JOB_CREATED) closes the picker; the reloaded list
 * already holds the new job.
 */
public class JobCreatedReceiver extends BroadcastReceiver {

    public final JobsActivity activity;

    public JobCreatedReceiver(JobsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered here is ignored.
        if (!"com.talvolia.broadcast.JOB_CREATED".equals(intent.getAction())) {
            return;
        }
        // The dialog may never have been created or may already be closed, so only a showing
        // dialog is dismissed.
        if (activity.jobTemplateDialog != null && activity.jobTemplateDialog.isShowing()) {
            activity.jobTemplateDialog.dismiss();
        }
    }
}
