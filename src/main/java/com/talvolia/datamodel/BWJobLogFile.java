/*
 * Wraps a file log record and adds no fields of its own to BWJobLog.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobLogFile;

/**
 * A file was attached to the job.
 */
public class BWJobLogFile extends BWJobLog {
    public BWJobLogFile(JobLogFile jobLog) {
        super(jobLog);
    }
}
