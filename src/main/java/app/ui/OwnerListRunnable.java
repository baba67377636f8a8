/*
 * Runnable that passes a list of job logs to JobLogsFragment.showJobLogs when run, so the display
 * can be posted as a task.
 */
package app.ui;

import java.util.List;

public class OwnerListRunnable implements Runnable {
    public final JobLogsFragment owner;
    public final List list;

    public OwnerListRunnable(JobLogsFragment owner, List list) {
        this.owner = owner;
        this.list = list;
    }

    @Override
    public void run() {
        owner.showJobLogs(list);
    }
}
