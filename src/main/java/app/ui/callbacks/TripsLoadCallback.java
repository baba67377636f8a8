/*
 * After organization data loads, refreshes the trips screen's schedule list on the UI thread, but
 * only once the activity is marked created; errors are ignored.
 */
package app.ui.callbacks;

import com.talvolia.activities.TripsActivity;
import com.talvolia.datamodel.BWSchedule;

import java.util.ArrayList;

import app.service.FleetService;

import app.ui.ScheduleSwipeFragment;

public class TripsLoadCallback implements FleetService.OrganizationCallback {

    private final TripsActivity tripsActivity;

    public TripsLoadCallback(TripsActivity tripsActivity) {
        this.tripsActivity = tripsActivity;
    }

    @Override
    public void onSuccess() {
        tripsActivity.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (tripsActivity.created) {
                    ArrayList<BWSchedule> availableSchedules = tripsActivity.getAuthService().getSchedules();
                    // The start index is the saved swipe index only when schedules exist, should
                    // be shown, and the index is in range; otherwise it is 0, so with 2 schedules
                    // an index of 3 becomes 0.
                    tripsActivity.scheduleFragment.setSchedules(availableSchedules,
                            !availableSchedules.isEmpty() && tripsActivity.getUserService().shouldShowSchedules() ? ScheduleSwipeFragment.currentIndex < 0 || ScheduleSwipeFragment.currentIndex >= availableSchedules.size() ? 0 : ScheduleSwipeFragment.currentIndex : 0);
                }
            }
        });
    }

    @Override
    public void onError(String errorMessage) {

    }
}
