/*
 * Click handler that marks the JOBLOGS tab as selected in the TabButtonsFragment and then asks
 * DialogUtils to open that mode from the fragment's activity.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import app.common.AppMode;
import app.common.DialogUtils;

public class JobLogsClickListener implements View.OnClickListener
{
    public JobLogsClickListener(final TabButtonsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View view)
    {
        this.fragment.selectTab(AppMode.JOBLOGS);

        Activity activity = this.fragment.getActivity();
        AppMode mode =  AppMode.JOBLOGS;

        DialogUtils.openMode(activity, mode, false);
    }

    public final TabButtonsFragment fragment;
}
