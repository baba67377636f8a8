// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONException;
import org.json.JSONObject;

/** This device as registered with the fleet service: its push token. */
public class Device {
    private final String pushToken;

    public Device(String pushToken) {
        this.pushToken = pushToken;
    }

    public String ToJsonStr() {
        try {
            return new JSONObject().put("pushToken", pushToken == null ? JSONObject.NULL : pushToken).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
