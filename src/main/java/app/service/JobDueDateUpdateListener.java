/*
 * Waits for a job due-date update to finish. On success it writes the new due date into the
 * in-memory job through JobService2.setJobTime and then notifies the callback. On failure it only
 * reports a fixed error.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class JobDueDateUpdateListener implements CompletionListener
{
    public final JobService2 owner;
    public final int jobId;
    public final long dueDate;
    public final JobService2.ProgressCallback callback;

    public JobDueDateUpdateListener(JobService2 o,
                                    int jId,
                                    long dd,
                                    JobService2.ProgressCallback cb)
    {
        owner = o;
        jobId = jId;
        dueDate = dd;
        callback = cb;
    }

    @Override
    public void OnFail(int code, String message)
    {
        if (callback != null)
        {
            // The failure code and message are dropped; the callback gets this fixed text with 0.
            callback.onError("UpdateJobDueDate KO", 0);
        }
    }

    @Override
    public void OnSuccess()
    {
        JobService2.setJobTime(owner,
                jobId,
                JobService2.DateField.dueDate,
                dueDate);
        if (callback != null) callback.onSuccess();
    }
}
