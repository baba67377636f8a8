/*
 * Holds the checked state of a yes/no task, read from the record and changed through the setter.
 */
package com.talvolia.datamodel;

import com.mivaren.context.JobTaskBoolean;

/**
 * A yes/no task. A required one is complete only when checked.
 */
public class BWJobTaskBoolean extends BWJobTask {
    private boolean currentValue;

    public BWJobTaskBoolean(JobTaskBoolean task) {
        super(task);
        // Boolean.TRUE.equals makes a null value read as unchecked instead of failing on unboxing.
        currentValue = Boolean.TRUE.equals(task.Value());
    }

    public boolean getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(boolean currentValue) {
        this.currentValue = currentValue;
    }

    @Override
    public boolean isValid() {
        // Either required flag makes the task need a checked box; an optional task is valid
        // whatever its value.
        return !isRequired() && !isRequiredOnDone() || currentValue;
    }
}
