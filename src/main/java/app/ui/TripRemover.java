/*
 * Removes the trip with the given id from a TripsFragment's trip adapter. If that leaves the
 * adapter empty, it posts an EmptyStateRunnable on the UI thread. A null id or a fragment without
 * an adapter makes it do nothing.
 */
package app.ui;

import com.talvolia.datamodel.BWTrip;

import java.util.Objects;
import java.util.UUID;

public class TripRemover implements Runnable {
    public final TripsFragment adapter;
    public final UUID tripId;

    public TripRemover(TripsFragment adapter, UUID id) {
        this.adapter = adapter;
        tripId = id;
    }

    @Override
    public void run() {

        if (tripId == null) return;
        if (adapter.tripAdapter == null) return;

        BWTrip trip = null;
        // The search is linear, only the first trip with a matching id is removed, and no match
        // changes nothing.
        for (int i = 0; i < adapter.tripAdapter.getCount(); i++) {
            BWTrip t = adapter.tripAdapter.getItem(i);
            if (t != null && t.getId().equals(tripId)) {
                trip = t;
                break;
            }
        }
        if (trip != null) {
            adapter.tripAdapter.remove(trip);
            adapter.tripAdapter.notifyDataSetChanged();
            if (adapter.tripAdapter.getCount() == 0) {
                TripsFragment fragment = adapter;
                Objects.requireNonNull(fragment);
                fragment.runOnUi(new EmptyStateRunnable(fragment));
            }
        }
    }
}
