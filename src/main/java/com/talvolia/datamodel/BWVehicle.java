/*
 * Wraps an SDK vehicle as plain fields. The SDK constructor passes all six values, with Current()
 * as isDefault, to the field constructor, and vehicle() rebuilds an SDK object from them in the
 * same order, so a round trip keeps every value. The vehicle class object is set by neither
 * constructor; it stays null until setBwVehicleClass is called, and setVehicleClassId leaves it as
 * it is.
 */
package com.talvolia.datamodel;

import com.mivaren.context.Vehicle;

import java.util.UUID;

/**
 * The vehicle the user drives, with its weight class.
 */
public class BWVehicle {
    private UUID id;
    private String label;
    private String vehicleClassId;
    private boolean active;
    private boolean isDefault;
    private int orgId;
    private BWVehicleClass bwVehicleClass;

    public BWVehicle(Vehicle vehicle) {
        this(vehicle.Id(), vehicle.Name(), vehicle.VehicleClass(), vehicle.Active(), vehicle.Current(), vehicle.OrgId());
    }

    public BWVehicle(UUID id, String label, String vehicleClassId, boolean active, boolean isDefault, int orgId) {
        this.id = id;
        this.label = label;
        this.vehicleClassId = vehicleClassId;
        this.active = active;
        this.isDefault = isDefault;
        this.orgId = orgId;
    }

    /**
     * A new SDK object with this vehicle's current values.
     */
    public Vehicle vehicle() {
        // The fields are read at call time, so a changed class id shows up in the new object.
        return new Vehicle(id, label, vehicleClassId, active, isDefault, orgId);
    }

    public BWVehicleClass getBwVehicleClass() {
        return bwVehicleClass;
    }

    public UUID getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getVehicleClassId() {
        return vehicleClassId;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setBwVehicleClass(BWVehicleClass bwVehicleClass) {
        this.bwVehicleClass = bwVehicleClass;
    }

    public void setVehicleClassId(String vehicleClassId) {
        this.vehicleClassId = vehicleClassId;
    }
}
