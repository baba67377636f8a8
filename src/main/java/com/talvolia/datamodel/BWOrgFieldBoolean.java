/*
 * Holds a boolean organization field and its current value, set by newInstance from the SDK's
 * value and changeable in place through the setter.
 */
package com.talvolia.datamodel;

import com.mivaren.context.OrgField;

public class BWOrgFieldBoolean extends BWOrgField {
    private boolean currentValue;

    public BWOrgFieldBoolean(OrgField field, boolean currentValue) {
        super(field);
        this.currentValue = currentValue;
    }

    public boolean getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(boolean currentValue) {
        this.currentValue = currentValue;
    }
}
