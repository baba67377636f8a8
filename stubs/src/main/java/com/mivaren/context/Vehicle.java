// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

import java.util.UUID;

/**
 * A vehicle the user drives. JSON: id (UUID), name, vehicleClass (class id), active, current,
 * synced, orgId, vin, make, model, year, label.
 */
public class Vehicle extends CkBase {
    public Vehicle(JSONObject data) {
        super(data);
    }

    public Vehicle(UUID id, String name, String vehicleClass, boolean active, boolean current, int orgId) {
        super(new JSONObject());
        set("id", id.toString());
        set("name", name);
        set("vehicleClass", vehicleClass);
        set("active", active);
        set("current", current);
        set("orgId", orgId);
    }

    public UUID Id() {
        return UUID.fromString(s("id"));
    }

    public String Name() {
        return s("name");
    }

    public String VehicleClass() {
        return s("vehicleClass");
    }

    public boolean Active() {
        return b("active");
    }

    public boolean Current() {
        return b("current");
    }

    public int OrgId() {
        return i("orgId");
    }

    public String Vin() {
        return s("vin");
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

    public String Label() {
        return s("label");
    }
}
