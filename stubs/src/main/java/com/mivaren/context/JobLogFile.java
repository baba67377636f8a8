// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

public class JobLogFile extends JobLog {
    public JobLogFile(JSONObject data) {
        super(data);
    }

    public Attachment Attachment() {
        return new Attachment(obj("attachment"));
    }
}
