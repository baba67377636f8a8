/*
 * Click handler that selects the SCORE tab in the TabButtonsFragment and opens the SCORE mode
 * through DialogUtils from that fragment's activity.
 */
package app.ui;

import android.view.View;

import app.common.AppMode;
import app.common.DialogUtils;

public class ScoreClickListener implements View.OnClickListener
{
    public final TabButtonsFragment host;

    public ScoreClickListener(final TabButtonsFragment host)
    {
        this.host = host;
    }

    @Override
    public void onClick(final View view)
    {
        this.host.selectTab(AppMode.SCORE);
        DialogUtils.openMode(this.host.getActivity(), AppMode.SCORE, false);
    }
}
