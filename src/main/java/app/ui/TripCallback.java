/*
 * Holds the adapter, trip and card view holder a trip request was made for, so a later map update
 * can check the holder still shows that same trip.
 */
package app.ui;

import app.service.TripService;

import com.talvolia.datamodel.BWTrip;

public class TripCallback implements TripService.TripCallbackMarker {

    public final TripCardAdapter owner;
    public final BWTrip trip;
    public final TripCardAdapter.ViewHolder viewHolder;

    public TripCallback(TripCardAdapter owner, BWTrip trip, TripCardAdapter.ViewHolder viewHolder) {
        this.owner = owner;
        this.trip = trip;
        this.viewHolder = viewHolder;
    }
}
