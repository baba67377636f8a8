/*
 * Handles a tap on the trips tab: it selects that tab in the tab fragment first, then opens trips
 * mode in the fragment's activity.
 */
package app.ui;

import android.view.View;

import app.common.AppMode;
import app.common.DialogUtils;

public class TripsClickListener implements View.OnClickListener {

    private final TabButtonsFragment fragment;

    public TripsClickListener(TabButtonsFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        final AppMode mode = AppMode.TRIPS;
        fragment.selectTab(mode);
        DialogUtils.openMode(fragment.getActivity(), mode, false);
    }
}
