package app.ui;

import android.view.View;

import app.common.AppMode;
import app.ui.callbacks.ModeNavigator;

public class TripsClickListener implements View.OnClickListener {

    private final TabButtonsFragment fragment;

    public TripsClickListener(TabButtonsFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        final AppMode mode = AppMode.TRIPS;
        fragment.selectTab(mode);
        ModeNavigator.navigate(fragment.getActivity(), mode, false);
    }
}
