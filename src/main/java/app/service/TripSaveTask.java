/*
 * Writes one trip to the trip service's database when the background executor runs it, as
 * EndAddressListener does after setting an end address.
 */
package app.service;

import com.talvolia.datamodel.BWTrip;

import app.common.BackgroundExecutor;

/**
 * Saves a trip off the UI thread.
 */
public class TripSaveTask implements BackgroundExecutor.Callback {
	public final TripService service;
	public final BWTrip trip;

	public TripSaveTask(TripService service, BWTrip trip) {
		this.service = service;
		this.trip = trip;
	}

	@Override
	public void onComplete() {
		service.database.saveTrip(trip);
	}
}
