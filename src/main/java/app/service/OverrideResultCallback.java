/*
 * Receives the server's answer to a schedule override started by ScheduleOverrideTask. On failure
 * it restores the schedule's previous state and puts the schedule back into the owner's list by
 * orgId. On success it broadcasts any duty change and saves the schedule to the database.
 */
package app.service;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

public class OverrideResultCallback implements CompletionListener {
    public final ScheduleOverrideTask task;

    public OverrideResultCallback(ScheduleOverrideTask task) {
        this.task = task;
    }

    @Override
    public void OnFail(int result, String message) {
        task.schedule.setState(task.previousState);
        synchronized (task.owner.schedules) {
            for (int i = 0; i < task.owner.schedules.size(); ++i) {
                if (task.owner.schedules.get(i).getOrgId() == task.schedule.getOrgId()) {
                    task.owner.schedules.set(i, task.schedule);
                    break;
                }
            }
        }

        Diag.d(FleetService.LOG_TAG, "Override KO");
    }

    @Override
    public void OnSuccess() {
        Diag.d(FleetService.LOG_TAG, "Override OK");

        FleetService.broadcastScheduleUpdate(task.owner);
        task.owner.database.saveSchedule(task.schedule);
    }
}
