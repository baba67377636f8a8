package app.service;

import app.ui.EventMarkersUpdater;
import app.ui.TripCallback;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

/**
 * A query result callback from the mobile sdk to handle event markers.
 */
public class ListResultHandler implements QueryHandler {

    public final TripService.TripCallbackMarker callback;

    /**
     * Only the callback is kept. It must be a TripCallback, or the casts below throw
     * ClassCastException.
     */
    public ListResultHandler(TripService tripStore, TripService.TripCallbackMarker callback) {
        this.callback = callback;
    }

    /**
     * A null result and a failure both post an empty list, so EventMarkersUpdater always gets a
     * non-null list through request.owner.host.post.
     */
    @Override public void Result(Object result) {
        ArrayList markers = (ArrayList)result;
        if (null != markers) {
            TripCallback request = (TripCallback)callback;
            request.owner.listView.post(new EventMarkersUpdater(request, markers));
        } else {
            TripCallback request = (TripCallback)callback;
            request.owner.listView.post(new EventMarkersUpdater(request, new ArrayList()));
        }
    }

    @Override public void OnFail(int message, String arg) {
        TripCallback request = (TripCallback)callback;
        request.owner.listView.post(new EventMarkersUpdater(request, new ArrayList()));
    }

}
