// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

import java.util.ArrayList;

/** A geofence (a saved journey area). JSON: id, name, collectionId, points ([[lat,lng],...]). */
public class GeoFence extends CkBase {
    public GeoFence(JSONObject data) {
        super(data);
    }

    public String Id() {
        return s("id");
    }

    public String Name() {
        return s("name");
    }

    public String CollectionId() {
        return s("collectionId");
    }

    public ArrayList<Point> Points() {
        return Point.fromJson(jsonObj.optJSONArray("points"));
    }
}
