// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

/** One SDK update status (Engine.SDK_UP_TO_DATE, ...). */
public class SdkUpdateStatus extends CkBase {
    public SdkUpdateStatus(org.json.JSONObject o) {
        super(o);
    }

    public int Status() {
        return jsonObj.optInt("status", Engine.SDK_UP_TO_DATE);
    }
}
