/*
 * Relays the outcome of a remote end-time update for one job: success records the estimate
 * locally, then notifies the optional callback; failure only reports an error.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class JobEndTimeListener implements CompletionListener {
    public final JobService2 owner;
    public final int jobId;
    public final long endTime;
    public final JobService2.ProgressCallback callback;

    public JobEndTimeListener(JobService2 owner, int jobId, long endTime, JobService2.ProgressCallback callback) {
        this.owner = owner;
        this.jobId = jobId;
        this.endTime = endTime;
        this.callback = callback;
    }

    @Override
    public void OnFail(int i, String s) {
        if (callback != null) {
            // The failure code and text are dropped, and the callback always receives code 0.
            callback.onError("updateJobEndTimeEstimate KO", 0);
        }
    }

    @Override
    public void OnSuccess() {
        JobService2.setJobTime(owner, jobId, JobService2.DateField.endTimeEstimate, endTime);

        if (callback != null) {
            callback.onSuccess();
        }
    }
}
