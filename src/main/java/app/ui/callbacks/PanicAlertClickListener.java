/*
 * Sends a panic alert when its dialog button is clicked and reports the result in a dialog.
 * onClick builds an OrganizationCallback, wraps it with the fleet service in a SendAlertListener
 * and hands that to FleetManager.SendAlert. The callback posts its dialog through runOnUi. Success
 * shows the title given to the constructor with the alert-sent message. An error shows the generic
 * error title with the alert-error message. The OK listeners of both dialogs take no action of
 * their own.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.DialogInterface;

import com.talvolia.activities.StatusActivity;
import com.mivaren.context.Diag;
import com.mivaren.context.FleetManager;

import gov.ca.dmv.testbuddy.R;

import java.util.Objects;

import app.common.Dialogs;
import app.service.FleetService;
import app.service.SendAlertListener;

/**
 * Sends a panic alert and reports the outcome in a dialog.
 */
public class PanicAlertClickListener implements DialogInterface.OnClickListener {
    public final StatusActivity activity;
    /**
     * Used only as the success dialog's title; the error dialog takes its title from a string
     * resource.
     */
    public final String title;

    public PanicAlertClickListener(StatusActivity statusActivity, String str) {
        this.activity = statusActivity;
        this.title = str;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        FleetService fleetService = this.activity.getAuthService();
        FleetService.OrganizationCallback resultCallback = new FleetService.OrganizationCallback() {
            @Override
            public void onError(String str) {
                PanicAlertClickListener.this.activity.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        Activity statusActivity = PanicAlertClickListener.this.activity;
                        Dialogs.showOkDialog(statusActivity, statusActivity.getResources().getString(R.string.error),
                                PanicAlertClickListener.this.activity.getResources().getString(R.string.alert_sent_error),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                    }
                });
            }

            @Override
            public void onSuccess() {
                PanicAlertClickListener.this.activity.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        PanicAlertClickListener statusDialogClickListener = PanicAlertClickListener.this;
                        Activity statusActivity = statusDialogClickListener.activity;
                        Dialogs.showOkDialog(
                                statusActivity,
                                statusDialogClickListener.title,
                                statusActivity.getResources().getString(R.string.alert_sent),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }
                        );
                    }
                });
            }
        };
        // The service is checked after the callback is built but before anything is sent, so a
        // null service throws NullPointerException and no alert goes out.
        Objects.requireNonNull(fleetService);
        Diag.i("OrganizationService", "Send Alert...");
        // The literal PANIC is passed as both the alert type and the alert text.
        FleetManager.SendAlert("PANIC", "PANIC", new SendAlertListener(fleetService, resultCallback));
    }
}
