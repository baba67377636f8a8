// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/**
 * A class of vehicle (car, truck, ...) in a region. JSON: id, name, description, isDefault,
 * regionId, regionLabel, minWeight, maxWeight.
 */
public class VehicleClass extends CkBase {
    public VehicleClass(JSONObject data) {
        super(data);
    }

    public String Id() {
        return s("id");
    }

    public String Name() {
        return s("name");
    }

    public String Description() {
        return s("description");
    }

    public String RegionId() {
        return s("regionId");
    }

    public String RegionLabel() {
        return s("regionLabel");
    }

    public int MinWeight() {
        return i("minWeight");
    }

    public int MaxWeight() {
        return i("maxWeight");
    }

    public boolean IsDefault() {
        return b("isDefault");
    }
}
