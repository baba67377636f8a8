/*
 * Background task that saves one dummy trip to the database and then calls the tag callback's
 * onSuccess. That call happens whether or not saveTrip reported a commit.
 */
package app.service;

import com.talvolia.datamodel.BWTrip;
import com.mivaren.context.Diag;

import app.common.BackgroundExecutor;

public class DummyTripCreator implements BackgroundExecutor.Callback {

	public final TripService.TagCallback callback;
	public final TripService tripService;

	public DummyTripCreator(TripService service, TripService.TagCallback handler) {
		tripService = service;
		callback = handler;
	}

	@Override
	public void onComplete() {
		BWTrip trip = BWTrip.createDummyTripSF();
		tripService.database.saveTrip(trip);
		Diag.i("TripService", "Dummy Trip saved in DB ");

		if (callback != null) {
			callback.onSuccess();
		}
	}
}
