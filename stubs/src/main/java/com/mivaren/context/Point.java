// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

/** A map point. b and c repeat the latitude and longitude as plain fields. */
public class Point {
    public final double b;
    public final double c;

    public Point(double lat, double lng) {
        b = lat;
        c = lng;
    }

    public double Latitude() {
        return b;
    }

    public double Longitude() {
        return c;
    }

    static java.util.ArrayList<Point> fromJson(org.json.JSONArray a) {
        java.util.ArrayList<Point> out = new java.util.ArrayList<>();
        for (int n = 0; a != null && n < a.length(); n++) {
            org.json.JSONArray p = a.optJSONArray(n);
            if (p != null) {
                out.add(new Point(p.optDouble(0), p.optDouble(1)));
            }
        }
        return out;
    }

    @Override
    public String toString() {
        return b + "," + c;
    }
}
