/*
 * Keeps the new progress from a progress log record, read once when the object is built; no
 * earlier value is kept.
 */
package com.talvolia.datamodel;

import com.mivaren.context.Job;
import com.mivaren.context.JobLogProgress;

/**
 * The job's progress changed.
 */
public class BWJobLogProgress extends BWJobLog {
    private Job.Progress afterProgress;

    public BWJobLogProgress(JobLogProgress jobLog) {
        super(jobLog);
        afterProgress = jobLog.NewProgress();
    }

    public Job.Progress getAfterProgress() {
        return afterProgress;
    }
}
