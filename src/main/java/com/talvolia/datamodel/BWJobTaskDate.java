/*
 * Holds a task's date as epoch milliseconds, with UNSET_VALUE standing for no date, and formats
 * values for display.
 */
package com.talvolia.datamodel;

import android.content.Context;

import app.common.DateFormatter;

import com.mivaren.context.JobTaskDate;

import java.util.TimeZone;

/**
 * A date and time task, in epoch milliseconds; UNSET_VALUE means no date yet.
 */
public class BWJobTaskDate extends BWJobTask {
    public static final long UNSET_VALUE = 0L;

    private long currentValue;

    public BWJobTaskDate(JobTaskDate task) {
        super(task);
        // A null value from the record becomes UNSET_VALUE; because that is 0, a real value of 0
        // also reads as unset.
        currentValue = task.Value() == null ? UNSET_VALUE : task.Value();
    }

    /**
     * The date and time in the device's zone; an unset date shows as NA.
     */
    public static String getValueString(Context context, long value) {
        // Uses the device's default zone, unlike BWJob's dates, which use the job's zone, so the
        // same instant may show differently in the two places.
        return DateFormatter.formatDateRange(context, value, TimeZone.getDefault());
    }

    public long getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(long currentValue) {
        this.currentValue = currentValue;
    }

    @Override
    public boolean isValid() {
        // A required task needs any value other than UNSET_VALUE; an optional task is always
        // valid.
        return !isRequired() && !isRequiredOnDone() || currentValue != UNSET_VALUE;
    }
}
