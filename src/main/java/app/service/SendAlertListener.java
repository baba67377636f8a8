/*
 * Relays the outcome of sending an alert to an optional organization callback and logs each
 * outcome at info level. A failure passes on only the reason text and drops the code.
 */
package app.service;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

public class SendAlertListener implements CompletionListener {
    public final FleetService.OrganizationCallback callback;

    public SendAlertListener(FleetService service, FleetService.OrganizationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnSuccess() {
        Diag.i("OrganizationService", "Send Alert OK");
        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    @Override
    public void OnFail(int code, String reason) {
        Diag.i("OrganizationService", "Send Alert KO");
        if (this.callback != null) {
            this.callback.onError(reason);
        }
    }
}
