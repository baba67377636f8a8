/*
 * Handles the reply to a driving score report query. The first report returned, if any, is stored
 * in the service, and the fetch time is recorded for any successful reply. The callback then
 * receives the service's cached report.
 */
package app.service;

import com.talvolia.datamodel.BWScoreReport;
import com.mivaren.context.Diag;
import com.mivaren.context.DrivingScoreReport;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;

public class ScoreReportHandler implements QueryHandler {

    public final ScoreReportService.ScoreReportCallback callback;
    public final ScoreReportService service;

    public ScoreReportHandler(ScoreReportService service, ScoreReportService.ScoreReportCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void OnFail(int errorCode, String errorDesc) {
        Diag.d("ScoreService", "GetDriveScoreReports KO:" + errorDesc);
        if (callback != null) {
            callback.onError(errorDesc);
        }
    }

    @Override
    public void Result(Object output) {

        ArrayList<DrivingScoreReport> tmp = (ArrayList<DrivingScoreReport>)output;
        Diag.i("ScoreService", "GetDriveScoreReports OK: " + tmp.size() + " drivingScoreReports");

        // Set even when the list is empty, so an empty reply still counts as a fresh fetch.
        service.lastFetch = System.currentTimeMillis();

        if (tmp.size() > 0) {
            BWScoreReport report = new BWScoreReport(tmp.get(0));
            service.storeReport(report);
        }
        if (callback != null) {
            // The callback gets the cached report, not the new object; on an empty reply nothing
            // new has been stored before it is read.
            callback.onReport(service.getCachedReport());
        }
    }
}
