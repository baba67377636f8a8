/*
 * Converts route points to map coordinates in the same order, one LatLng per point.
 */
package geo;

import com.google.android.gms.maps.model.LatLng;
import com.mivaren.context.Point;

import java.util.ArrayList;
import java.util.List;

/** Converts the SDK's route points into map coordinates. */
public class PointUtils {

    public static List<LatLng> toLatLngs(List<Point> points) {
        // The list is sized to points.size() up front, so points must not be null.
        List<LatLng> out = new ArrayList<>(points.size());
        for (Point p : points) {
            out.add(new LatLng(p.Latitude(), p.Longitude()));
        }
        return out;
    }
}
