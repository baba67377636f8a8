/*
 * Adapts a CompletionListener to a FleetService.OrganizationCallback, passing on the failure
 * message or the success. It does nothing when no callback was given. The FleetService argument
 * and the result code are not kept.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class CallbackCompletionListener implements CompletionListener {
    public final FleetService.OrganizationCallback callback;

    public CallbackCompletionListener(FleetService fleetService, FleetService.OrganizationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnFail(int result, String msg) {
        FleetService.OrganizationCallback cb = callback;
        if (cb != null) {
            cb.onError(msg);
        }
    }

    @Override
    public void OnSuccess() {
        FleetService.OrganizationCallback cb = callback;
        if (cb != null) {
            cb.onSuccess();
        }
    }
}
