/*
 * Adds two point lists to a snapshot request: each waypoint gets its own marker, and the route
 * points form the drawn line.
 */
package app.snapshots;

import java.util.List;

import app.journeys.JourneyPoint;

/**
 * A snapshot of a route: a marker for each waypoint and a line through the route points.
 */
public class RouteSnapshotRequest extends SnapshotRequest {
    public final List<JourneyPoint> waypoints;
    public final List<JourneyPoint> routePoints;

    public RouteSnapshotRequest(String key, int width, int height, Listener listener,
                                List<JourneyPoint> waypoints, List<JourneyPoint> routePoints) {
        super(key, width, height, listener);
        this.waypoints = waypoints;
        this.routePoints = routePoints;
    }
}
