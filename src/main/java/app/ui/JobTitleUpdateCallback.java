/*
 * Applies text entered in a string dialog as the user's job title in one organization. It shows a
 * loading state on the named row and sends the title to the server. On success it stores the title
 * in the profile's user identity and shows it; on error the row goes back to displayValue and an
 * error dialog appears.
 */
package app.ui;

import android.content.Context;

import dialogs.ErrorDialogs;

import app.common.DialogUtils;
import app.service.CallbackCompletionListener;
import app.service.FleetService;

import com.talvolia.datamodel.BWOrganization;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

public class JobTitleUpdateCallback implements DialogUtils.StringCallback {
    public final ProfileFragment profile;
    public final String fieldName;
    public final BWOrganization organization;
    public final String displayValue;
    public final Context context;

    public JobTitleUpdateCallback(ProfileFragment profile, String fieldName, BWOrganization org, String displayValue, Context context) {
        this.profile = profile;
        this.fieldName = fieldName;
        this.organization = org;
        this.displayValue = displayValue;
        this.context = context;
    }

    @Override
    public void onTextEntered(final String text) {
        FleetService organizationService = profile.getOrganizationService();
        // Without an organization service the entered text is dropped and no loading state is
        // shown.
        if (organizationService == null) {
            return;
        }
        ProfileFragment.showFieldLoading(profile, fieldName);
        FleetManager.PutMyJobTitle(
                organization.getId(),
                text,
                new CallbackCompletionListener(organizationService, new FleetService.OrganizationCallback() {
                    @Override
                    public void onSuccess() {
                        // The local identity is updated only after the server accepts the title,
                        // so it stays in step with the server after a failure.
                        profile.userIdentity.setJobTitle(organization.getId(), text);
                        ProfileFragment.setFieldValue(profile, text, fieldName);
                    }

                    @Override
                    public void onError(String message) {
                        ProfileFragment.setFieldValue(profile, displayValue, fieldName);
                        ErrorDialogs.showError(context);
                    }
                }));
    }
}
