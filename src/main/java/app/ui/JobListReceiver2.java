/*
 * Receives job-list broadcasts and switches the owner fragment's filter controls on or off.
 * Filters are disabled while a full list update or a load-more is running and enabled again when
 * either one finishes. A full update also refreshes the filter chips before the filters are
 * disabled.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JobListReceiver2 extends BroadcastReceiver {

    private final JobFilterFragment2 owner;

    public JobListReceiver2(JobFilterFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();
        // Intents without an action are dropped before the switch.
        if (action == null) return;

        // An action matching none of the four cases leaves the filters unchanged.
        switch (action) {
            case "com.talvolia.broadcast.JOB_LIST_UPDATE":
                owner.refreshFilterChips();
                owner.setFiltersEnabled(false);
                break;

            case "com.talvolia.broadcast.JOB_LIST_MORE_LOADED":
                owner.setFiltersEnabled(true);
                break;

            case "com.talvolia.broadcast.JOB_LIST_UPDATED":
                owner.setFiltersEnabled(true);
                break;

            case "com.talvolia.broadcast.JOB_LIST_MORE_LOAD":
                owner.setFiltersEnabled(false);
                break;
        }

    }
}
