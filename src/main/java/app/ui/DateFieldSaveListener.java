/*
 * Handles the date picked for a date-type organization profile field. It shows the saving state
 * and sends the new time to FleetManager. On success the time is stored in the field and shown; on
 * error the text for the old time is restored and an error dialog appears.
 */
package app.ui;

import android.content.Context;

import app.common.DialogUtils;
import app.service.CompletionCallbackAdapter;
import app.service.FleetService;
import dialogs.ErrorDialogs;

import com.talvolia.datamodel.BWOrgFieldDate;
import com.talvolia.fragments.ProfileFragment;
import com.mivaren.context.FleetManager;

public class DateFieldSaveListener implements DialogUtils.DateTimeCallback {
    public final ProfileFragment fragment;
    public final String value;
    public final BWOrgFieldDate dateField;
    public final Context context;
    /**
     * The field's previous time, used to restore the displayed text when the save fails.
     */
    public final long millis;

    public DateFieldSaveListener(ProfileFragment fragment, String value, BWOrgFieldDate dateField, Context context, long millis) {
        this.fragment = fragment;
        this.value = value;
        this.dateField = dateField;
        this.context = context;
        this.millis = millis;
    }

    @Override
    public void onDateTimeSelected(boolean canceled, final long time) {
        // A canceled picker sends no request and changes nothing on screen.
        if (canceled) {
            return;
        }
        FleetService presenter = fragment.getOrganizationService();
        // Without an organization service no request is sent, and the saving state is never shown.
        if (presenter == null) {
            return;
        }
        ProfileFragment.showSaving(fragment, value);
        int docFieldId = dateField.getId();
        FleetService.OrganizationCallback callback = new FleetService.OrganizationCallback() {
            @Override
            public void onSuccess() {
                // The field model changes only after the save succeeds, so a failed save leaves it
                // at its old time.
                dateField.setCurrentValue(time);
                ProfileFragment.updateValueText(fragment, BWOrgFieldDate.getValueString(context, time), value);
            }

            @Override
            public void onError(String errorMessage) {
                ProfileFragment.updateValueText(fragment, BWOrgFieldDate.getValueString(context, millis), value);
                ErrorDialogs.showError(context);
            }
        };
        FleetManager.SetMyIdentityOrgFieldDate(docFieldId, time, new CompletionCallbackAdapter(presenter, callback));
    }
}
