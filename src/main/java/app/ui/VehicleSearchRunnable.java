/*
 * Search step run by the handler after the delay in AddVehicleFragment.scheduleSearch. It resolves
 * the weak fragment reference and clears pendingSearch, so that search can no longer be cancelled.
 * It then asks FleetManager for vehicle identities matching the query within the fragment's
 * organization, passing the fixed numbers 1 and 50. Results come back through
 * VehicleIdentityPageHandler, with a SearchDoneCallback that points back to this runnable.
 */
package app.ui;

import app.service.VehicleIdentityPageHandler;
import app.service.VehiclePreferences;

import com.mivaren.context.FleetManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

public class VehicleSearchRunnable implements Runnable {
    public final WeakReference<AddVehicleFragment> reference;
    public final String query;

    /**
     * The parent argument is not stored; only the weak reference is kept, so a waiting search does
     * not hold the fragment.
     */
    public VehicleSearchRunnable(AddVehicleFragment parent, WeakReference<AddVehicleFragment> reference, String query) {
        this.reference = reference;
        this.query = query;
    }

    public void run() {
        AddVehicleFragment f = reference.get();
        // A fragment collected during the delay cancels the search quietly.
        if (f == null) {
            return;
        }
        // no longer pending when run
        f.pendingSearch = null;
        VehiclePreferences driver = f.getDriverService();
        int orgId = f.orgId;
        SearchDoneCallback callback = new SearchDoneCallback(this);
        Objects.requireNonNull(driver);
        // The organization list always has exactly one entry, the fragment's orgId.
        ArrayList<Integer> orgIds = new ArrayList<>();
        orgIds.add(Integer.valueOf(orgId));
        FleetManager.SearchVehicleIdentity(query, orgIds, 1, 50, new VehicleIdentityPageHandler(driver, callback, orgId));
    }
}
