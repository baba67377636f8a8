/*
 * Takes the text a user enters for a profile identity field and sends it as an update. The row is
 * marked pending first. FleetManager.UpdateMyIdentity is then called with the text as its second
 * argument and a ScheduleRemoveListener that reports to an OrganizationCallback. Success saves the
 * new text, and an error restores oldValue and shows an error dialog.
 */
package app.ui;

import android.content.Context;

import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

import app.common.DialogUtils;
import dialogs.ErrorDialogs;
import app.service.FleetService;
import app.service.ScheduleRemoveListener;

public class IdentityUpdateCallback implements DialogUtils.StringCallback {

    public final ProfileFragment profileFragment;
    public final String fieldKey;
    public final String oldValue;
    public final Context context;

    public IdentityUpdateCallback(ProfileFragment profileFragment, String fieldKey, String oldValue, Context context) {
        this.profileFragment = profileFragment;
        this.fieldKey = fieldKey;
        this.oldValue = oldValue;
        this.context = context;
    }

    @Override
    public void onTextEntered(final String text) {

       FleetService organizationService = profileFragment.getOrganizationService();
        // With no service, nothing is sent and the row is not marked pending.
        if (organizationService == null) {
            return;
        }
        ProfileFragment.setPendingValue(profileFragment, fieldKey);

        FleetService.OrganizationCallback callback = new FleetService.OrganizationCallback() {
            @Override
            public void onError(String errorMessage) {
                // On failure the row goes back to oldValue before the error dialog is shown.
                ProfileFragment.saveIdentityField(profileFragment, oldValue, fieldKey);
                ErrorDialogs.showError(context);
            }

            @Override
            public void onSuccess() {
                ProfileFragment.saveIdentityField(profileFragment, text, fieldKey);
            }
        };
        // Only the second argument carries the entered text, and the other identity parameters are
        // passed as null.
        FleetManager.UpdateMyIdentity(null, text, null, null, null, null, new ScheduleRemoveListener(organizationService, text, callback));
    }
}
