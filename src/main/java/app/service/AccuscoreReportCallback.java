/*
 * Handles the reply to a score-report request. A failure forwards the error text. A success stamps
 * the fetch time on the owning service, caches the first score of a non-empty list as a report,
 * and then hands the service's cached report to the caller.
 */
package app.service;

import com.talvolia.datamodel.BWScoreReport;
import com.talvolia.datamodel.ScoreReportAccuscore;
import com.talvolia.datamodel.ScoreReportAccuscoreList;

import java.util.ArrayList;

import app.api.ApiCallback;
import app.api.ApiError;

public class AccuscoreReportCallback implements ApiCallback<ScoreReportAccuscoreList> {
    public final ScoreReportService.ScoreReportCallback callback;
    public final ScoreReportService owner;

    public AccuscoreReportCallback(ScoreReportService owner, ScoreReportService.ScoreReportCallback scoreReportCallback) {
        this.owner = owner;
        this.callback = scoreReportCallback;
    }

    @Override
    public void onError(ApiError iError) {
        if (this.callback != null) {
            this.callback.onError(iError.toString());
        }
    }

    @Override
    public void onSuccess(ScoreReportAccuscoreList scores) {
        // The time is stamped before the null checks, so even a null or empty reply counts as a
        // fetch.
        this.owner.lastFetch = System.currentTimeMillis();
        if (scores != null) {
            ArrayList<ScoreReportAccuscore> scoreList = scores.getScore();
            if (scoreList != null && scoreList.size() > 0) {
                this.owner.storeReport(new BWScoreReport(scoreList.get(0)));
            }
        }
        if (this.callback != null) {
            // This may be an older cached report when the reply held no scores.
            this.callback.onReport(this.owner.getCachedReport());
        }
    }

}
