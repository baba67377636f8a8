/*
 * Handles a page of vehicle identity search results for one organization. Each returned vehicle is
 * converted along with the organization id, and the list is posted to the search fragment through
 * its runOnUi. A failure posts an empty-state runnable instead. The fragment comes from a weak
 * reference held by the search callback, so nothing is posted once the fragment is gone.
 */
package app.service;

import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.IdentityVehicle;
import com.mivaren.context.PaginatedQueryHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.ui.AddVehicleFragment;
import app.ui.SearchDoneCallback;
import app.ui.ShowEmptyRunnable;
import app.ui.VehicleListUpdater;

public class VehicleIdentityPageHandler implements PaginatedQueryHandler {
    public final VehiclePreferences.VehicleOptionsMarker callback;
    public final int organizationId;

    public VehicleIdentityPageHandler(VehiclePreferences service, VehiclePreferences.VehicleOptionsMarker listener, int organizationId) {
        this.callback = listener;
        this.organizationId = organizationId;
    }

    @Override
    public void OnFail(int code, String reason) {
        if (this.callback != null) {
            // The callback must be a SearchDoneCallback; the cast throws otherwise.
            SearchDoneCallback searchDoneCallback = (SearchDoneCallback) this.callback;
            WeakReference weakRef = searchDoneCallback.search.reference;
            AddVehicleFragment fragment = (AddVehicleFragment) weakRef.get();
            if (fragment != null) {
                fragment.runOnUi(new ShowEmptyRunnable(searchDoneCallback));
            }
        }
    }

    @Override
    public void Result(int maxPages, int totalRecords, int ignored, Object queryResult) {
        ArrayList<IdentityVehicle> apiVehicles = (ArrayList<IdentityVehicle>) queryResult;
        if (this.callback != null) {
            // Mapping runs on the calling thread before the fragment lookup, so the list is built
            // even if it is then dropped.
            ArrayList mappedVehicles = new ArrayList();
            for (IdentityVehicle apiVehicle : apiVehicles) {
                mappedVehicles.add(new BWVehicleIdentity(apiVehicle, this.organizationId));
            }
            SearchDoneCallback searchDoneCallback = (SearchDoneCallback) this.callback;

            AddVehicleFragment fragment = (AddVehicleFragment) searchDoneCallback.search.reference.get();
            if (fragment != null) {
                fragment.runOnUi(new VehicleListUpdater(searchDoneCallback, mappedVehicles));
            }
        }
    }
}
