/*
 * Picks the screen the launcher hands over to. firstTab is a pure decision over account flags,
 * fleet organizations and app config. run fetches the two services, asks firstTab and starts the
 * matching activity by class name.
 */
package app.ui.callbacks;

import android.content.Context;
import android.content.Intent;

import com.talvolia.activities.LauncherActivity;

import app.common.AppConfig;
import app.common.AppMode;
import app.common.DialogUtils;
import app.service.AccountManager;
import app.service.FleetService;

import gov.ca.dmv.testbuddy.R;

/**
 * The launcher's last step, run on the UI thread; kind 1 presents the tabs: the first tab screen
 * the client config allows, in tab bar order, replaces the launcher. Settings is always there.
 */
public final class LauncherTask implements Runnable {
    public final LauncherActivity activity;
    public final int kind;

    public LauncherTask(LauncherActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    /**
     * The first tab the account may see, as the tab bar shows them: score, jobs (in a fleet),
     * trips, status, the data collector, else settings.
     */
    public static AppMode firstTab(Context context, AccountManager accounts, FleetService fleets) {
        // Checks run in tab bar order and the first one that passes wins. For example, an account
        // with scores hidden, jobs shown and at least one organization gets JOBS, even when trips
        // are shown too.
        if (accounts.shouldShowScores(context)) {
            return AppMode.SCORE;
        }
        // Jobs need both the account flag and an organization. If either is missing, the check
        // falls through to trips.
        if (accounts.shouldShowJobs(context) && fleets.hasOrganizations()) {
            return AppMode.JOBS;
        }
        if (accounts.shouldShowTrips(context)) {
            return AppMode.TRIPS;
        }
        if (accounts.shouldShowStatus(context)) {
            return AppMode.STATUS;
        }
        if (AppConfig.isDataCollectorEnabled(context)) {
            return AppMode.COLLECTOR;
        }
        return AppMode.SETTINGS;
    }

    @Override
    public void run() {
        // Only kind 1 does anything.
        if (kind != 1) {
            return;
        }
        AccountManager accounts = (AccountManager) activity.getServices().getService(23);
        FleetService fleets = (FleetService) activity.getServices().getService(2);
        AppMode mode = firstTab(activity, accounts, fleets);
        // DialogUtils turns the mode into an activity class name, and the intent targets that name
        // rather than a class object.
        Intent intent = new Intent().setClassName(activity, DialogUtils.modeActivityName(activity, mode));
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.stay, R.anim.stay);
        activity.finish();
    }
}
