/*
 * Static string checks that treat null as empty; isNullOrEmpty and valueOrDefault only delegate to
 * isEmpty and orDefault.
 */
package util;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    /**
     * True also for text made only of whitespace.
     */
    public static boolean isBlank(CharSequence s) {
        // For example, "  " is blank but not empty. trim removes only characters up to U+0020, so
        // other Unicode spaces still count as content.
        return s == null || s.toString().trim().isEmpty();
    }

    /**
     * Returns the fallback for null or empty text.
     */
    public static String orDefault(String s, String fallback) {
        return isEmpty(s) ? fallback : s;
    }

    public static String valueOrDefault(String s, String fallback) {
        return orDefault(s, fallback);
    }
}
