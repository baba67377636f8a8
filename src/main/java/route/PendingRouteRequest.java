/*
 * Captures every argument of one RouteService.sendRoute call so it can be replayed later; a
 * RouteResultHandler sends it once the geofence collections have arrived.
 */
package route;

import android.content.Context;

import com.mivaren.context.Point;
import com.talvolia.datamodel.JourneyAddress;

import java.util.List;

import app.journeys.CacheType;

/** A sendRoute call kept until the geofence collections are loaded. */
public class PendingRouteRequest {

    public final RouteService service;
    public final Context context;
    public final int jobId;
    public final double distance;
    public final long duration;
    public final List<JourneyAddress> addresses;
    public final List<Point> routePoints;
    public final CacheType cache;
    public final RouteService.RouteCallback callback;

    public PendingRouteRequest(RouteService service, Context context, int jobId, double distance, long duration,
                               List<JourneyAddress> addresses, List<Point> routePoints, CacheType cache,
                               RouteService.RouteCallback callback) {
        this.service = service;
        this.context = context;
        this.jobId = jobId;
        this.distance = distance;
        this.duration = duration;
        this.addresses = addresses;
        this.routePoints = routePoints;
        this.cache = cache;
        this.callback = callback;
    }

    public void send() {
        // The call runs with the values captured at construction, but sendRoute reads the cache
        // size only now, so the journey index reflects collections loaded after this object was
        // made.
        service.sendRoute(context, jobId, distance, duration, addresses, routePoints, cache, callback);
    }
}
