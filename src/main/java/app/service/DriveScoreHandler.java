/*
 * Handles a drive-score query for one trip. The first score returned, if any, is written onto the
 * stored trip and saved. The listener is then updated on the UI with that score, or with null
 * after a failure or an empty result.
 */
package app.service;

import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.DriveScore;
import com.mivaren.context.QueryHandler;

import app.ui.DriveScoreUpdater;
import app.ui.TripCompletionListener;

import java.util.ArrayList;
import java.util.UUID;

public class DriveScoreHandler implements QueryHandler {

	public final TripService tripService;
	public final UUID tripId;
	public final TripService.TripEventMarker callback;

	public DriveScoreHandler(TripService service, UUID id, TripService.TripEventMarker marker) {
		tripService = service;
		tripId = id;
		callback = marker;
	}

	@Override
	public void OnFail(int code, String message) {
		if (callback == null) {
			return;
		}
		// The marker must be a TripCompletionListener; any other type throws here.
		TripCompletionListener listener = (TripCompletionListener) callback;
		listener.owner.activity.runOnUi(new DriveScoreUpdater(listener, null));
	}

	@Override
	public void Result(Object rc) {
		ArrayList<DriveScore> result = (ArrayList<DriveScore>) rc;
		DriveScore score = null;
		if (result != null && result.size() > 0) {
			score = result.get(0);
		}
		BWTrip trip = tripService.database.readTrip(tripId);
		if (score != null && trip != null) {
			trip.setScore(score);
			tripService.database.saveTrip(trip);
		}
		if (callback == null) {
			return;
		}
		TripCompletionListener listener = (TripCompletionListener) callback;
		listener.owner.activity.runOnUi(new DriveScoreUpdater(listener, score));
	}
}
