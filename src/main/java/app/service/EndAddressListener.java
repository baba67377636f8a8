/*
 * Takes the address resolved for a trip's end. When the row still shows that trip, it shows the
 * address, sets it on the trip and saves the trip through TripSaveTask on the background executor.
 */
package app.service;

import com.talvolia.datamodel.BWTrip;

import app.common.BackgroundExecutor;
import app.ui.AddressBinder;

/**
 * Shows the end address found for a trip card and keeps it with the trip, as
 * AddressResultHandler does for the start address.
 */
public class EndAddressListener implements AddressResolver.AddressCallback {

	public final AddressResolver.AddressTarget target;

	public EndAddressListener(AddressResolver.AddressTarget address) {
		target = address;
	}

	/**
	 * When no address is found, the row and the trip are left as they are.
	 */
	@Override
	public void onNoAddress() {
	}

	@Override
	public void onAddress(final String address) {
		if (target == null) {
			return;
		}
		AddressBinder callback = (AddressBinder) target;
		// The view holder may now show a different trip; an address for the old one is dropped.
		if (callback.trip != callback.viewHolder.trip) {
			return;
		}
		callback.updateFirstLabel(address);
		BWTrip trip = callback.trip;
		trip.setEndAddress(address);
		BackgroundExecutor.execute(new TripSaveTask(callback.host.tripService, trip));
	}
}
