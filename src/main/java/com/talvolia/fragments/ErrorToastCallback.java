/*
 * Progress callback for JobService2 that shows a long, centered toast with the progress-update
 * error text when the service reports a failure; success is ignored. The message and status passed
 * to onError are not displayed, so every error shows the same fixed string.
 */
package com.talvolia.fragments;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

import app.service.JobService2;

public class ErrorToastCallback extends JobService2.ProgressCallback {
    public final JobListAdapter listFragment;

    public ErrorToastCallback(JobListAdapter listFragment) {
        super();
        this.listFragment = listFragment;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(String msg, int status) {
        BaseTTActivity weakActivity = listFragment.activityRef.get();
        if (weakActivity == null) {
            return;
        }
        // The toast is built inside runOnUi, and the activity is fetched again there since it can
        // be gone by the time the runnable runs.
        weakActivity.runOnUi(new Runnable() {
            @Override
            public void run() {
                Activity activity = listFragment.activityRef.get();
                if (activity == null) {
                    return;
                }
                Toast toast = Toast.makeText(activity,
                        activity.getText(R.string.error_update_progress),
                        Toast.LENGTH_LONG);
                // Centered, then moved 100 pixels down by the y offset.
                toast.setGravity(Gravity.CENTER, 0, 100);
                toast.show();
            }
        });
    }
}
