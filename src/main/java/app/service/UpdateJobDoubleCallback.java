/*
 * Finishes the update of a numeric job task. On success it records the new value on the job
 * service, starts the job, and then reports success. On failure it records the fallback value
 * instead and reports an error naming the rejected value. The job id, progress and note passed
 * along are the same on both paths.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class UpdateJobDoubleCallback implements CompletionListener {
    public final JobService2.ProgressCallback callback;
    public final double fallbackValue;
    public final JobService2 owner;
    public final int progress;
    public final String note;
    public final int jobId;
    public final double value;


    public UpdateJobDoubleCallback(JobService2 listener, double value, int jobId, int progress, String note, JobService2.ProgressCallback progressCallback, double fallback) {
        this.owner = listener;
        this.value = value;
        this.jobId = jobId;
        this.progress = progress;
        this.note = note;
        this.callback = progressCallback;
        this.fallbackValue = fallback;
    }

    @Override
    public void OnSuccess() {

        double newValue = this.value;
        JobService2.setNumberTaskValue(this.owner, this.jobId, this.progress, this.note, newValue);

        JobService2.startJob(this.owner, this.jobId);

        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    @Override
    public void OnFail(int code, String reason) {
        String message = new StringBuilder().append("UpdateJobTask KO: to '").append(this.value).append("'").toString();
        JobService2.setNumberTaskValue(this.owner, this.jobId, this.progress, this.note, this.fallbackValue);
        if (this.callback != null) {
            // The error code passed on is always 0, and the server's own code and reason are not
            // forwarded.
            this.callback.onError(message, 0);
        }
    }
}
