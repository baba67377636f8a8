/*
 * Reports the outcome of a job update step. On success it records `enabled` as the step's boolean
 * value in JobService2, starts the job and tells the callback. On failure it records `retryable`
 * instead and passes the callback an error with code 0.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class JobUpdateListener implements CompletionListener {
    public final JobService2 jobs;

    public final boolean enabled;

    public final int jobId;
    public final int stepId;
    public final String jobName;
    public final boolean retryable;
    public final JobService2.ProgressCallback callback;

    public JobUpdateListener(JobService2 jobs, boolean enabled, int jobId, int stepId, String jobName, JobService2.ProgressCallback callback, boolean retryable) {
        this.jobs = jobs;
        this.enabled = enabled;
        this.jobId = jobId;
        this.stepId = stepId;
        this.jobName = jobName;
        this.callback = callback;
        this.retryable = retryable;
    }

    @Override
    public void OnFail(int errorCode, String errorMessage) {
        // The caller's code and message are replaced by fixed text naming the target value, e.g.
        // "UpdateJobTask KO: to 'true'".
        errorMessage = "UpdateJobTask KO: to '" + enabled + "'";
        JobService2.setBooleanTaskValue(jobs, jobId, stepId, jobName, retryable);
        if (callback != null) {
            callback.onError(errorMessage, 0);
        }
    }

    @Override
    public void OnSuccess() {
        JobService2.setBooleanTaskValue(jobs, jobId, stepId, jobName, enabled);
        JobService2.startJob(jobs, jobId);
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
