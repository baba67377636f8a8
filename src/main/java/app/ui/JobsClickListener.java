/*
 * Handles a tap on the jobs tab: it selects that tab in the tab fragment first, then opens jobs
 * mode in the fragment's activity.
 */
package app.ui;

import android.view.View;

import app.common.AppMode;
import app.common.DialogUtils;

public class JobsClickListener implements View.OnClickListener {

    private final TabButtonsFragment fragment;

    public JobsClickListener(TabButtonsFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(View view) {
        final AppMode mode = AppMode.JOBS;
        fragment.selectTab(mode);
        DialogUtils.openMode(fragment.getActivity(), mode, false);
    }
}
