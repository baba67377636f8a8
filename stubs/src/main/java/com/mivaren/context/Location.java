// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

/** One location fix. */
public class Location {
    public long ts;
    public double lat;
    public double lng;

    public Location(long ts, double lat, double lng) {
        this.ts = ts;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public String toString() {
        return "Location{ts=" + ts + ", lat=" + lat + ", lng=" + lng + "}";
    }
}
