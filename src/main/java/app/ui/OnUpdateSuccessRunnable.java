/*
 * Runs on the UI thread after a successful job vehicle update: it dismisses the progress dialog
 * and hands the updated identity to the fragment's listener.
 */
package app.ui;

public class OnUpdateSuccessRunnable implements Runnable {
    /**
     * Its fragment and identity fields supply both the dialog to dismiss and the value to report.
     */
    public final UpdateVehicleCallback callback;

    public OnUpdateSuccessRunnable(UpdateVehicleCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.dismissProgressDialog();
        // notify listener of the selected vehicle
        callback.fragment.listener.onVehicleSelected(callback.identity);
    }
}
