/*
 * Forwards a row button click from onRowButtonClicked to onLoadMoreClicked.
 */
package app.common;

import androidx.fragment.app.Fragment;

/**
 * Receives the clicks of a row's button (ButtonRowFragment) together with the row. The row calls
 * onRowButtonClicked, which hands on to onLoadMoreClicked, the name its host overrides.
 */
public interface FragmentEventListener {

    default void onRowButtonClicked(Fragment fragment) {
        onLoadMoreClicked(fragment);
    }

    /**
     * With no override, a click is dropped.
     */
    default void onLoadMoreClicked(Fragment fragment) {
    }
}
