/*
 * Puts vehicle search results into the fragment's list and swaps the loading indicator for the
 * list; it does nothing if the fragment has been collected.
 */
package app.ui;

import android.view.View;

import java.util.ArrayList;

public class VehicleListUpdater implements Runnable {
    public final SearchDoneCallback parent;
    /**
     * A raw ArrayList handed straight to the adapter's addAll.
     */
    public final ArrayList items;

    public VehicleListUpdater(SearchDoneCallback parent, ArrayList items) {
        this.parent = parent;
        this.items = items;
    }

    @Override
    public void run() {
        AddVehicleFragment f = parent.search.reference.get();
        if (f == null) {
            return;
        }
        // Clearing before adding makes sure results from an earlier query never mix with the new
        // ones.
        f.vehicleAdapter.clear();
        f.vehicleAdapter.addAll(items);
        // Scrolls back to the first row so each new result set starts at its top.
        f.vehicleList.setSelection(0);
        f.loadingIndicator.setVisibility(View.GONE);
        f.vehicleList.setVisibility(View.VISIBLE);
    }
}
