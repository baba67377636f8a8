/*
 * Adapts a CompletionListener to a FleetService.OrganizationCallback, passing success and the
 * error text through; a null callback turns both events into no-ops.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class CompletionAdapter2 implements CompletionListener {
    public final FleetService.OrganizationCallback callback;
    public CompletionAdapter2(FleetService service, FleetService.OrganizationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnSuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void OnFail(int errorCode, String error) {
        if (callback != null) {
            callback.onError(error);
        }
    }
}
