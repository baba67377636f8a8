// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/** Names of one person, as GetPersonalInfo returns them. JSON: id, firstName, lastName, title, username. */
public class IdentityPersonal extends CkBase {
    public IdentityPersonal(JSONObject data) {
        super(data);
    }

    public int Id() {
        return i("id");
    }

    public String FirstName() {
        return s("firstName");
    }

    public String LastName() {
        return s("lastName");
    }

    public String Title() {
        return s("title");
    }

    public String Username() {
        return s("username");
    }
}
