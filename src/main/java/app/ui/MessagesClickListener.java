package app.ui;

import android.view.View;

import app.common.AppMode;

import app.common.DialogUtils;

/**
 * Tab click that marks the messages tab as selected and switches the activity to messages mode.
 */
public class MessagesClickListener implements View.OnClickListener {
    public final TabButtonsFragment fragment;

    public MessagesClickListener(TabButtonsFragment messagesFragment) {
        fragment = messagesFragment;
    }

    @Override
    public void onClick(View v) {
        AppMode selectedMode = AppMode.MESSAGES;
        int tabState = TabButtonsFragment.NO_VALUE;
        // The tab is selected before the mode switch is requested for the hosting activity.
        fragment.selectTab(selectedMode);
        DialogUtils.switchToMode(fragment.getActivity(), selectedMode, false);
    }
}
