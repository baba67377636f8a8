/*
 * Reports a request's result to onSuccess, or its ResultError through either error name.
 */
package app.api;

/**
 * The outcome of a request whose error is a {@link ResultError}. Callers name the error method
 * onError or reportError; an implementation overrides one of them and a call to either reaches it.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    /**
     * With neither method overridden, these two defaults recurse until the stack overflows.
     */
    default void onError(ResultError error) {
        reportError(error);
    }

    default void reportError(ResultError error) {
        onError(error);
    }
}
