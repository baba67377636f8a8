/*
 * Completion listener for a job action started from the job detail screen. On failure it wraps the
 * marker, which must be a JobDetailActivity.JobListener, in an ErrorCallback and posts a
 * JobDetailErrorTask to the activity if that activity is still alive. On success it reloads the
 * job list and then calls the marker's onComplete, whether or not the reload worked.
 */
package app.service;

import com.talvolia.activities.JobDetailActivity;
import com.talvolia.activities.JobDetailErrorTask;
import com.mivaren.context.CompletionListener;

import app.ui.callbacks.BaseTTActivity;

public class JobDetailCompletionListener implements CompletionListener {
    public final JobService2 service;
    public final JobService2.ListMarker callback;

    public JobDetailCompletionListener(JobService2 service, JobService2.ListMarker callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void OnFail(int code, String message) {
        JobService2.ListMarker marker = callback;
        if (marker != null) {
            // The cast throws ClassCastException if some other ListMarker was given.
            JobDetailActivity.JobListener.ErrorCallback listener = new JobDetailActivity.JobListener.ErrorCallback((JobDetailActivity.JobListener) marker);
            BaseTTActivity activity = listener.outer.weakActivity.get();
            // The activity is held weakly; once it has been collected, the error is dropped.
            if (activity != null) {
                activity.runOnUi(new JobDetailErrorTask(listener));
            }
        }
    }

    @Override
    public void OnSuccess() {
        service.loadJobs(true, new JobService2.BooleanCallback() {
            @Override
            public void onError(String message) {
                // Reload errors are not shown; the marker completes exactly as it does on success.
                JobService2.ListMarker marker = callback;
                if (marker != null) {
                    marker.onComplete();
                }
            }

            @Override
            public void onResult(boolean param) {
                JobService2.ListMarker marker = callback;
                if (marker != null) {
                    marker.onComplete();
                }
            }
        });
    }
}
