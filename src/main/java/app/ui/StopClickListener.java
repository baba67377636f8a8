/*
 * Asks for confirmation before stopping manual monitoring of a trip card's trip. The click posts
 * to the activity's UI thread and shows a yes/no dialog. Yes stops the manual trip by id, clears
 * the trip's manual-monitoring flag and hides the stop button; no changes nothing.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.mivaren.context.ActivityManager;

import gov.ca.dmv.testbuddy.R;

import app.common.Dialogs;

public class StopClickListener implements View.OnClickListener {
    public final TripCardAdapter host;
    public final TripCardAdapter.ViewHolder tripHolder;

    public StopClickListener(TripCardAdapter host, final TripCardAdapter.ViewHolder tripHolder, final Button stopButton) {
        this.host = host;
        this.tripHolder = tripHolder;
        this.stopButton = stopButton;
    }
    /**
     * Final and set in the constructor despite being declared after it; this is the button hidden
     * once monitoring stops.
     */
    public final Button stopButton;

    @Override
    public void onClick(View v) {

        host.activity.runOnUi(new Runnable() {
            @Override
            public void run() {
                Activity activity = host.activity;
                String title = activity.getResources().getString(R.string.please_confirm);
                String message = host.activity.getResources().getString(R.string.do_you_want_to_stop_monitoring);
                Dialogs.showYesNoDialog(activity, title, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The trip flag and the button change here in the dialog callback, not in
                        // response to any reply from the stop call.
                        ActivityManager.StopManualTrip(tripHolder.trip.getId());
                        tripHolder.trip.setManualMonitoring(false);
                        stopButton.setVisibility(View.GONE);
                    }
                }, new DialogInterface.OnClickListener() {
                    // Declining takes no action.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        });

    }
}
