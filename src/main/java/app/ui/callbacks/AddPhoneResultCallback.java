/*
 * Handles the outcome of a FleetService request made from the add-phone screen. Both outcomes run
 * on the UI thread through the activity's runOnUi, put the action button back to its ready state
 * and allow back again. An error shows a generic error dialog, and the error text is not used.
 * Success builds the result intent and finishes the activity.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.Intent;

import com.talvolia.activities.AddPhoneActivity;

import dialogs.ErrorDialogs;
import app.parcels.PhoneParcel;
import app.service.FleetService;

public class AddPhoneResultCallback implements FleetService.OrganizationCallback {
    public final AddPhoneActivity activity;

    public AddPhoneResultCallback(AddPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(final String error) {
        activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                activity.actionButton.showReadyState();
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
                activity.actionButton.showReadyState();
                activity.backDisabled = false;
                Intent intent = new Intent();

                // When editing, the replaced phone is reported as deleted.
                if (activity.phone != null)
                    intent.putExtra("KEY_PHONE_DELETED", new PhoneParcel(activity.phone));
                // The draft is reported as added on every success, so an edit yields both extras
                // and a caller can swap the old entry for the new one.
                intent.putExtra("KEY_PHONE_ADDED", new PhoneParcel(activity.draftPhone));
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finishWithResult();
            }
        });
    }
}
