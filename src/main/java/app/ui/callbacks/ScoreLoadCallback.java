/*
 * After organization data loads, refreshes the score screen on the UI thread unless it is paused.
 * It sets the schedule list and the selected position, records the selected organization id, then
 * applies the cached report from service 27 for that id and refreshes the score. Errors are
 * ignored.
 */
package app.ui.callbacks;

import com.talvolia.activities.ScoreActivity;
import com.talvolia.datamodel.BWSchedule;

import java.util.ArrayList;

import app.service.FleetService;
import app.service.ScoreReportService;

import app.ui.ScheduleSwipeFragment;
import app.ui.ScoreFragment;

public class ScoreLoadCallback implements FleetService.OrganizationCallback {

    private final ScoreActivity scoreActivity;

    public ScoreLoadCallback(ScoreActivity scoreActivity) {
        this.scoreActivity = scoreActivity;
    }

    @Override
    public void onSuccess() {
        scoreActivity.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (!scoreActivity.paused) {
                    ArrayList<BWSchedule> schedules = scoreActivity.getAuthService().getSchedules();
                    boolean hasSelection = !schedules.isEmpty() && scoreActivity.getUserService().shouldShowSchedules();
                    // A saved index outside the list falls back to 0. With 3 schedules, index 2 is
                    // kept, and index 5 or -1 becomes 0.
                    int displayIndex = !hasSelection ? 0 :
                            ScheduleSwipeFragment.currentIndex >= 0 && ScheduleSwipeFragment.currentIndex < schedules.size() ?
                                    ScheduleSwipeFragment.currentIndex : 0;
                    scoreActivity.scheduleFragment.setSchedules(schedules, displayIndex);
                    // With no selection the organization id is 0, and that value is passed on to
                    // applyReport.
                    scoreActivity.orgId = !hasSelection ? 0 : schedules.get(displayIndex).getOrgId();
                    scoreActivity.pagerFragment.applyReport(((ScoreReportService) scoreActivity.getServiceRegistry().getService(27)).getCachedReport(), scoreActivity.orgId);
                    ScoreFragment.refreshScore(scoreActivity.pagerFragment);
                }
            }
        });
    }

    @Override
    public void onError(String s) {

    }
}
