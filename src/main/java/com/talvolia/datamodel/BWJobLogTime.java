/*
 * Keeps both the old and the new epoch time from a time log record, so the change can be shown as
 * before and after.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobLogTime;

/**
 * One of the job's times (due, start, end or their estimates) was set or changed.
 */
public class BWJobLogTime extends BWJobLog {
    private long beforeTime;
    private long afterTime;

    public BWJobLogTime(JobLogTime jobLog) {
        super(jobLog);
        beforeTime = jobLog.OldTime();
        afterTime = jobLog.NewTime();
    }

    public long getAfterTime() {
        return afterTime;
    }

    public long getBeforeTime() {
        return beforeTime;
    }
}
