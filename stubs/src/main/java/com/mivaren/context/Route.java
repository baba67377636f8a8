// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import java.util.ArrayList;
import java.util.List;

/** A route through map points. */
public class Route {
    private final ArrayList<Point> points;
    private final double distanceMeters;
    private final long duration;

    public Route(List<Point> points, double distanceMeters, long duration) {
        this.points = new ArrayList<>(points);
        this.distanceMeters = distanceMeters;
        this.duration = duration;
    }

    public List<Point> MapPoints() {
        return points;
    }

    public double DistanceMeters() {
        return distanceMeters;
    }

    /** Seconds. */
    public long Duration() {
        return duration;
    }
}
