/*
 * Holds the trip card adapter, the trip and that card's view holder for a TripService trip event;
 * the shown class only stores them and declares no methods.
 */
package app.ui;

import com.talvolia.datamodel.BWTrip;

import app.service.TripService;

public class TripCompletionListener implements TripService.TripEventMarker {
    public final TripCardAdapter owner;
    public final BWTrip trip;
    public final TripCardAdapter.ViewHolder callback;

    public TripCompletionListener(
            TripCardAdapter owner,
            BWTrip trip,
            TripCardAdapter.ViewHolder data
    ) {
        this.owner = owner;
        this.trip = trip;
        this.callback = data;
    }
}
