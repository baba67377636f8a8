// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A person. JSON: the Identity keys, plus firstName, lastName, title, username, email,
 * phones ([{number, type (PhoneType name), label, primary}]), orgProfiles ([OrgProfile]).
 */
public class IdentityHuman extends Identity {
    public IdentityHuman(JSONObject data) {
        super(data);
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

    public String Email() {
        return s("email");
    }

    public ArrayList<Phone> Phones() {
        return list("phones", Phone::new);
    }

    public ArrayList<OrgProfile> OrgProfiles() {
        return list("orgProfiles", OrgProfile::new);
    }

    public static class Phone extends CkBase {
        public Phone(JSONObject data) {
            super(data);
        }

        public String Number() {
            return s("number");
        }

        public PhoneType Type() {
            return en(PhoneType.class, "type", PhoneType._unknown_);
        }

        public String Label() {
            return s("label");
        }

        public boolean IsPrimary() {
            return b("primary");
        }
    }
}
