/*
 * Applies text entered in a profile dialog by sending it as one argument of an identity update to
 * the fleet manager. The row is marked pending before the request goes out. On success the entered
 * text is saved into the fragment. On error, the value the dialog opened with is saved back and an
 * error dialog is shown.
 */
package app.ui;

import android.content.Context;

import app.common.DialogUtils;
import dialogs.ErrorDialogs;
import app.service.CompletionAdapter2;
import app.service.FleetService;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

public class ProfileUpdateCallback implements DialogUtils.StringCallback {

    private final ProfileFragment fragment;
    private final String fieldKey;
    private final String value;
    private final Context context;

    public ProfileUpdateCallback(ProfileFragment fragment, String fieldKey, String value, Context context) {
        this.fragment = fragment;
        this.fieldKey = fieldKey;
        this.value = value;
        this.context = context;
    }

    @Override
    public void onTextEntered(final String text) {
        final FleetService orgService = fragment.getOrganizationService();
        // Without an organization service nothing is marked or sent, so the entered text is
        // discarded.
        if (orgService == null) return;

        ProfileFragment.markPending(fragment, fieldKey);

        // The value the dialog opened with is captured for the error path, so a failed update
        // restores what was shown before the edit.
        final String value = this.value;
        final FleetService.OrganizationCallback callback = new FleetService.OrganizationCallback() {

            @Override
            public void onSuccess() {
                ProfileFragment.saveValue(fragment, text, fieldKey);
            }

            @Override
            public void onError(String msg) {
                ProfileFragment.saveValue(fragment, value, fieldKey);
                ErrorDialogs.showError(context);
            }
        };


        // Only the fourth argument carries the entered text and the others are null; the adapter
        // links the request's outcome to the callback above through the organization service.
        FleetManager.UpdateMyIdentity(null, null, null, text, null, null,
                new CompletionAdapter2(orgService, callback));
    }
}
