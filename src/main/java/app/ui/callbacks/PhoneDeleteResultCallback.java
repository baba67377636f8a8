/*
 * Handles the outcome of deleting the add-phone screen's current phone through FleetService. Both
 * outcomes run through runOnUi, put the delete button back to ready and allow back again. An error
 * shows a generic error dialog. Success returns RESULT_OK with only the deleted phone and then
 * finishes.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.Intent;

import com.talvolia.activities.AddPhoneActivity;

import dialogs.ErrorDialogs;
import app.parcels.PhoneParcel;
import app.service.FleetService;

public class PhoneDeleteResultCallback implements FleetService.OrganizationCallback {
    public final AddPhoneActivity activity;

    public PhoneDeleteResultCallback(AddPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(final String error) {
        activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                activity.deleteButton.showReadyState();
                activity.backDisabled = false;
                ErrorDialogs.showError(activity.getApplicationContext());
            }
        });
    }

    @Override
    public void onSuccess() {
        activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                activity.deleteButton.showReadyState();
                activity.backDisabled = false;
                Intent intent = new Intent();

                // With no current phone, the result is still RESULT_OK, but the intent carries no
                // extras.
                if (activity.phone != null)
                    intent.putExtra("KEY_PHONE_DELETED", new PhoneParcel(activity.phone));

                activity.setResult(Activity.RESULT_OK, intent);
                activity.finishWithResult();
            }
        });
    }
}
