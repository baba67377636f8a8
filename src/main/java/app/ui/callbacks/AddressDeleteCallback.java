/*
 * Reports the result of an address deletion back to the add-address screen. Both outcomes run
 * through runOnUi, put the delete button back in its ready state and clear the activity's busy
 * flag. An error then shows an error dialog. Success returns the deleted address to the caller and
 * closes the screen.
 */
package app.ui.callbacks;

import android.content.Intent;

import com.talvolia.activities.AddAddressActivity;

import dialogs.ErrorDialogs;
import app.parcel.AddressParcel;
import app.service.FleetService;

public class AddressDeleteCallback implements FleetService.OrganizationCallback {
    public final AddAddressActivity activity;

    public AddressDeleteCallback(AddAddressActivity addAddressActivity) {
        this.activity = addAddressActivity;
    }

    @Override
    public void onError(String errMsg) {
        // The work is posted through runOnUi so that the button and the busy flag change on the UI
        // thread.
        this.activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                AddressDeleteCallback.this.activity.deleteButton.showReadyState();
                AddAddressActivity addAddressActivity = AddressDeleteCallback.this.activity;
                addAddressActivity.busy = false;
                ErrorDialogs.show(addAddressActivity.getApplicationContext());
            }
        });
    }

    @Override
    public void onSuccess() {
        this.activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                AddressDeleteCallback.this.activity.deleteButton.showReadyState();
                AddressDeleteCallback.this.activity.busy = false;
                Intent intent = new Intent();
                intent.putExtra("KEY_ADDRESS_DELETED", new AddressParcel(AddressDeleteCallback.this.activity.address));
                // -1 is Activity.RESULT_OK. The result is set before finishWithResult so that the
                // caller receives the address parcel under KEY_ADDRESS_DELETED.
                AddressDeleteCallback.this.activity.setResult(-1, intent);
                AddressDeleteCallback.this.activity.finishWithResult();
            }
        });
    }
}
