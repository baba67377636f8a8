/*
 * Reports a failed job request on the detail screen. It reads the activity through the listener's
 * weak reference and, only if the activity still exists, hides the progress indicator and shows a
 * short error toast.
 */
package com.talvolia.activities;

import android.widget.Toast;

import gov.ca.dmv.testbuddy.R;

public class JobDetailErrorTask implements Runnable {
    public final JobDetailActivity.JobListener.ErrorCallback activityRef;
    public JobDetailErrorTask(final JobDetailActivity.JobListener.ErrorCallback activityRef) {
        this.activityRef = activityRef;
    }
    @Override
    public void run() {
        final JobDetailActivity activity = activityRef.outer.weakActivity.get();
        if (activity == null) return;
        activity.dismissProgress();
        Toast.makeText(activity, activity.getText(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
    }
}
