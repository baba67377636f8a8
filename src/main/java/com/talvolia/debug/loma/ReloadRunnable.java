package com.talvolia.debug.loma;

// Hides the progress shown while locations are being queried.
public class ReloadRunnable implements Runnable {
    public final LomaActivity activity;

    public ReloadRunnable(LomaActivity activity) {
        this.activity = activity;
    }

    /**
     * queryLocations posts this through runOnUi, so it runs on the UI thread.
     */
    @Override
    public void run() {
        this.activity.dismissProgress();
    }
}
