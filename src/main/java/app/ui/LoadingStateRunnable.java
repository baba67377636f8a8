/*
 * Calls showLoading on the trips fragment it was built with, each time it runs.
 */
package app.ui;

/**
 * Posted to run later; switches the trips screen into its loading state.
 */
public class LoadingStateRunnable implements Runnable {
    public final TripsFragment target;

    public LoadingStateRunnable(TripsFragment target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.showLoading();
    }
}
