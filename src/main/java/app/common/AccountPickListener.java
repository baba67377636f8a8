/*
 * Forwards a row click through a chain of handler names, so a host overrides the one that fits its
 * rows.
 */
package app.common;

/**
 * Receives the click id of a row (AccountRowDialog, ScoreRowFragment, TextRowFragment). Rows call
 * onItemSelected (TextRowFragment calls onRowClicked, which hands on to it).
 * The hosts name the handler after what their rows are (an account, a debug action, a week, ...),
 * so each name hands on to the next and the one a host overrides receives the click.
 */
public interface AccountPickListener extends TextRowOptionListener {

    @Override
    default void onRowClicked(int id) {
        // Overriding a method cuts the chain there, so later names in the chain are not called.
        onItemSelected(id);
    }

    default void onItemSelected(int id) {
        onAccountSelected(id);
    }

    default void onAccountSelected(int id) {
        onDebugAction(id);
    }

    default void onDebugAction(int id) {
        onOptionSelected(id);
    }

    default void onOptionSelected(int id) {
        onItemClick(id);
    }

    default void onItemClick(int id) {
        onWeekSelected(id);
    }

    /**
     * The end of the chain; with nothing overridden, a click is dropped.
     */
    default void onWeekSelected(int id) {
    }
}
