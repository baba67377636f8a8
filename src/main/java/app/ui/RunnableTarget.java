package app.ui;

/**
 * Posted to run later; switches the trips screen into its loading state.
 */
public class RunnableTarget implements Runnable {
    public final TripsFragment target;

    public RunnableTarget(TripsFragment target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.showLoading();
    }
}
