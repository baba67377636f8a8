package app.ui.callbacks;

import android.app.Activity;

import com.talvolia.activities.VehicleClassActivity;

import gov.ca.dmv.testbuddy.R;

import app.common.Dialogs;
import dialogs.ProgressDialogHolder;

public final class NetworkErrorDialogRunnable implements Runnable {
    private final VehicleClassActivity.VehicleClassHolder vehicleClassHolder;
    private final ProgressDialogHolder loadingDialog;

    public NetworkErrorDialogRunnable(VehicleClassActivity.VehicleClassHolder vehicleClassHolder, ProgressDialogHolder loadingDialog) {
        this.vehicleClassHolder = vehicleClassHolder;
        this.loadingDialog = loadingDialog;
    }

    @Override
    public final void run() {
        VehicleClassActivity.VehicleClassHolder holder = this.vehicleClassHolder;
        ProgressDialogHolder dialog = this.loadingDialog;

        // The loading dialog is closed first so it does not stay on screen under the error dialog.
        dialog.dismiss();

        Activity activity = holder.activity;
        Dialogs.showOkDialog(activity, "", activity.getString(R.string.network_error),
                new DialogDismissClickListener(holder, 0));
    }
}
