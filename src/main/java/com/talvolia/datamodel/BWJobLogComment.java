/*
 * Wraps a comment log record and adds no fields of its own to BWJobLog.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobLogComment;

/**
 * A comment was added to the job.
 */
public class BWJobLogComment extends BWJobLog {
    public BWJobLogComment(JobLogComment jobLog) {
        super(jobLog);
    }
}
