/*
 * Applies a job start-time estimate once the remote update succeeds: it writes the timestamp into
 * the job's startTimeEstimate field through JobService2.setJobTime, then notifies the optional
 * callback; a failure writes nothing and reports an error with code 0.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class JobStartTimeEstimateListener implements CompletionListener {

    public final JobService2.ProgressCallback callback;
    public final long time;
    public final int jobId;
    public final JobService2 service;

    public JobStartTimeEstimateListener(JobService2 jobService2,int idx, long timestamp, JobService2.ProgressCallback callback1) {
        service = jobService2; jobId = idx; time = timestamp; callback = callback1;
    }

    @Override
    public void OnFail(int result, String s) {
        if (callback != null)
            callback.onError("updateJobStartTimeEstimate KO",0);
    }

    @Override
    public void OnSuccess() {
        JobService2.setJobTime(service, jobId, JobService2.DateField.startTimeEstimate, time);
        if (callback != null)
            callback.onSuccess();
    }

}
