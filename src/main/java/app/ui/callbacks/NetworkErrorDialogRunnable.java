/*
 * Posted work that replaces a loading dialog with a network-error message on the vehicle-class
 * screen. It dismisses the loading dialog first, then shows an OK dialog with an empty title. The
 * dialog's button goes through DialogDismissClickListener kind 0, which sends a back-press to the
 * holder's activity and so leaves the screen.
 */
package app.ui.callbacks;

import android.app.Activity;

import com.talvolia.activities.VehicleClassActivity;

import gov.ca.dmv.testbuddy.R;

import app.common.Dialogs;
import androidx.appcompat.app.AlertDialog;

public final class NetworkErrorDialogRunnable implements Runnable {
    private final VehicleClassActivity.VehicleClassHolder vehicleClassHolder;
    private final AlertDialog loadingDialog;

    public NetworkErrorDialogRunnable(VehicleClassActivity.VehicleClassHolder vehicleClassHolder, AlertDialog loadingDialog) {
        this.vehicleClassHolder = vehicleClassHolder;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public final void run() {
        VehicleClassActivity.VehicleClassHolder holder = this.vehicleClassHolder;
        AlertDialog dialog = this.loadingDialog;

        dialog.dismiss();

        Activity activity = holder.activity;
        Dialogs.showOkDialog(activity, "", activity.getString(R.string.network_error),
                new DialogDismissClickListener(holder, 0));
    }
}
