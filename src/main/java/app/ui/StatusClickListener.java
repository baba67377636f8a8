package app.ui;

import android.view.View;

import app.common.AppMode;
import app.common.DialogUtils;

public class StatusClickListener implements View.OnClickListener {
    public final TabButtonsFragment host;

    public StatusClickListener(TabButtonsFragment host) {
        this.host = host;
    }
    @Override
    public void onClick(View v) {
        // Updates the visible tab first, then applies STATUS mode through the host's activity.
        AppMode mode = AppMode.STATUS;
        host.selectTab(mode);
        DialogUtils.applyMode(this.host.getActivity(), mode, false);
    }
}
