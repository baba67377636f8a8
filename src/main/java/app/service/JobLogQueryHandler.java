/*
 * Handles one page of job-log results for the job-logs screen. It keeps only logs that have a
 * linked job and a type other than _unknown_ or _addTaskValue_, and wraps each as a BWJobLog. The
 * kept logs are posted to the fragment on the UI thread, and the empty state is shown when none
 * remain or the query fails.
 */
package app.service;

import com.talvolia.datamodel.BWJobLog;
import com.mivaren.context.JobLog;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;
import java.util.Objects;

import app.ui.JobLogsFragment;
import app.ui.OwnerListRunnable;

public class JobLogQueryHandler implements PaginatedQueryHandler
{
    public final JobService2.JobMarker callback;

    public JobLogQueryHandler(JobService2 owner, JobService2.JobMarker c)
    {
        callback = c;
    }


    @Override
    public void OnFail(int code, String message)
    {
        String.valueOf(22);
        String.valueOf(code);
        if (callback != null)
        {
            String.valueOf(22);
            String.valueOf(code);

            // The callback must be a JobLogsFragment.JobLogsCallback or the cast throws; when its
            // fragment reference yields null, nothing is shown.
            JobLogsFragment owner = ((JobLogsFragment.JobLogsCallback) callback).fragmentRef.get();
            if (owner != null)
            {
                owner.showEmptyState(true);
            }
        }
    }

    @Override
    public void Result(int count, int skip, int take, Object result)
    {
        ArrayList<JobLog> logs = (ArrayList<JobLog>)result;
        Objects.toString(logs);

        ArrayList<BWJobLog> validLogs = new ArrayList<>();

        for (JobLog jobLog: logs)
        {
            // Example: of three logs typed _unknown_, _addTaskValue_ and some other type with a
            // job, only the third is kept.
            if (jobLog.Type() != JobLog.Type._unknown_ &&
                jobLog.Type() != JobLog.Type._addTaskValue_ &&
                jobLog.Job() != null)
            {
                BWJobLog bwJobLog = BWJobLog.newInstance(jobLog);
								validLogs.add(bwJobLog);
            }
        }

        if (callback != null)
        {
            JobLogsFragment owner = ((JobLogsFragment.JobLogsCallback) callback).fragmentRef.get();
            if (owner != null)
            {
                // The count, skip and take arguments are not used; only the size of the filtered
                // list decides between showing the list and showing the empty state.
                if (validLogs.size() > 0)
                {
                    owner.runOnUi(new OwnerListRunnable(owner, validLogs));
                }
                else
                {
                    owner.showEmptyState(true);
                }
            }
        }
    }
}
