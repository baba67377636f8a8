/*
 * Turns SDK map points into map coordinates. toLatLngList only delegates to toList.
 */
package app.util;

import com.google.android.gms.maps.model.LatLng;
import com.mivaren.context.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the SDK's map points into map coordinates.
 */
public class CollectionUtils {
    /** The points as LatLng, in order; a null list gives an empty one. */
    public static ArrayList<LatLng> toList(List<Point> points) {
        ArrayList<LatLng> list = new ArrayList<>();
        if (points == null) return list;
        for (Point point : points) {
            // Each point's Latitude and Longitude become one LatLng, in list order.
            list.add(new LatLng(point.Latitude(), point.Longitude()));
        }
        return list;
    }

    /**
     * Returns the same list as toList, typed as List.
     */
    public static List<LatLng> toLatLngList(List<Point> points) {
        return toList(points);
    }
}
