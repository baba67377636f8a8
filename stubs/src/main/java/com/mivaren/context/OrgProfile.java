// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/** The user's profile in one organization. JSON: orgId, orgName, externalId, jobTitle, fieldValues {fieldId: value}. */
public class OrgProfile extends CkBase {
    public OrgProfile(JSONObject data) {
        super(data);
    }

    public int OrgId() {
        return i("orgId");
    }

    public String OrgName() {
        return s("orgName");
    }

    public String ExternalId() {
        return s("externalId");
    }

    public String JobTitle() {
        return s("jobTitle");
    }

    /** The value of an OrgField (String, Boolean, Long ms or Double), or null when unset. */
    public Object FieldValue(int fieldId) {
        return obj("fieldValues").opt(String.valueOf(fieldId));
    }
}
