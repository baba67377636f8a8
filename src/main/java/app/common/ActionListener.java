/*
 * Forwards a toggle change along onAction, onToggle and onToggleChanged.
 */
package app.common;

/**
 * Receives a toggle row's id and new state. Rows call onAction; each name hands on to the next,
 * so the one a host overrides receives the change.
 */
public interface ActionListener {

    default void onAction(int id, boolean selected) {
        onToggle(id, selected);
    }

    default void onToggle(int id, boolean selected) {
        onToggleChanged(id, selected);
    }

    /**
     * The end of the chain; with nothing overridden, the change is dropped.
     */
    default void onToggleChanged(int id, boolean selected) {
    }
}
