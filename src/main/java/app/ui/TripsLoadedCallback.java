/*
 * Hands the first trip of a loaded list to the TripsFragment through a TripListUpdater run on the
 * UI thread. An empty list does nothing, and the remaining trips are ignored.
 */
package app.ui;

import com.talvolia.datamodel.BWTrip;

import app.service.TripService;

import java.util.ArrayList;
import java.util.Objects;

public class TripsLoadedCallback implements TripService.TripsCallback {

    public final TripsFragment owner;

    public TripsLoadedCallback(TripsFragment tripsFragment) {
        owner = tripsFragment;
    }

    @Override
    public void onTripsLoaded(ArrayList<BWTrip> list) {
        if (!list.isEmpty()) {
            TripsFragment fragment = owner;
            BWTrip trip = list.get(0);
            Objects.requireNonNull(fragment);
            fragment.runOnUi(new TripListUpdater(fragment, trip));
        }
    }
}
