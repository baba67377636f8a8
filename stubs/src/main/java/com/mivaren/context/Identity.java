// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A person or vehicle known to the fleet service. JSON: id, orgId, label, privateKeys ([String]),
 * addresses ([Address]), attachments ([Attachment]).
 */
public class Identity extends CkBase {
    public Identity(JSONObject data) {
        super(data);
    }

    public int Id() {
        return i("id");
    }

    public int OrgId() {
        return i("orgId");
    }

    public String Label() {
        return s("label");
    }

    public ArrayList<String> PrivateKeys() {
        return strings("privateKeys");
    }

    public ArrayList<Address> Addresses() {
        return list("addresses", Address::new);
    }

    public ArrayList<Attachment> Attachments() {
        return list("attachments", Attachment::new);
    }
}
