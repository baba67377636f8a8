// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/** An assignee or customer change. */
public class JobLogIdentityHuman extends JobLog {
    public JobLogIdentityHuman(JSONObject data) {
        super(data);
    }

    public IdentityHuman Identity() {
        return new IdentityHuman(obj("identity"));
    }
}
