/*
 * After a job's vehicle update succeeds, sets the new vehicle on each in-memory copy of that job,
 * both top-level and linked. It broadcasts one update if any copy changed and then notifies the
 * callback. A failure only reports a fixed error.
 */
package app.service;

import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobLink;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.CompletionListener;

import java.util.Collection;

public class JobVehicleUpdateListener implements CompletionListener
{
    public final JobService2 owner;
    public final int jobId;
    public final BWVehicleIdentity vehicle;
    public final JobService2.ProgressCallback callback;

    public JobVehicleUpdateListener(JobService2 o,
                                    int jId,
                                    BWVehicleIdentity vi,
                                    JobService2.ProgressCallback cb)
    {
        owner = o;
        jobId = jId;
        vehicle = vi;
        callback = cb;
    }

    @Override
    public void OnFail(int code, String message)
    {
        if (callback != null)
        {
            callback.onError("updateJobVehicle KO", 0);
        }
    }

    @Override
    public void OnSuccess()
    {
        boolean changed = false;
        // Other code that locks owner.jobs waits until every copy of the job has been updated.
        synchronized (owner.jobs)
        {
            for (BWJob job : owner.jobs)
            {
                if (job.getId() == jobId)
                {
                    changed = true;
                    job.setVehicle(vehicle);
                }

                // A job can also appear as a linked job inside another job, so the links of every
                // job are scanned, not only those of the matching job.
                Collection<BWJobLink> columns = job.getLinks();
                for (BWJobLink col : columns)
                {
                    BWJob linkedJob = col.getLinkedJob();
                    if (linkedJob.getId() == jobId)
                    {
                        changed = true;
                        linkedJob.setVehicle(vehicle);
                    }
                }
            } // end for

            if (changed)
            {
                // One broadcast covers all changed copies, and no broadcast happens when the id
                // was not found.
                owner.broadcastJobUpdated(jobId);
            }

        }

        if (callback != null) callback.onSuccess();
    }
}
