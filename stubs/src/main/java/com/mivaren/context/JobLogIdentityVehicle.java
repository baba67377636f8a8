// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/** A vehicle change. */
public class JobLogIdentityVehicle extends JobLog {
    public JobLogIdentityVehicle(JSONObject data) {
        super(data);
    }

    public IdentityVehicle Identity() {
        return new IdentityVehicle(obj("identity"));
    }
}
