/*
 * Adapts a completion listener to FleetService's OrganizationCallback. Failures and successes are
 * forwarded, and a null callback makes both do nothing.
 */
package app.service;

import com.mivaren.context.CompletionListener;

public class CompletionCallbackAdapter implements CompletionListener {
    public final FleetService.OrganizationCallback listener;

    public CompletionCallbackAdapter(FleetService organizationService, FleetService.OrganizationCallback callback) {
        super();
        this.listener = callback;
    }

    @Override
    public void OnFail(int n, String s) {
        // The numeric error code is dropped; only the message reaches onError.
        if (listener != null)
            listener.onError(s);
    }

    @Override
    public void OnSuccess() {
        if (listener != null)
            listener.onSuccess();
    }
}
