package app.ui;

import android.content.Context;

import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

import dialogs.ErrorDialogs;
import app.common.DialogUtils;
import app.service.FleetService;
import app.service.ScheduleActionListener;

/**
 * Saves entered text as the user's identity, then settles the profile field on either outcome.
 */
public class ProfileUpdateCallback2 implements DialogUtils.StringCallback {
    final public ProfileFragment profileFragment;
    final public String userId;
    final public String newValue;
    final public Context context;

    public ProfileUpdateCallback2(final ProfileFragment profileFragment, final String userId, final String newValue, final Context context) {
        this.profileFragment = profileFragment;
        this.userId = userId;
        this.newValue = newValue;
        this.context = context;
    }

    @Override
    public void onTextEntered(final String text) {
        final FleetService profileService = profileFragment.getProfileService();
        // Without the profile service no update is begun, so nothing needs finishing.
        if (profileService == null) {
            return;
        }

        // Every begun update ends in finishUpdate for the same userId: with the text on success,
        // with newValue on error.
        ProfileFragment.beginUpdate(profileFragment, userId);
        final FleetService.OrganizationCallback completion = new FleetService.OrganizationCallback() {
            @Override
            public void onSuccess() {
                ProfileFragment.finishUpdate(profileFragment, text, userId);
            }

            @Override
            public void onError(String errorMessage) {
                // revert change
                ProfileFragment.finishUpdate(profileFragment, newValue, userId);
                ErrorDialogs.showError(context);
            }
        };
        // The entered text goes both as the identity value and to the listener with the
        // completion.
        FleetManager.UpdateMyIdentity(text, null, null, null, null, null,
                new ScheduleActionListener(profileService, text, completion));
    }
}
