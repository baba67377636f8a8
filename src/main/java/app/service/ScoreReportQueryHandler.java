/*
 * Receives the result of a score-group query and wraps each returned group. It builds a report
 * from the requested groups and the wrapped results, stores it on the service behind the page
 * handler, and passes the cached report to that handler's listener. A failure passes only its
 * message on.
 */
package app.service;

import com.talvolia.datamodel.BWScoreReport;
import com.talvolia.datamodel.ScoreReportLafargeGroup;
import com.mivaren.context.IvmsScoreGroup;
import com.mivaren.context.QueryHandler;

import java.util.ArrayList;
import java.util.List;

public class ScoreReportQueryHandler implements QueryHandler {
    public final List groups;
    public final ScoreReportPageHandler owner;

    public ScoreReportQueryHandler(ScoreReportPageHandler scoreReportPageHandler, List groupList) {
        this.owner = scoreReportPageHandler;
        this.groups = groupList;
    }

    @Override
    public void OnFail(int errorCode, String message) {
        if (this.owner.listener != null) {
            this.owner.listener.onError(message);
        }
    }

    @Override
    public void Result(Object obj) {
        ArrayList<IvmsScoreGroup> coreReports = (ArrayList<IvmsScoreGroup>) obj;
        ArrayList<ScoreReportLafargeGroup> output = new ArrayList<ScoreReportLafargeGroup>();
        for (IvmsScoreGroup coreReport : coreReports) {
            output.add(new ScoreReportLafargeGroup(coreReport));
        }
        BWScoreReport report = new BWScoreReport(this.groups, output);
        this.owner.service.storeReport(report);
        // The fetch time changes only on a successful result, and only after the report is stored;
        // a failed query leaves it as it was.
        this.owner.service.lastFetch = System.currentTimeMillis();
        if (this.owner.listener != null) {
            this.owner.listener.onReport(this.owner.service.getCachedReport());
        }
    }
}
