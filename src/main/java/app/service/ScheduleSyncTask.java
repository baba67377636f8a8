/*
 * Brings the stored schedules in line with the list just received, on the background executor.
 * First, each stored schedule whose organization id matches no received schedule is deleted. Then,
 * under the lock on the service's schedule list, the list is emptied, refilled with a saved
 * BWSchedule for each received schedule whose organization is stored, and sorted by organization.
 * The update broadcast and the callback follow once the lock is released.
 */
package app.service;

import android.util.SparseArray;

import com.mivaren.context.Diag;
import com.mivaren.context.Schedule;
import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.BackgroundExecutor;

/**
 * Runs on the background executor once the schedules in use arrive. It removes stored schedules
 * that are no longer backed, stores the new ones with the state their organization's override
 * gives, rebuilds the schedule list, then broadcasts a duty change and reports success.
 */
public class ScheduleSyncTask implements BackgroundExecutor.Callback {
    public final ScheduleQueryHandler owner;
    public final ArrayList<Schedule> schedules;

    public ScheduleSyncTask(ScheduleQueryHandler owner, ArrayList<Schedule> schedules) {
        this.owner = owner;
        this.schedules = schedules;
    }

    @Override
    public void onComplete() {
        FleetService service = owner.callbacks.service;
        DatabaseHelper database = service.database;

        List<BWSchedule> existingSchedules = database.readSchedules(false);
        if (existingSchedules != null) {
            for (BWSchedule existingSchedule : existingSchedules) {
                boolean backed = false;
                for (Schedule schedule : schedules) {
                    // A stored schedule counts as backed when any received schedule has its
                    // organization id. For stored orgs 3 and 7 and received orgs 7 and 9, only the
                    // schedule for org 3 is deleted.
                    if (schedule.OrgId() == existingSchedule.getOrgId()) {
                        backed = true;
                        break;
                    }
                }
                if (!backed) {
                    Diag.i("OrganizationService", "Delete Schedule for Org: " + existingSchedule.getOrgId());
                    database.writeTransaction(new ScheduleDeleteTask(database, existingSchedule));
                }
            }
        }

        // pending is read as the override type name for each organization id, and stateOf turns
        // that name into the schedule state.
        SparseArray overrides = owner.pending;
        // Code that locks the same list never sees it empty or half refilled.
        synchronized (service.schedules) {
            service.schedules.clear();
            for (Schedule schedule : schedules) {
                int orgId = schedule.OrgId();
                BWOrganization org = database.readOrganization(orgId);
                // Schedules of organizations not stored locally are neither saved nor listed.
                if (org == null) {
                    Diag.i("OrganizationService", "Can't add Schedule for Org:" + orgId + " org not found");
                    continue;
                }
                BWSchedule bwSchedule = new BWSchedule(schedule, false, stateOf((String) overrides.get(orgId)));
                bwSchedule.setBwOrganisation(org);
                database.saveSchedule(bwSchedule);
                service.schedules.add(bwSchedule);
            }
            Collections.sort(service.schedules, BWSchedule.COMPARATOR_SCHEDULE_BY_ORG);
        }

        // The broadcast goes out before the callback hears success.
        FleetService.broadcastScheduleUpdate(service);
        FleetService.OrganizationCallback callback = owner.callbacks.callback;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * The state an override type names; work hours when there is no override or its type is unknown.
     */
    public static BWSchedule.ScheduleStateEnum stateOf(String overrideType) {
        if (overrideType != null) {
            for (BWSchedule.ScheduleStateEnum state : BWSchedule.ScheduleStateEnum.values()) {
                // The match is exact and case-sensitive on the enum constant's name; a name that
                // differs only in case falls back to work hours.
                if (state.name().equals(overrideType)) {
                    return state;
                }
            }
        }
        return BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS;
    }
}
