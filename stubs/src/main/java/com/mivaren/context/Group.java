// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/** A group of an organization. JSON: id, orgId, name, inviteCode, contactName, contactPhone, contactEmail. */
public class Group extends CkBase {
    public Group(JSONObject data) {
        super(data);
    }

    public int Id() {
        return i("id");
    }

    public int OrgId() {
        return i("orgId");
    }

    public String Name() {
        return s("name");
    }

    public String InviteCode() {
        return s("inviteCode");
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
}
