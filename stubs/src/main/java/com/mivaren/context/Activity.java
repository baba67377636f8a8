// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

import java.util.UUID;

/** Something the engine recorded, keyed by a UUID ("id"). */
public class Activity extends CkBase {
    public Activity(JSONObject data) {
        super(data);
    }

    public UUID Id() {
        return UUID.fromString(s("id"));
    }
}
