/*
 * Callback for a background executor run that reconciles fetched organizations into the service's
 * shared organization list, holding that list's lock throughout. Cached entries whose id no longer
 * appears among the fetched ones get a database delete. Each fetched one is wrapped, saved and
 * re-added, and the list is sorted before the sync state's callback is told of success.
 */
package app.service;

import app.common.BackgroundExecutor;

import com.talvolia.datamodel.BWOrganization;
import com.mivaren.context.Diag;
import com.mivaren.context.Organization;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Replaces the cached organizations with the fetched ones and persists the changes.
 */
public class OrganizationSyncCallback implements BackgroundExecutor.Callback {

    public final FleetService.SyncState state;
    public final ArrayList organizations;

    public OrganizationSyncCallback(FleetService.SyncState state, ArrayList organizations) {

        this.state = state;
        this.organizations = organizations;
    }


    @Override
    public void onComplete() { // update the local list

        synchronized (state.service.organizations) {

            // Matching is by id only, so an organization that is still present but changed is not
            // deleted here; the save below writes its new form.
            for (BWOrganization old : state.service.organizations) {
                boolean identical = false;
                for (Organization org : (ArrayList<Organization>)organizations) {
                    if (org.Id() == old.getId()) { // still in
                        identical = true;
                        break;
                    }
                }
                if (!identical) {
                    Diag.i("OrganizationService", "Delete Organization: " + old.getId());
                    state.service.database.writeTransaction(new DeleteOrganizationQuery(state.service.database, old));
                }
            }

            // Everything is cleared and rebuilt from new BWOrganization objects, so no cached
            // instance survives the sync.
            state.service.organizations.clear();

            for (Organization org : (ArrayList<Organization>)organizations) {

                BWOrganization modfied = new BWOrganization(org);
                state.service.database.writeTransaction(new OrganizationSaveTask(state.service.database, modfied));
                state.service.organizations.add(modfied);
            }
            Collections.sort(state.service.organizations, BWOrganization.COMPARATOR_ORG);
        }
        // Called after the lock is released, and only when a callback was supplied.
        if (state.callback != null) {
            state.callback.onSuccess();
        }
    }
}
