// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/**
 * A fleet organization. JSON: id, name, externalId, contactName, contactPhone, contactEmail,
 * inviteCode, fields ([OrgField]), member (true when the user belongs to it).
 */
public class Organization extends CkBase {
    public Organization(JSONObject data) {
        super(data);
    }

    public int Id() {
        return i("id");
    }

    public String Name() {
        return s("name");
    }

    public String ExternalId() {
        return s("externalId");
    }

    public String ContactName() {
        return s("contactName");
    }

    public String ContactPhone() {
        return s("contactPhone");
    }

    public String ContactEmail() {
        return s("contactEmail");
    }

    public java.util.ArrayList<OrgField> Fields() {
        return list("fields", OrgField::new);
    }
}
