/*
 * Waits for a job end-time update to finish. On success it writes the new end time into the
 * in-memory job through JobService2.setJobTime and then notifies the callback. On failure it only
 * reports a fixed error.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class JobEndTimeUpdateListener implements CompletionListener
{
    public final JobService2 owner;
    public final int jobId;
    public final long endTime;
    public final JobService2.ProgressCallback callback;

    public JobEndTimeUpdateListener(JobService2 o,
                                    int jId,
                                    long eTime,
                                    JobService2.ProgressCallback cb)
    {
        owner = o;
        jobId = jId;
        endTime = eTime;
        callback = cb;
    }

    @Override
    public void OnFail(int code, String message)
    {
        if (callback != null)
        {
            // The failure code and message are dropped; the callback gets this fixed text with 0.
            callback.onError("updateJobEndTime KO", 0);
        }
    }

    @Override
    public void OnSuccess()
    {
        JobService2.setJobTime(owner,
                jobId,
                JobService2.DateField.endTime,
                endTime);
        if (callback != null) callback.onSuccess();
    }
}
