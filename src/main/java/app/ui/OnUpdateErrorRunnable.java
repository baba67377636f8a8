/*
 * Runs on the UI thread after a failed job vehicle update: it dismisses the progress dialog and
 * shows a long, centered toast with the generic error string.
 */
package app.ui;

import android.view.Gravity;
import android.widget.Toast;

import gov.ca.dmv.testbuddy.R;

public class OnUpdateErrorRunnable implements Runnable {
    public final UpdateVehicleCallback callback;

    public OnUpdateErrorRunnable(UpdateVehicleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.dismissProgressDialog();

        Toast toast = Toast.makeText(callback.fragment.getActivity(), callback.fragment.getText(R.string.error), Toast.LENGTH_LONG);
        // Centered on screen, then shifted 100 pixels on the y axis.
        toast.setGravity(Gravity.CENTER, 0, 100);
        toast.show();
    }
}
