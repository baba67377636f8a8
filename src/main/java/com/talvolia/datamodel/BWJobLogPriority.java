/*
 * Keeps the new priority from a priority log record, read once when the object is built; no
 * earlier value is kept.
 */
package com.talvolia.datamodel;

import com.mivaren.context.Job;
import com.mivaren.context.JobLogPriority;

/**
 * The job's priority changed.
 */
public class BWJobLogPriority extends BWJobLog {
    private Job.Priority afterPriority;

    public BWJobLogPriority(JobLogPriority jobLog) {
        super(jobLog);
        afterPriority = jobLog.NewPriority();
    }

    public Job.Priority getAfterPriority() {
        return afterPriority;
    }
}
