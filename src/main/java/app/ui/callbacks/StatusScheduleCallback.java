/*
 * After a successful FleetService request, reloads the schedules held by the status screen's
 * service into its schedule fragment on the UI thread; errors are ignored.
 */
package app.ui.callbacks;

import com.talvolia.activities.StatusActivity;
import com.talvolia.datamodel.BWSchedule;

import java.util.ArrayList;

import app.service.FleetService;

import app.ui.ScheduleSwipeFragment;

public class StatusScheduleCallback implements FleetService.OrganizationCallback {
    public final StatusActivity activity;

    public StatusScheduleCallback(StatusActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(final String error) {
    }

    @Override
    public void onSuccess() {
        activity.runOnUi(new Runnable() {

            @Override
            public void run() {
                final StatusActivity act = activity;
                final ArrayList<BWSchedule> scheds = act.getAuthService().getSchedules();

                boolean empty = scheds.isEmpty();

                if (empty) {
                    act.scheduleFragment.setSchedules(scheds, 0);
                } else {
                    // currentIndex is static, so the previous selection can outlive this activity.
                    // For example, with three schedules an index of 2 stays selected, while 5 or
                    // -1 falls back to 0.
                    int index = ScheduleSwipeFragment.currentIndex;

                    // Keep the previous selection only while it is still in range.
                    int select = 0;
                    if (index >= 0 && index < scheds.size()) {
                        select = index;
                    }

                    act.scheduleFragment.setSchedules(scheds, select);
                }
            }
        });
    }
}
