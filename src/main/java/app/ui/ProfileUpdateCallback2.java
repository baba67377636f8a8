/*
 * Handles text entered for one profile field. It marks the update as begun on the profile fragment
 * and sends the new value through FleetManager.UpdateMyIdentity, wrapped in a
 * ScheduleActionListener. On success it finishes the update with the new text; on failure it
 * finishes with the old value and shows an error dialog. fieldKey and oldValue are fixed at
 * construction, so each instance serves a single field edit.
 */
package app.ui;

import android.content.Context;

import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

import dialogs.ErrorDialogs;
import app.common.DialogUtils;
import app.service.FleetService;
import app.service.ScheduleActionListener;

public class ProfileUpdateCallback2 implements DialogUtils.StringCallback {
    final public ProfileFragment profileFragment;
    final public String fieldKey;
    final public String oldValue;
    final public Context context;

    public ProfileUpdateCallback2(final ProfileFragment profileFragment, final String fieldKey, final String oldValue, final Context context) {
        this.profileFragment = profileFragment;
        this.fieldKey = fieldKey;
        this.oldValue = oldValue;
        this.context = context;
    }

    @Override
    public void onTextEntered(final String text) {
        final FleetService profileService = profileFragment.getProfileService();
        // When no profile service is available nothing is begun, so no update is left open without
        // a finish.
        if (profileService == null) {
            return;
        }

        // Every begun update ends in finishUpdate for the same fieldKey: with the text on success,
        // with oldValue on error.
        ProfileFragment.beginUpdate(profileFragment, fieldKey);
        final FleetService.OrganizationCallback completion = new FleetService.OrganizationCallback() {
            @Override
            public void onSuccess() {
                ProfileFragment.finishUpdate(profileFragment, text, fieldKey);
            }

            @Override
            public void onError(String errorMessage) {
                // revert change
                ProfileFragment.finishUpdate(profileFragment, oldValue, fieldKey);
                ErrorDialogs.showError(context);
            }
        };
        // Only the first argument carries a value; the same text is also given to the listener,
        // which wraps the completion callback.
        FleetManager.UpdateMyIdentity(text, null, null, null, null, null,
                new ScheduleActionListener(profileService, text, completion));
    }
}
