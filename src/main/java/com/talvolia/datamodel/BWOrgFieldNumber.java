/*
 * Holds a numeric organization field and its current value as a double, 0.0 when newInstance found
 * no number.
 */
package com.talvolia.datamodel;

import com.mivaren.context.OrgField;

public class BWOrgFieldNumber extends BWOrgField {
    private double currentValue;

    public BWOrgFieldNumber(OrgField field, double currentValue) {
        super(field);
        this.currentValue = currentValue;
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(double currentValue) {
        this.currentValue = currentValue;
    }
}
