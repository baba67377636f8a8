/*
 * Supplies a dialog click listener for the add-address screen; its constructor keeps nothing from
 * the activity argument, and its click handler takes no action.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.talvolia.activities.AddAddressActivity;

public class AddAddressDialogListener implements DialogInterface.OnClickListener {
    public AddAddressDialogListener(AddAddressActivity addAddressActivity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
