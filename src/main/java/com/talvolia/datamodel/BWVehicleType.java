/*
 * Holds a name, a description and a numeric type id, all fixed by the single constructor and
 * returned by no method.
 */
package com.talvolia.datamodel;

/**
 * The make, model and year the user gave for the vehicle, kept in the preferences.
 */
public class BWVehicleType {
    private String name;
    private String description;
    private int typeId;

    public BWVehicleType(String name, String description, int typeId) {
        this.name = name;
        this.description = description;
        this.typeId = typeId;
    }
}
