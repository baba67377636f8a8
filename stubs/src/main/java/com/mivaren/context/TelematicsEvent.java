// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One telematics event of a drive. JSON: id (long), tripId (drive UUID), type
 * (TelematicsEventType name), lat, lng, severity, time (epoch ms), duration (ms), label,
 * mapPoints ([[lat,lng],...]).
 */
public class TelematicsEvent extends CkBase {
    public TelematicsEvent(JSONObject data) {
        super(data);
    }

    public long getId() {
        return l("id");
    }

    public TelematicsEventType getType() {
        return en(TelematicsEventType.class, "type", TelematicsEventType.ACCEL);
    }

    public double getLatitude() {
        return d("lat");
    }

    public double getLongitude() {
        return d("lng");
    }

    public float getSeverity() {
        return (float) d("severity");
    }

    public ArrayList<Point> getMapPoints() {
        return Point.fromJson(jsonObj.optJSONArray("mapPoints"));
    }

    /** The drive this event belongs to, or null when the store has no such drive. */
    public Drive getDrive() {
        return Store.get().drive(getTripId());
    }

    public String getTripId() {
        return s("tripId");
    }

    public long getTime() {
        return l("time");
    }

    public long getDuration() {
        return l("duration");
    }

    public String getLabel() {
        return s("label");
    }
}
