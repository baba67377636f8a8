/*
 * Second step of a chain. After the earlier organization step succeeds, it sets the user's
 * identity phone from the stored phone's number, type, label and primary flag, then forwards that
 * result. An earlier error is forwarded unchanged and never sets the phone. A null callback drops
 * all results.
 */
package app.service;

import com.talvolia.datamodel.BWPhone;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.FleetManager;

public class IdentityPhoneCallback implements FleetService.OrganizationCallback {

	public final BWPhone phone;
	public final FleetService.OrganizationCallback callback;

	public IdentityPhoneCallback(FleetService service, BWPhone data, FleetService.OrganizationCallback handler) {
		phone = data;
		callback = handler;
	}

	@Override
	public void onError(String message) {
		if (callback == null) {
			return;
		}
		callback.onError(message);
	}

	@Override
	public void onSuccess() {
		FleetManager.SetMyIdentityPhone(phone.getPhone(), phone.getType(), phone.getLabel(), phone.isPrimary(), new CompletionListener() {
			@Override
			public void OnFail(int errorCode, String errorMessage) {
				if (callback == null) {
					return;
				}
				callback.onError(errorMessage);
			}

			@Override
			public void OnSuccess() {
				if (callback == null) {
					return;
				}
				callback.onSuccess();
			}
		});
	}
}
