/*
 * Holds a number task's value together with a separate hasValue flag, since 0.0 alone cannot tell
 * an entered zero from no entry.
 */
package com.talvolia.datamodel;

import android.content.Context;

import com.mivaren.context.JobTaskNumber;

import java.math.BigDecimal;

/**
 * A number task. A required one is complete once it has a value.
 */
public class BWJobTaskNumber extends BWJobTask {
    private double currentValue;
    private boolean hasValue;

    public BWJobTaskNumber(JobTaskNumber task) {
        super(task);
        hasValue = task.Value() != null;
        // Without a value the number is 0.0 and hasValue is false; it is the flag, not the number,
        // that decides validity.
        currentValue = hasValue ? task.Value() : 0.0;
    }

    /**
     * Without trailing zeros and in a form Double.parseDouble reads back: 3.0 gives "3", 2.50
     * gives "2.5". NaN and infinities give Double.toString.
     */
    public static String getValueString(Context context, double value) {
        // BigDecimal.valueOf throws NumberFormatException for NaN and infinities, so these return
        // early as "NaN", "Infinity" or "-Infinity"; context is not used.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        // BigDecimal.valueOf goes through Double.toString, so 0.1 gives "0.1" rather than its full
        // binary expansion, and toPlainString avoids exponents, so 1e20 gives
        // "100000000000000000000".
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(double currentValue) {
        this.currentValue = currentValue;
        // Any set marks the value present, even 0.0; nothing here clears it again.
        hasValue = true;
    }

    @Override
    public boolean isValid() {
        return !isRequired() && !isRequiredOnDone() || hasValue;
    }
}
