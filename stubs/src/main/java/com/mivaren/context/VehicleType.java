// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/** Make, model and year of the user's vehicle. JSON: make, model, year, languageCode. */
public class VehicleType extends CkBase {
    public VehicleType(JSONObject data) {
        super(data);
    }

    public VehicleType(String make, String model, int year, String languageCode) {
        super(new JSONObject());
        set("make", make);
        set("model", model);
        set("year", year);
        set("languageCode", languageCode);
    }

    public String Make() {
        return s("make");
    }

    public String Model() {
        return s("model");
    }

    public int Year() {
        return i("year");
    }

    public String LanguageCode() {
        return s("languageCode");
    }
}
