/*
 * Holds a free-text organization field and its current value, the empty string when newInstance
 * found none.
 */
package com.talvolia.datamodel;

import com.mivaren.context.OrgField;

public class BWOrgFieldText extends BWOrgField {
    private String currentValue;

    public BWOrgFieldText(OrgField field, String currentValue) {
        super(field);
        this.currentValue = currentValue;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }
}
