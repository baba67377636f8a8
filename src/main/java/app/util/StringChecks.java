/*
 * Static text-length check used by the sign-up form.
 */
package app.util;

/**
 * Field checks of the sign-up form.
 */
public final class StringChecks {
    /**
     * The private constructor blocks instances.
     */
    private StringChecks() {
    }

    /**
     * True when the text has at least min characters; null has none.
     */
    public static boolean hasMinLength(String text, int min) {
        return text != null && text.length() >= min;
    }
}
