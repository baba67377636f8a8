/*
 * Turns a telematics event query result into a trip update. A failed query, a null event or an
 * event without a drive reports null to the listener at once. Otherwise a TripUpdateTask builds
 * and saves the trip on the background executor, and a TripEventListener made from this handler
 * and the event gets the result.
 */
package app.service;

import app.common.BackgroundExecutor;
import com.mivaren.context.Drive;
import com.mivaren.context.QueryHandler;
import com.mivaren.context.TelematicsEvent;

/** Handler for telematics event queries. */
public class TripEventHandler implements QueryHandler {
    public final TripService tripService;
    public final TripService.TelematicsListener listener;

    public TripEventHandler(TripService tripService, TripService.TelematicsListener listener) {
        this.tripService = tripService;
        this.listener = listener;
    }

    @Override
    public void Result(Object object) {
        TelematicsEvent event = (TelematicsEvent) object;
        if (event == null) {
            listener.onTelematicsEvent(null);
            return;
        }
        Drive drive = event.getDrive();
        if (drive == null) {
            listener.onTelematicsEvent(null);
            return;
        }
        // The listener is not called on this path; the trip arrives through TripEventListener when
        // the task finishes.
        BackgroundExecutor.execute(new TripUpdateTask(tripService, drive, new TripEventListener(this, event)));
    }

    @Override
    public void OnFail(int errorCode, String errorMessage) {
        listener.onTelematicsEvent(null);
    }
}
