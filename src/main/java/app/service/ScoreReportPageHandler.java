/*
 * Handles a page of personal scores requested by ScoreReportService and converts each into a
 * ScoreReportLafargePersonal. When any exist, it takes the week of the first one to query the
 * group scores, and ScoreReportQueryHandler finishes the report with the personal list. Failures
 * go to the listener's onError.
 */
package app.service;

import com.talvolia.datamodel.ScoreReportLafargePersonal;
import com.mivaren.context.FleetManager;
import com.mivaren.context.IvmsScorePersonal;
import com.mivaren.context.PaginatedQueryHandler;

import java.util.ArrayList;

public class ScoreReportPageHandler implements PaginatedQueryHandler {
	
	public final ScoreReportService.ScoreReportCallback listener;
	public final ScoreReportService service;
	
	public ScoreReportPageHandler(ScoreReportService s, final ScoreReportService.ScoreReportCallback l) {
		service = s;
		listener = l;
	}

	@Override
	public void OnFail(int error, String message) {
		if (listener != null) {
			listener.onError(message);
		}			
	}

	@Override
	public void Result(int pageIndex, int totalItems, int pageSize, final Object result) {
		// result must be a non-null list, since it is iterated directly.
		ArrayList<IvmsScorePersonal> scores = ((ArrayList<IvmsScorePersonal>)result);
		
		final ArrayList<ScoreReportLafargePersonal> successList = new ArrayList<ScoreReportLafargePersonal>();
		
		for (IvmsScorePersonal score : scores) {
			successList.add(new ScoreReportLafargePersonal(score));
		}
		
		// With no week yet there is no group query: as for an empty drive score answer, the fetch
		// counts and the earlier report stays.
		if (successList.isEmpty()) {
			service.lastFetch = System.currentTimeMillis();
			if (listener != null) {
				listener.onReport(service.getCachedReport());
			}
			return;
		}
		
		// Only the first entry's week is used for the group query.
		final String week = successList.get(0).getWeek();
		FleetManager.GetIvmsScoresGroup(week, new ScoreReportQueryHandler(this, successList));
		
	}
}
