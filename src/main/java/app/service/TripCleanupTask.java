/*
 * Runs on BackgroundExecutor and trims old trips in one database write transaction through
 * TripTrimmer. It then reports success to the callback if one was given, whatever was removed.
 */
package app.service;

import app.common.BackgroundExecutor;

import com.mivaren.context.Diag;

public class TripCleanupTask implements BackgroundExecutor.Callback {
	public final TripService owner;
	public final TripService.TagCallback callback;

	public TripCleanupTask(TripService owner, TripService.TagCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onComplete() {
		DatabaseHelper database = owner.database;
		database.writeTransaction(new TripTrimmer(database, 30L));

		Diag.i("TripService", "removeOldTrips");

		if (callback != null) {
			callback.onSuccess();
		}
	}
}
