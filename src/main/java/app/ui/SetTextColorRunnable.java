package app.ui;

import app.ui.callbacks.BaseTTActivity;

import androidx.core.content.ContextCompat;

import com.talvolia.fragments.InfoItemTextFragment;

/**
 * Sets an info item's title text color from a color resource, and skips the change when the
 * activity is gone or not yet created.
 */
public class SetTextColorRunnable implements Runnable {
    public final InfoItemTextFragment fragment;
    public final int colorRes;

    public SetTextColorRunnable(InfoItemTextFragment fragment, int colorRes) {
        this.fragment = fragment;
        this.colorRes = colorRes;
    }

    @Override
    public void run() {
        BaseTTActivity act = (BaseTTActivity)fragment.getActivity();
        // Returns when the activity is null or its created flag is false, so the color is applied
        // only once the activity is marked created.
        if (act == null || !act.created) return;

        // The resource is resolved through the activity, so the color comes from the activity's
        // theme and configuration.
        fragment.titleTextView.setTextColor(ContextCompat.getColor(act, colorRes));
    }
}
