/*
 * Runnable that casts the fragment's activity to BaseTTActivity and calls hideKeyboard, so the
 * fragment must be attached to one when it runs.
 */
package app.ui;

import app.ui.callbacks.BaseTTActivity;

public class ActivityCallRunnable implements Runnable {
    public final JobTaskTextFragment host;

    public ActivityCallRunnable(JobTaskTextFragment fragment) {
        this.host = fragment;
    }

    @Override
    public void run() {
        ((BaseTTActivity) host.getActivity()).hideKeyboard();
    }
}
