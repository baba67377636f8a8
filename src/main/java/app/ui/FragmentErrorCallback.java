/*
 * Turns a failed job-service call into a generic error dialog for the job list fragment; the
 * message text is not shown and results are ignored.
 */
package app.ui;

import dialogs.ErrorDialogs;

import app.service.JobService2;

import com.talvolia.fragments.JobListFragment;

public class FragmentErrorCallback implements JobService2.BooleanCallback {

    public final JobListFragment fragment;

    public FragmentErrorCallback(JobListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(String message) {
        // Dialogs must be shown on the UI thread, so the call is posted through runOnUi.
        fragment.runOnUi(new Runnable() {
            @Override
            public void run() {
                ErrorDialogs.showError(fragment.getContext());
            }
        });
    }

    @Override
    public void onResult(boolean loading) {

    }
}
