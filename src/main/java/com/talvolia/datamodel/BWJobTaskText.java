/*
 * Holds a free-text task's value, which is never null after construction because every assignment
 * goes through setCurrentValue.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobTaskText;

/**
 * A free text task; UNSET_VALUE means no text.
 */
public class BWJobTaskText extends BWJobTask {
    public static final String UNSET_VALUE = "";

    private String currentValue;

    public BWJobTaskText(JobTaskText task) {
        super(task);
        // Going through the setter turns a null value from the record into UNSET_VALUE, which the
        // trim in isValid relies on.
        setCurrentValue(task.Value());
    }

    public String getCurrentValue() {
        return currentValue;
    }

    /**
     * null clears the value.
     */
    public void setCurrentValue(String currentValue) {
        this.currentValue = currentValue == null ? UNSET_VALUE : currentValue;
    }

    /**
     * Text of blanks only does not complete a required task.
     */
    @Override
    public boolean isValid() {
        // Example: "  " trims to empty, so a required task holding only spaces is invalid while an
        // optional one stays valid.
        return !isRequired() && !isRequiredOnDone() || !currentValue.trim().isEmpty();
    }
}
