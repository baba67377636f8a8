/*
 * Keeps the affected task's title from a task log record, held in a small Task wrapper alongside
 * what BWJobLog takes.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobLogTask;

/**
 * A task of the job got a value.
 */
public class BWJobLogTask extends BWJobLog {
    /**
     * The task as the log names it.
     */
    public static class Task {
        /**
         * Immutable; its constructor is package-private, so only classes in this package can
         * create one.
         */
        private final String title;

        Task(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    private Task afterTask;

    public BWJobLogTask(JobLogTask jobLog) {
        super(jobLog);
        afterTask = new Task(jobLog.TaskTitle());
    }

    public Task getAfterTask() {
        return afterTask;
    }
}
