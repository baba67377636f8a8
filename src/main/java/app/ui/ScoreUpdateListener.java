/*
 * Receives score report results and refreshes the score fragment through runOnUi. onReport and
 * onError both read the service's cached report rather than any passed value. If there is no
 * cached report, or its main score is zero and flagged to be hidden, they show the no-score layout
 * and stop the refresh spinner; otherwise they call showScore. Nothing changes while the host
 * activity is null or marked paused.
 */
package app.ui;

import android.view.View;

import app.service.ScoreReportService;
import app.ui.callbacks.BaseTTActivity;

import com.talvolia.datamodel.BWScoreReport;

public class ScoreUpdateListener implements ScoreReportService.ScoreReportCallback {
    public final ScoreFragment fragment;
    public final ScoreReportService reportSource;

    public ScoreUpdateListener(ScoreFragment fragment, ScoreReportService reportSource) {
        this.fragment = fragment;
        this.reportSource = reportSource;
    }

    @Override
    public void onReport(BWScoreReport report) {
        this.fragment.runOnUi(new Runnable() {
            @Override
            public void run() {
                // The cast requires the host to be a BaseTTActivity; a null result means the
                // fragment is detached, and the update is dropped.
                BaseTTActivity bAct = (BaseTTActivity)fragment.getActivity();
                if (bAct != null && !bAct.paused) {
                    // Shadows the report parameter, so the cached copy is what gets shown.
                    BWScoreReport report = reportSource.getCachedReport();
                    // With getHideScoreWhenZero true and a main rate of 0, the score is hidden;
                    // with a main rate of 0 and the flag false, the score is still shown.
                    if (report == null || (report.getHideScoreWhenZero() && report.getScoreMainRate() == 0)) {
                        fragment.scoreLayout.setVisibility(View.INVISIBLE);
                        fragment.noScoreLayout.setVisibility(View.VISIBLE);
                        fragment.swipeRefreshLayout.setRefreshing(false);
                    } else {
                        fragment.showScore(report);
                    }
                }
            }
        });
    }

    @Override
    public void onError(String message) {
        this.fragment.runOnUi(new Runnable() {
            @Override
            public void run() {
                // An error falls back to the cached report, so a failed refresh still shows the
                // last known score when there is one.
                BaseTTActivity bAct = (BaseTTActivity)fragment.getActivity();
                if (bAct != null && !bAct.paused) {
                    BWScoreReport report = reportSource.getCachedReport();
                    if (report == null || (report.getHideScoreWhenZero() && report.getScoreMainRate() == 0)) {
                        fragment.scoreLayout.setVisibility(View.INVISIBLE);
                        fragment.noScoreLayout.setVisibility(View.VISIBLE);
                        fragment.swipeRefreshLayout.setRefreshing(false);
                    } else {
                        fragment.showScore(report);
                    }
                }
            }
        });
    }
}
