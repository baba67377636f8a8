/*
 * Applies a job start time once the remote update succeeds: the timestamp goes into the job's
 * startTime field through JobService2.setJobTime before the optional callback hears of success; a
 * failure writes nothing and reports an error with code 0.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class JobStartTimeListener implements CompletionListener {

    public final JobService2.ProgressCallback callback;
    public final long time;
    public final int jobId;
    public final JobService2 service;

    public JobStartTimeListener(JobService2 jobService2,int idx, long timestamp, JobService2.ProgressCallback callback1) {
        service = jobService2; jobId = idx; time = timestamp; callback = callback1;
    }

    @Override
    public void OnFail(int result, String s) {
        if (callback != null)
            callback.onError("updateJobStartTime KO",0);
    }

    @Override
    public void OnSuccess() {
        JobService2.setJobTime(service, jobId, JobService2.DateField.startTime, time);
        if (callback != null)
            callback.onSuccess();
    }

}
