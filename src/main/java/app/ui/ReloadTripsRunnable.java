/*
 * Runnable that, when run, only asks its ProfileRequestFragment to show the error view.
 */
package app.ui;

public class ReloadTripsRunnable implements Runnable {
    public final ProfileRequestFragment owner;

    public ReloadTripsRunnable(ProfileRequestFragment fragment) {
        owner = fragment;
    }

    @Override
    public void run() {
        ProfileRequestFragment fragment = owner;
        fragment.showErrorView();
    }
}
