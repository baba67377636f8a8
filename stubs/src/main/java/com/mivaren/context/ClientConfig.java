// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/** App settings an organization pushes to its drivers (showTripScore, showStatusMileage, ...). */
public class ClientConfig extends CkBase {
    public ClientConfig(JSONObject data) {
        super(data);
    }

    /** The settings as a JSON string. */
    public String serialize() {
        return jsonObj.toString();
    }
}
