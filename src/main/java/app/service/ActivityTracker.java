/*
 * Counts started activities and remembers the last resumed BaseTTActivity through the Application
 * lifecycle callbacks it must be registered for; other code reads both public fields directly.
 */
package app.service;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.ui.callbacks.BaseTTActivity;

public class ActivityTracker implements AppService, Application.ActivityLifecycleCallbacks {

    /**
     * Goes up on each start and down on each stop, so it stays above zero while any activity is
     * started; registering after activities have started can push it below zero.
     */
    public int startedCount = 0; // count of started activities
    public BaseTTActivity resumedActivity = null; // reference to top resumed activity

    //#region ActivityLifecycleCallbacks

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Activities of other types leave the earlier reference in place.
        if (activity instanceof BaseTTActivity) {
            resumedActivity = (BaseTTActivity) activity;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // only reset if the activity paused was the current resumed
        if (activity == resumedActivity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    //#endregion
}
