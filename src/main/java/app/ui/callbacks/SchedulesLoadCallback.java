/*
 * Handles the result of loading schedules: success posts a reload of the schedules screen onto the
 * UI thread, and an error is ignored, so the screen stays as it was.
 */
package app.ui.callbacks;

import com.talvolia.activities.SchedulesActivity;

import app.service.FleetService;

public class SchedulesLoadCallback implements FleetService.OrganizationCallback {

    private final SchedulesActivity schedulesActivity;

    public SchedulesLoadCallback(SchedulesActivity schedulesActivity) {
        this.schedulesActivity = schedulesActivity;
    }

    @Override
    public void onSuccess() {
        schedulesActivity.runOnUi(new Runnable() {
            @Override
            public void run() {
                schedulesActivity.reloadSchedules();
            }
        });
    }

    @Override
    public void onError(String s) {

    }
}
