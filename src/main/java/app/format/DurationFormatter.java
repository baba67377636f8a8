/*
 * Formats millisecond durations through DateUtils and validates field text according to the class
 * of an EditText input type.
 */
package app.format;

import android.content.Context;
import android.text.InputType;
import android.text.format.DateUtils;
import android.util.Patterns;

/**
 * Formats durations and checks typed values.
 */
public class DurationFormatter {

    /**
     * Formats a duration in milliseconds as elapsed time, "MM:SS" or "H:MM:SS" (30 minutes gives
     * "30:00").
     */
    public static String formatDuration(Context context, long durationMillis) {
        // Integer division drops the sub-second part, so 59999 ms shows as 59 seconds.
        return DateUtils.formatElapsedTime(durationMillis / 1000L);
    }

    public static String format(Context context, long durationMillis) {
        return formatDuration(context, durationMillis);
    }

    public static boolean isLengthAtLeast(String s, int minLength) {
        // Null counts as too short, and the length is measured in UTF-16 chars.
        return s != null && s.length() >= minLength;
    }

    /**
     * A phone field needs a phone number and a number field an integer; any other field needs
     * some text besides spaces.
     */
    public static boolean isValid(String text, int inputType) {
        if (text == null) {
            return false;
        }
        // Masking keeps only the class bits, so number types carrying signed or decimal flags
        // still fall under TYPE_CLASS_NUMBER.
        switch (inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_PHONE:
                // The phone pattern is matched against the untrimmed text.
                return Patterns.PHONE.matcher(text).matches();
            case InputType.TYPE_CLASS_NUMBER:
                try {
                    // Surrounding spaces are trimmed first, so " 42 " passes. Text like "1.5" or
                    // digits beyond the long range fail to parse and count as invalid.
                    Long.parseLong(text.trim());
                    return true;
                } catch (NumberFormatException e) {
                    return false;
                }
            default:
                return !text.trim().isEmpty();
        }
    }
}
