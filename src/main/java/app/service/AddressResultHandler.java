/*
 * Takes a resolved address for a trip row, shows it on the UI, stores it as the trip's start
 * address and saves the trip in the background. A missing address is ignored.
 */
package app.service;

import com.talvolia.datamodel.BWTrip;

import app.common.BackgroundExecutor;
import app.ui.AddressBinder;
import app.ui.TripLabelUpdate;

public class AddressResultHandler implements app.service.AddressResolver.AddressCallback {

	public final AddressResolver.AddressTarget target;

	public AddressResultHandler(AddressResolver.AddressTarget address) {
		target = address;
	}

	@Override
	public void onNoAddress() {
	}

	@Override
	public void onAddress(final String address) {
		AddressResolver.AddressTarget target = this.target;
		if (target == null) {
			return;
		}
		// The target must be an AddressBinder. The identity check below drops the result when the
		// view holder now shows a different trip.
		AddressBinder callback = (AddressBinder) target;
		if (callback.trip != callback.viewHolder.trip) {
			return;
		}
		callback.host.activity.runOnUi(new TripLabelUpdate(callback, address));
		callback.trip.setStartAddress(address);
		TripService service = callback.host.tripService;
		BWTrip trip = callback.trip;
		if (trip == null) {
			return;
		}
		BackgroundExecutor.execute(new TripSaveTask(service, trip));
	}
}
