/*
 * Holds a date organization field whose value is a time in milliseconds, with 0 meaning unset, and
 * offers a static formatter for any such value.
 */
package com.talvolia.datamodel;

import android.content.Context;

import app.common.DateFormatter;

import com.mivaren.context.OrgField;

import java.util.TimeZone;

public class BWOrgFieldDate extends BWOrgField {
    private long currentValue;

    /**
     * The date and time in the device's zone; 0 (unset) shows as NA.
     */
    public static String getValueString(Context context, long value) {
        // The zone is read on each call, so a change of the device's zone shows at the next call.
        return DateFormatter.formatDateRange(context, value, TimeZone.getDefault());
    }

    public BWOrgFieldDate(OrgField field, long currentValue) {
        super(field);
        this.currentValue = currentValue;
    }

    public long getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(long currentValue) {
        this.currentValue = currentValue;
    }
}
