// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

import java.util.ArrayList;

public class JobTaskStringEnum extends JobTask {
    public JobTaskStringEnum(JSONObject data) {
        super(data);
    }

    /** The chosen option, or null when unset. */
    public String Value() {
        return s("value");
    }

    public ArrayList<String> Options() {
        return strings("options");
    }
}
