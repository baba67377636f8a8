/*
 * Writes a job state into memory once the update call returns. On success the job gets oldState
 * and on failure it gets newState; in both cases the callback is told after that write.
 */
package app.service;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.Job;

public class JobStateUpdateListener implements CompletionListener
{
    public final Job.State oldState;
    public final int jobId;
    public final JobService2.ProgressCallback callback;
    public final JobService2 owner;
    public final Job.State newState;

    /**
     * The constructor takes oldState second, the id third and newState last, so call sites must
     * keep that order.
     */
    public JobStateUpdateListener(JobService2 o, Job.State s, int id,
                                  JobService2.ProgressCallback cb, Job.State n)
    {
        owner = o;
        oldState = s;
        jobId = id;
        callback = cb;
        newState = n;
    }
    @Override
    public void OnFail(int code, String message)
    {
        // The error text names oldState as the target, using its Job.StateId form.
        String error = "UpdateJobState KO: to '" + Job.StateId(oldState) + "'";
        // Revert state in memory
        JobService2.setJobState(owner, jobId, newState);

        if (callback != null)
        {
            callback.onError(error, 0);
        }
    }

    @Override
    public void OnSuccess()
    {
        Job.StateId(oldState);
        // Change state in memory
        JobService2.setJobState(owner, jobId, oldState);
        if (callback != null) callback.onSuccess();
    }
}
