/*
 * Holds the chosen text of a choice task along with the list of allowed texts, which is copied
 * from the record's options.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobTaskStringEnum;

import java.util.ArrayList;

/**
 * A task whose value is one of a list of texts; UNSET_VALUE means none chosen.
 */
public class BWJobTaskTextEnum extends BWJobTask {
    /**
     * Shares its empty-text marker with BWJobTaskText.
     */
    public static final String UNSET_VALUE = BWJobTaskText.UNSET_VALUE;

    private String currentValue;
    private ArrayList<String> values;

    public BWJobTaskTextEnum(JobTaskStringEnum task) {
        super(task);
        // Null options become an empty list, so a required task of this kind can never be valid.
        // The options are copied, so edits made through getValues do not reach the record.
        values = task.Options() == null ? new ArrayList<String>() : new ArrayList<>(task.Options());
        setCurrentValue(task.Value());
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    /**
     * null clears the value.
     */
    public void setCurrentValue(String currentValue) {
        // Any text is stored, even one not in values; membership is checked only in isValid.
        this.currentValue = currentValue == null ? UNSET_VALUE : currentValue;
    }

    /**
     * A required task needs one of the listed values.
     */
    @Override
    public boolean isValid() {
        // contains uses equals, so case and spacing must match exactly, and UNSET_VALUE counts
        // only if one of the options is itself the empty text.
        return !isRequired() && !isRequiredOnDone() || values.contains(currentValue);
    }
}
