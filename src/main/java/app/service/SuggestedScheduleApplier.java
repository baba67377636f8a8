/*
 * Runs on the background executor after expected schedules arrive. It first deletes stored
 * schedules, read with readSchedules(true), that no longer match an incoming one. It then rebuilds
 * the service's pendingSchedules from the incoming list, saving each entry as a BWSchedule tied to
 * its organization. Finally it sorts that list by organization and notifies the handler's
 * listener.
 */
package app.service;

import com.talvolia.datamodel.BWOrganization;
import com.talvolia.datamodel.BWSchedule;
import com.mivaren.context.Diag;
import com.mivaren.context.Schedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.common.BackgroundExecutor;

public class SuggestedScheduleApplier implements BackgroundExecutor.Callback
{
    public final ExpectedSchedulesQueryHandler owner;
    public final ArrayList<Schedule> schedules;

    public SuggestedScheduleApplier(ExpectedSchedulesQueryHandler o,
                                    ArrayList<Schedule> s)
    {
        owner = o;
        schedules = s;
    }

    @Override
    public void onComplete()
    {
        // remove invalid BWSchedules
        List<BWSchedule> existingSchedules = owner.service.database.readSchedules(true);
        // A stored schedule is kept only when the first incoming schedule with the same org id has
        // its organization in the database, because both breaks stop at that first match. Example:
        // for stored org 7 and incoming orgs 3 and 7, the schedule is kept if org 7 is in the
        // database; it is deleted if org 7 is not stored or no incoming schedule has org 7.
        for (BWSchedule existingSchedule : existingSchedules)
        {
            boolean shouldBeDeleted = true;
            for(Schedule schedule : schedules)
            {
                int orgId = schedule.OrgId();
                if (orgId == existingSchedule.getOrgId())
                {
                    if(owner.service.database.readOrganization(orgId) != null)
                    {
                        shouldBeDeleted = false;
                        break;
                    }
                    break;
                }
            }

            if (shouldBeDeleted)
            {
                Diag.i("OrganizationService", "Delete Suggested Schedule for Org: " + existingSchedule.getOrgId());
                DatabaseHelper helper = owner.service.database;
                helper.writeTransaction(
                        new ScheduleDeleteTask(helper, existingSchedule));
            }
        }

        // Clearing, refilling and sorting all happen under the lock on pendingSchedules, so other
        // code that locks it never sees a half-built list.
        synchronized (owner.service.pendingSchedules)
        {
            owner.service.pendingSchedules.clear();

            for (Schedule schedule : schedules)
            {
                int orgId = schedule.OrgId();
                BWOrganization org = owner.service.database.readOrganization(orgId);
                // A schedule whose organization is not stored is skipped, so pendingSchedules can
                // end up shorter than the incoming list.
                if (org == null)
                {
                    Diag.i("OrganizationService", "Can't add Suggested Schedule for Org:" + orgId + " org not found");
                    continue;
                }

                Diag.i("OrganizationService", "Add Suggested Schedule for Org: " + orgId);

                BWSchedule bwSchedule = new BWSchedule(
                        schedule,
                        true,
                        BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS);
                bwSchedule.setBwOrganisation(org);

                // save suggested schedule
                owner.service.database.saveSchedule(bwSchedule);

                // add to pending schedule
                owner.service.pendingSchedules.add(bwSchedule);
            }


            // sort list by organization
            Collections.sort(
                    owner.service.pendingSchedules,
                    BWSchedule.COMPARATOR_SCHEDULE_BY_ORG);
        }

        // The listener is told only after the lock on pendingSchedules is released.
        if (owner.listener != null) owner.listener.onSuccess();
    }
}
