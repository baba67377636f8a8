/*
 * Callback through which a row passes its click id to its host.
 */
package app.common;

/**
 * Receives the click id of a TextRowFragment row. The hosts implement it as AccountPickListener.
 */
public interface TextRowOptionListener {

    void onRowClicked(int id);
}
