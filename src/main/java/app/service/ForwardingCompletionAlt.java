package app.service;

import com.mivaren.context.CompletionListener;

/**
 * Forwards a CompletionListener outcome to a FleetService.OrganizationCallback that may be null.
 * OnFail passes only the message to onError, dropping the numeric code, and OnSuccess calls
 * onSuccess. The FleetService argument is ignored.
 */
public class ForwardingCompletionAlt implements CompletionListener {

    public final FleetService.OrganizationCallback callback;

    public ForwardingCompletionAlt(FleetService organizationService2, FleetService.OrganizationCallback callback1) {
        this.callback = callback1;
    }

    @Override
    public void OnFail(int errorCode, String errorMessage) {
        FleetService.OrganizationCallback organizationCallback = this.callback;
        if (organizationCallback != null) {
            organizationCallback.onError(errorMessage);
        }
    }

    @Override
    public void OnSuccess() {
        FleetService.OrganizationCallback organizationCallback = this.callback;
        if (organizationCallback != null) {
            organizationCallback.onSuccess();
        }
    }
}
