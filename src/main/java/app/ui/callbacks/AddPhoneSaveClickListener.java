/*
 * Dialog button listener that starts deleting the add-phone screen's current phone through
 * FleetService. It returns without any change when the application context or the service is
 * missing. Otherwise it blocks back, puts the delete button into its loading state and hands the
 * outcome to PhoneDeleteResultCallback, which undoes both steps.
 */
package app.ui.callbacks;

import android.content.Context;
import android.content.DialogInterface;

import com.talvolia.activities.AddPhoneActivity;

import app.service.FleetService;

public class AddPhoneSaveClickListener implements DialogInterface.OnClickListener {
    public final AddPhoneActivity activity;

    public AddPhoneSaveClickListener(AddPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final AddPhoneActivity act = activity;
        Context ctx = act.getApplicationContext();
        if (ctx == null)
            return;
        FleetService service = act.getAuthService();
        if (service == null)
            return;
        act.backDisabled = true;
        act.deleteButton.showLoadingState();
        FleetService.OrganizationCallback callback = new PhoneDeleteResultCallback(act);
        service.deleteIdentityPhone(act.phone, callback);
    }
}
