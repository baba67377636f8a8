/*
 * Saves an integer typed for a number-type organization profile field. It shows the saving state
 * and sends the value to FleetManager as a double. On success the integer is stored in the field
 * and shown; on error the old number is shown again with an error dialog.
 */
package app.ui;

import android.content.Context;

import app.common.DialogUtils;
import app.service.ForwardingCompletionListener;
import app.service.FleetService;
import dialogs.ErrorDialogs;

import com.talvolia.datamodel.BWOrgFieldNumber;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

public class NumberFieldSaveListener implements DialogUtils.IntegerCallback {
    public final ProfileFragment fragment;
    public final String value;
    public final BWOrgFieldNumber numberField;
    /**
     * The field's previous number, shown again through String.valueOf when the save fails. For
     * example, 5.0 is shown as "5.0", while a saved input of 5 is shown as "5".
     */
    public final Double numberValue;
    public final Context context;

    public NumberFieldSaveListener(ProfileFragment fragment, String value, BWOrgFieldNumber numberField, Double numberValue, Context context) {
        this.fragment = fragment;
        this.value = value;
        this.numberField = numberField;
        this.numberValue = numberValue;
        this.context = context;
    }

    @Override
    public void onIntegerEntered(final int input) {
        FleetService orgService = fragment.getOrganizationService();
        // Without an organization service no request is sent, and the saving state is never shown.
        if (orgService == null) {
            return;
        }
        ProfileFragment.showSaving(fragment, value);
        int docFieldId = numberField.getId();
        Double inputAsDouble = (double) input;
        FleetService.OrganizationCallback callback = new FleetService.OrganizationCallback() {
            @Override
            public void onError(String description) {
                ProfileFragment.updateValueText(fragment, String.valueOf(numberValue), value);
                ErrorDialogs.showError(context);
            }

            @Override
            public void onSuccess() {
                // The field model changes only after the save succeeds, so a failed save keeps its
                // old number.
                numberField.setCurrentValue(input);
                ProfileFragment.updateValueText(fragment, String.valueOf(input), value);
            }
        };
        FleetManager.SetMyIdentityOrgFieldNumber(docFieldId, inputAsDouble, new ForwardingCompletionListener(orgService, callback));
    }
}
