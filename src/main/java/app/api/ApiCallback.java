/*
 * Reports a backend call's result to onSuccess, or its ApiError through the two error names.
 */
package app.api;

/**
 * The outcome of a backend call. Callers name the error method onError or onFailure; an
 * implementation overrides one of them and a call to either reaches it.
 */
public interface ApiCallback<T> {
    void onSuccess(T result);

    /**
     * Overriding neither error method makes these defaults call each other until the stack
     * overflows.
     */
    default void onError(ApiError error) {
        onFailure(error);
    }

    default void onFailure(ApiError error) {
        onError(error);
    }
}
