/*
 * Handles a tap on the settings tab: it marks SETTINGS as the selected tab in the owning
 * TabButtonsFragment, then asks DialogUtils to open that mode for the fragment's activity, passing
 * false.
 */
package app.ui;

import android.view.View;

import app.common.AppMode;
import app.common.DialogUtils;

public class SettingsClickListener implements View.OnClickListener {

    public final TabButtonsFragment settingsFragment;


    public SettingsClickListener(TabButtonsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onClick(View v) {
        AppMode appMode = AppMode.SETTINGS;
        settingsFragment.selectTab(appMode);
        DialogUtils.openMode(settingsFragment.getActivity(), appMode, false);
    }
}
