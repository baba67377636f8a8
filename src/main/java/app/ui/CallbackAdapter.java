package app.ui;

import app.api.ApiError;
import app.service.AccountManager;
import app.ui.callbacks.DeferredAction;

/**
 * Forwards the outcome of an identity update to the account fragment.
 */
public class CallbackAdapter implements AccountManager.IdentityUpdateListener {

    public final UserAccountFragment host;

    public CallbackAdapter(UserAccountFragment host) {
        this.host = host;
    }

    @Override
    public void onFailure(ApiError error) {
        // Both outcomes are posted through runOnUi.
        host.runOnUi(new DeferredAction(this, error, 1));
    }

    @Override
    public void onSuccess() {
        host.runOnUi(new Runnable() {
            @Override
            public void run() {
                // The identity was updated: the progress dialog closes and the screen finishes
                // with a result, as when nothing needed changing.
                host.dismissProgressDialog();
                ((app.ui.callbacks.BaseTTActivity) host.getActivity()).finishWithResult();
            }
        });
    }
}
