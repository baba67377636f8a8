/*
 * Immutable one-field holder whose value is fixed at construction.
 */
package app.util;

/**
 * Holds the object a map marker stands for (set as the marker's tag).
 */
public class TagWrapper<T> {
    public final T value;

    public TagWrapper(T value) {
        this.value = value;
    }
}
