/*
 * Reads a latitude and longitude pair from a context object whose type is "alarm" or "location",
 * throwing for any other type so callers can try other parsers.
 */
package app.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationData {
    public double lat;
    public double lng;

    public LocationData(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public static LocationData parse(JSONObject context) throws JSONException {
        String type = context.getString("type");
        if (!("alarm".equals(type) || "location".equals(type))) {
            throw new JSONException("Not found");
        }
        JSONObject data = context.getJSONObject("data");
        return new LocationData(data.getDouble("lat"), data.getDouble("lng"));
    }

}
