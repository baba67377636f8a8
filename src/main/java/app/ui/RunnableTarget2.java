package app.ui;

/**
 * Posted to run later; switches the trips screen to its empty state.
 */
public class RunnableTarget2 implements Runnable {
    public final TripsFragment target;

    public RunnableTarget2(TripsFragment target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.showEmptyState();
    }
}
