/*
 * Copies one SDK vehicle class, or builds one from plain values, and turns it into display text.
 * Both constructors set all six fields but take them in different orders. getType maps the id onto
 * the Type enum, and getWeightString picks the unit from the region id and drops the upper bound
 * when it is 0 or less.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.context.VehicleClass;

import gov.ca.dmv.testbuddy.R;

import java.util.Locale;

/**
 * A vehicle weight class of one region. The id names the class ("CLASS0" .. "CLASS8"); weights are
 * in the region's unit: pounds for "US", kilograms elsewhere. A max weight of 0 means no upper
 * bound.
 */
public class BWVehicleClass {
    public enum Type {
        CLASS0, CLASS1, CLASS2, CLASS3, CLASS4, CLASS5, CLASS6, CLASS7, CLASS8
    }

    private String id;
    private String label;
    private String regionId;
    private String regionLabel;
    private int minWeight;
    private int maxWeight;

    public BWVehicleClass(VehicleClass vehicleClass) {
        id = vehicleClass.Id();
        label = vehicleClass.Name();
        regionId = vehicleClass.RegionId();
        regionLabel = vehicleClass.RegionLabel();
        minWeight = vehicleClass.MinWeight();
        maxWeight = vehicleClass.MaxWeight();
    }

    public BWVehicleClass(String id, String regionId, int minWeight, int maxWeight, String regionLabel, String label) {
        this.id = id;
        this.regionId = regionId;
        this.minWeight = minWeight;
        this.maxWeight = maxWeight;
        this.regionLabel = regionLabel;
        this.label = label;
    }

    /**
     * The id of the class of a type.
     */
    public static String getId(Type type) {
        // CLASS3 gives "CLASS3", an id that getType maps back to CLASS3.
        return type.name();
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getMaxWeight() {
        return maxWeight;
    }

    public int getMinWeight() {
        return minWeight;
    }

    public String getRegionId() {
        return regionId;
    }

    public String getRegionLabel() {
        return regionLabel;
    }

    /**
     * The class named by the id; an unknown id counts as CLASS0.
     */
    public Type getType() {
        for (Type type : Type.values()) {
            // equalsIgnoreCase lets "class3" match CLASS3, while a null id matches nothing and
            // falls through to CLASS0.
            if (type.name().equalsIgnoreCase(id)) {
                return type;
            }
        }
        return Type.CLASS0;
    }

    /**
     * "10,001 - 14,000 lb", or "33,001+ lb" when there is no upper bound.
     */
    public String getWeightString(Context context) {
        // The region match ignores case, and a null region id gives kg.
        String unit = context.getString("US".equalsIgnoreCase(regionId) ? R.string.lb : R.string.kg);
        // A negative maximum counts like 0, as no upper bound.
        if (maxWeight <= 0) {
            // %,d groups digits by the device locale, so 33001 prints as "33,001" in English.
            return String.format(Locale.getDefault(), "%,d+ %s", minWeight, unit);
        }
        return String.format(Locale.getDefault(), "%,d - %,d %s", minWeight, maxWeight, unit);
    }
}
