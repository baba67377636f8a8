/*
 * Has two modes, set by the constructor used: refresh mode reports to a Callback, and request mode
 * replays a PendingRouteRequest. In both, the fetched geofences become the service cache before
 * anyone is told.
 */
package route;

import android.content.Context;

import com.mivaren.context.GeoFence;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;

/**
 * Takes the geofence collections: caches them in the RouteService, then either reports to a
 * refresh callback or sends the route that was waiting for them.
 */
public class RouteResultHandler implements PaginatedQueryHandler<ArrayList<GeoFence>> {

    public final RouteService service;
    public final RouteService.Callback callback;
    public final Context context;
    public final PendingRouteRequest pendingRequest;

    public RouteResultHandler(RouteService service, RouteService.Callback callback) {
        this.service = service;
        this.callback = callback;
        this.context = null;
        this.pendingRequest = null;
    }

    public RouteResultHandler(RouteService service, Context context, PendingRouteRequest pendingRequest) {
        this.service = service;
        this.callback = null;
        this.context = context;
        this.pendingRequest = pendingRequest;
    }

    @Override
    public void Result(int currentPage, int pageCount, int totalResults, ArrayList<GeoFence> data) {
        // Storing first matters in request mode: sendRoute takes its journey index from the cache
        // size, so with 5 geofences fetched the new route gets index 5.
        service.setCollections(data);
        if (pendingRequest != null) {
            pendingRequest.send();
        } else if (callback != null) {
            callback.onResult(true);
        }
    }

    @Override
    public void OnFail(int code, String message) {
        if (pendingRequest != null) {
            // The waiting route is not sent; its callback gets no key and the server message as
            // detail.
            pendingRequest.callback.onResult(false, null, message);
        } else if (callback != null) {
            callback.onResult(false);
        }
    }
}
