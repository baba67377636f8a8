/*
 * On click, marks the collector tab selected in the host TabButtonsFragment, then applies
 * AppMode.COLLECTOR to the host's activity through DialogUtils.applyMode.
 */
package app.ui;

import android.view.View;

import app.common.AppMode;
import app.common.DialogUtils;

public class CollectorClickListener implements View.OnClickListener {
    public final TabButtonsFragment host;

    public CollectorClickListener(TabButtonsFragment host) {
        this.host = host;
    }
    @Override
    public void onClick(View v) {
        AppMode mode = AppMode.COLLECTOR;
        host.selectTab(mode);
        DialogUtils.applyMode(this.host.getActivity(), mode, false);
    }
}
