/*
 * Adds a single point to a snapshot request. It holds the latitude and longitude to show, the
 * marker type (null means a plain marker) and the number the marker carries.
 */
package app.snapshots;

import app.journeys.PointType;

/**
 * A snapshot of one point, with a marker of the given type and number (or a plain marker when
 * icon is null).
 */
public class PointSnapshotRequest extends SnapshotRequest {
    public final double latitude;
    public final double longitude;
    public final PointType icon;
    public final long markerIndex;

    public PointSnapshotRequest(String key, int width, int height, Listener listener,
                                double latitude, double longitude, PointType icon, long markerIndex) {
        super(key, width, height, listener);
        this.latitude = latitude;
        this.longitude = longitude;
        this.icon = icon;
        this.markerIndex = markerIndex;
    }
}
