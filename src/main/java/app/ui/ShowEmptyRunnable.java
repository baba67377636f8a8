/*
 * Clears the vehicle list of the AddVehicleFragment reached through the search's reference, and
 * shows that empty list in place of the loading indicator.
 */
package app.ui;

import android.view.View;

public class ShowEmptyRunnable implements Runnable {
    public final SearchDoneCallback ref;

    public ShowEmptyRunnable(SearchDoneCallback ref) {
        this.ref = ref;
    }

    @Override
    public void run() {
        AddVehicleFragment frag = (AddVehicleFragment) ref.search.reference.get();
        // A null from the reference means there is no fragment to update.
        if (frag == null) {
            return;
        }
        frag.vehicleAdapter.clear();
        frag.loadingIndicator.setVisibility(View.GONE);
        frag.vehicleList.setVisibility(View.VISIBLE);
    }
}
