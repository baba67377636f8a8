/*
 * Applies a yes/no choice from a boolean dialog to an organization profile field. It shows a
 * loading state on the labeled row, sends the value to the server, and on reply writes Yes or No
 * back into that row. On success the field model takes the new value; on error the row goes back
 * to initialValue and an error dialog appears.
 */
package app.ui;

import android.content.Context;

import dialogs.ErrorDialogs;

import app.common.DialogUtils;
import app.service.ForwardingCompletionAlt;
import app.service.FleetService;

import com.talvolia.datamodel.BWOrgFieldBoolean;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

import gov.ca.dmv.testbuddy.R;

public class BoolFieldUpdateCallback implements DialogUtils.BooleanCallback {
    public final BWOrgFieldBoolean field;
    public final ProfileFragment profile;
    public final Context context;
    public final String label;
    public final boolean initialValue;

    public BoolFieldUpdateCallback(ProfileFragment profile, String label, BWOrgFieldBoolean field, boolean initialValue, Context context) {
        this.profile = profile;
        this.label = label;
        this.field = field;
        this.initialValue = initialValue;
        this.context = context;
    }

    @Override
    public void onResult(boolean value) {
        FleetService organizationService = profile.getOrganizationService();
        // Without an organization service the choice is dropped before any loading state is shown.
        if (organizationService == null) {
            return;
        }
        ProfileFragment.showFieldLoading(profile, label);
        FleetManager.SetMyIdentityOrgFieldBool(
                field.getId(),
                value,
                new ForwardingCompletionAlt(organizationService, new FleetService.OrganizationCallback() {
                    @Override
                    public void onSuccess() {
                        // The model changes only after the server confirms, so a failed call
                        // leaves the field's current value as it was.
                        field.setCurrentValue(value);
                        ProfileFragment.setFieldValue(profile, profile.getString(value ? R.string.yes : R.string.no), label);
                    }

                    @Override
                    public void onError(String message) {
                        // The row shows initialValue again, which undoes the loading state without
                        // touching the field model.
                        ProfileFragment.setFieldValue(profile, profile.getString(initialValue ? R.string.yes : R.string.no), label);
                        ErrorDialogs.showError(context);
                    }
                }));
    }
}
