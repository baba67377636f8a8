/*
 * Sends one organization's schedule state change to the server when BackgroundExecutor calls
 * onComplete. It carries the schedule, its states before and after, and the organization, so that
 * OverrideResultCallback can roll the schedule back to previousState if the call fails.
 */
package app.service;

import app.common.BackgroundExecutor;

import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;

public class ScheduleOverrideTask implements BackgroundExecutor.Callback {
    public final FleetService owner;
    public final BWSchedule schedule;
    public final BWSchedule.ScheduleStateEnum previousState;
    public final BWSchedule.ScheduleStateEnum newState;
    public final BWOrganization organization;

    public ScheduleOverrideTask(FleetService owner, BWSchedule schedule, BWSchedule.ScheduleStateEnum previousState, BWSchedule.ScheduleStateEnum newState, BWOrganization organization) {
        this.owner = owner;
        this.schedule = schedule;
        this.previousState = previousState;
        this.newState = newState;
        this.organization = organization;
    }

    @Override
    public void onComplete() {
        OverrideResultCallback result = new OverrideResultCallback(this);

        // Returning to SCHEDULE_STATE_USE_WORK_HOURS clears the server override for the
        // organization. Every other state is sent as the enum constant's toString text, and both
        // paths report to the same result callback.
        if (newState == BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS) {
            Diag.d(FleetService.LOG_TAG, "ClearScheduleOverride: " + organization.getName() + " / " + organization.getId());
            FleetManager.ClearScheduleOverride(organization.organization(), result);
        }
        else {
            String state = newState.toString();
            Diag.d(FleetService.LOG_TAG, "OverrideSchedule: " + organization.getName() + " / " + organization.getId() + " -> " + state);
            FleetManager.OverrideSchedule(organization.organization(), state, result);
        }
    }
}
