/*
 * Collects the points and style of a line and builds PolylineOptions from them on each call.
 */
package app.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Points, width (px) and colour of a line to add through MapController.addPolyline.
 */
public class RouteLineOptions {
    public final List<LatLng> points = new ArrayList<>();
    public float width = 10;
    /**
     * Opaque black in ARGB.
     */
    public int color = 0xff000000;

    /**
     * Replaces the points with a copy of the given list, so later changes to that list do not show
     * here.
     */
    public void setPoints(List<LatLng> points) {
        this.points.clear();
        this.points.addAll(points);
    }

    /**
     * Appends rather than replaces, and returns this for chaining.
     */
    public RouteLineOptions addAll(List<LatLng> points) {
        this.points.addAll(points);
        return this;
    }

    public PolylineOptions toPolylineOptions() {
        return new PolylineOptions().addAll(points).width(width).color(color);
    }
}
