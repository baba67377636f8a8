/*
 * Passes a completion result on to an organization callback: a failure message goes to onError and
 * success to onSuccess. With a null callback, both are dropped.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class ForwardingCompletionListener implements CompletionListener {

	public final FleetService.OrganizationCallback callback;

	public ForwardingCompletionListener(FleetService service, FleetService.OrganizationCallback handler) {
		callback = handler;
	}

	@Override
	public void OnFail(int code, String message) {
		if (callback == null) {
			return;
		}
		callback.onError(message);
	}

	@Override
	public void OnSuccess() {
		if (callback == null) {
			return;
		}
		callback.onSuccess();
	}
}
