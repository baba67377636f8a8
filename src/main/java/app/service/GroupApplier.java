/*
 * Runs on the background executor to replace the stored groups. It clears all groups in one write
 * transaction, saves each incoming group linked to its organization, and then tells the query
 * handler's callback that it succeeded.
 */
package app.service;

import com.talvolia.datamodel.BWGroup;
import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.Group;

import java.util.ArrayList;

import app.common.BackgroundExecutor;

public class GroupApplier implements BackgroundExecutor.Callback
{
    public final FleetService.GroupQueryHandler owner;
    public final ArrayList<Group> groups;

    public GroupApplier(FleetService.GroupQueryHandler handler,
                 ArrayList<Group> groupList)
    {
        owner = handler;
        groups = groupList;
    }

    @Override
    public void onComplete()
    {
        DatabaseHelper helper = owner.owner.database;
        // Clearing first means a group missing from the new list does not stay in the database.
        helper.writeTransaction(
                new GroupDeleter(helper));

        // save all groups
        for(Group sGroup : groups)
        {
            int orgId = sGroup.OrgId();
            BWOrganization org = owner.owner.database.readOrganization(orgId);
            // A group whose organization is not in the database is skipped rather than saved.
            if (org != null)
            {
                BWGroup sGroupList = new BWGroup(sGroup);
                sGroupList.setBwOrganisation(org);

                helper = owner.owner.database;
                helper.writeTransaction(
                        new GroupSaver(helper, sGroupList));
            }
        }

        if (owner.callback != null) owner.callback.onSuccess();
    }
}
