/*
 * Holds a TelematicsEvent until a trip callback arrives, then passes it to tripService.listener.
 * The BWTrip received is not used.
 */
package app.service;

import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.TelematicsEvent;

public class TripEventListener implements TripService.TripCallback {
    public final TelematicsEvent event;
    public final TripEventHandler tripService;

    public TripEventListener(TripEventHandler tripService, TelematicsEvent event) {
        this.tripService = tripService;
        this.event = event;
    }

    @Override public void onTrip(BWTrip trip) {
        tripService.listener.onTelematicsEvent(event);
    }

}
