/*
 * Holds an organization field whose value is one of a fixed list of texts; the options are copied
 * once at construction, and the current value is kept beside them without being checked against
 * the list.
 */
package com.talvolia.datamodel;

import com.mivaren.context.OrgField;

import java.util.ArrayList;

public class BWOrgFieldTextEnum extends BWOrgField {
    private String currentValue;
    private final ArrayList<String> values;

    public BWOrgFieldTextEnum(OrgField field, String currentValue) {
        super(field);
        this.currentValue = currentValue;
        values = new ArrayList<>(field.Options());
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue;
    }

    /**
     * The texts the user can choose from.
     */
    public ArrayList<String> getValues() {
        // Returns the list itself, not a copy, so a caller that changes it changes this field's
        // options.
        return values;
    }
}
