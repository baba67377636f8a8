/*
 * Looks up a street address for a location and reports it through an AddressCallback: onAddress
 * gets the first address line, and every other outcome gets onNoAddress. The input is screened on
 * the calling thread. The geocoder lookup then runs inside a BackgroundExecutor callback, so
 * results come from whatever thread runs that callback. Exceptions from scheduling the work or
 * from the lookup also end in onNoAddress.
 */
package app.service;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;

import com.mivaren.context.Diag;
import com.mivaren.context.Point;

import app.common.BackgroundExecutor;
import app.util.NetworkUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AddressResolver implements AppService {

	public static void resolveAddress(final Activity activity, final Point location, final AddressCallback callback) {
		// A latitude or longitude within 0.1 of zero counts as no location. For example, latitude
		// 0.05 calls onNoAddress at once and schedules no work.
		if (location == null || Math.abs(location.Latitude()) < 0.1 || Math.abs(location.Longitude()) < 0.1) {
			callback.onNoAddress();
			return;
		}
		try {
			BackgroundExecutor.execute(new BackgroundExecutor.Callback() {
				@Override
				public void onComplete() {
					String addressText = "";
					try {
						Geocoder geocoder = new Geocoder(activity, Locale.getDefault());

						boolean hasServerAccess = NetworkUtils.isConnected(activity, false);
						if (Geocoder.isPresent() && hasServerAccess) {
							// From here, a lookup that finds no line leaves the text null. Null
							// and empty text both reach onNoAddress below.
							addressText = null;
							if (location != null && !(Math.abs(location.Latitude()) < 0.1)
								&& !(Math.abs(location.Longitude()) < 0.1)) {

								String addressLine = "";
								List<Address> list;
								try {
									list = geocoder.getFromLocation(location.Latitude(), location.Longitude(), 1);
									Thread.sleep(100);
									if (list.size() > 0) {
										addressLine = list.get(0).getAddressLine(0);
									}
								} catch (IOException | InterruptedException ex) {
									// lookup failed; the address stays unset
									addressLine = "";
								}
								if (!"".equals(addressLine)) {
									addressText = addressLine;
								}
							}
						}
					} catch (Exception ex) {
						Diag.e("AddressService", "IOException", new Exception("handled - but unknown exception", ex));
						callback.onNoAddress();
						return;
					}
					if (addressText == null || "".equals(addressText)) {
						callback.onNoAddress();
						return;
					}

					callback.onAddress(addressText);
				}
			});
		} catch (Exception ex) {
			callback.onNoAddress();
		}
	}

	public interface AddressCallback {

		void onNoAddress();

		void onAddress(String address);
	}

	public interface AddressTarget {
	}
}
