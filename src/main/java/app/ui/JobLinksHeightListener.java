/*
 * A one-time layout listener that sets a view's height to half the screen height after the first
 * layout pass.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.talvolia.fragments.JobLinksFragment;

public class JobLinksHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final View view;
    public final JobLinksFragment fragment;

    public JobLinksHeightListener(JobLinksFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // The listener removes itself first, because changing the layout params causes another
        // layout pass that would otherwise call it again.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        float ratio = 0.5f;
        int screenHeight = fragment.getResources().getDisplayMetrics().heightPixels;
        // Example: a screen 1920 pixels high gives 960.
        int newHeight = Math.round(screenHeight * ratio);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = newHeight;
        view.setLayoutParams(params);
    }
}
