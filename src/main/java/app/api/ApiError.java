/*
 * Carries a backend error's status code and message in public, mutable fields.
 */
package app.api;

/**
 * An error from a backend call: the HTTP status code (0 when the call never got an answer) and
 * the message to show.
 */
public class ApiError {
    public int code;
    public String message;

    public ApiError(String message) {
        // Code 0 is the no-answer case.
        this(0, message);
    }

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    /**
     * message(), getErrorMessage() and toString() all return the same field, so callers may use
     * any of those names.
     */
    public String message() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
