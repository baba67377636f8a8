/*
 * Adds no state to ApiError; it only gives ResultCallback its own error type.
 */
package app.api;

/**
 * The error handed to a {@link ResultCallback}.
 */
public class ResultError extends ApiError {

    public ResultError(String message) {
        super(message);
    }

    public ResultError(int code, String message) {
        super(code, message);
    }
}
