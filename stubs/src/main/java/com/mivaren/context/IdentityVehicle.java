// Stand-in for the telematics and fleet SDK (com.mivaren.context), written from the app's calls.
package com.mivaren.context;

import org.json.JSONObject;

/**
 * A vehicle identity of an organization. JSON: the Identity keys, plus vin, externalId, make,
 * model, year, trim, transmission, market, vehicleType, bodyType, fuelTypeId, licensePlate,
 * licensePlateIssuedBy, licensePlateExpiration (epoch ms), interiorColor, exteriorColor,
 * exteriorColorOEM, interiorColorOEM.
 */
public class IdentityVehicle extends Identity {
    public IdentityVehicle(JSONObject data) {
        super(data);
    }

    public String Vin() {
        return s("vin");
    }

    public String ExternalId() {
        return s("externalId");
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

    public String Trim() {
        return s("trim");
    }

    public String Transmission() {
        return s("transmission");
    }

    public String Market() {
        return s("market");
    }

    public String VehicleType() {
        return s("vehicleType");
    }

    public String BodyType() {
        return s("bodyType");
    }

    public String FuelTypeId() {
        return s("fuelTypeId");
    }

    public long LicensePlateExpiration() {
        return l("licensePlateExpiration");
    }

    public String ExteriorColor() {
        return s("exteriorColor");
    }

    public String LicensePlate() {
        return s("licensePlate");
    }

    public String LicensePlateIssuedBy() {
        return s("licensePlateIssuedBy");
    }

    public String InteriorColor() {
        return s("interiorColor");
    }

    public String ExteriorColorOEM() {
        return s("exteriorColorOEM");
    }

    public String InteriorColorOEM() {
        return s("interiorColorOEM");
    }
}
