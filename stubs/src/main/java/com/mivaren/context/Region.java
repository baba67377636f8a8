// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/** A country the service covers. JSON: id (2 letters), label. */
public class Region extends CkBase {
    public Region(JSONObject data) {
        super(data);
    }

    public String Id() {
        return s("id");
    }

    public String Label() {
        return s("label");
    }
}
