/*
 * Paginated query handler that forwards every Result and OnFail unchanged to its
 * RouteResultHandler.
 */
package route;

import android.content.Context;

import com.mivaren.context.GeoFence;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;

/**
 * Receives GetGeoFenceCollections for the journey list and hands the result on to its
 * RouteResultHandler, which caches and stores it.
 */
public class RouteFetcher implements PaginatedQueryHandler<ArrayList<GeoFence>> {

    public final RouteService service;
    public final Context context;
    public final RouteResultHandler handler;

    public RouteFetcher(RouteService service, Context context, RouteResultHandler handler) {
        this.service = service;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void Result(int currentPage, int pageCount, int totalResults, ArrayList<GeoFence> data) {
        // Pages are not merged here: each Result call hands on its own list, and the handler
        // stores that list as the whole cache.
        handler.Result(currentPage, pageCount, totalResults, data);
    }

    @Override
    public void OnFail(int code, String message) {
        handler.OnFail(code, message);
    }
}
