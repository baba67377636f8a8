/*
 * Calls showEmptyState on the trips fragment it was built with, each time it runs.
 */
package app.ui;

/**
 * Posted to run later; switches the trips screen to its empty state.
 */
public class EmptyStateRunnable implements Runnable {
    public final TripsFragment target;

    public EmptyStateRunnable(TripsFragment target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.showEmptyState();
    }
}
