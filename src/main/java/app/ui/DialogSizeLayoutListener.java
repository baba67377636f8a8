/*
 * Sizes a dialog's content view once, after its first layout pass, by setting its layout height to
 * 80% of the screen height read from the fragment's display metrics.
 */
package app.ui;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * ViewTreeObserver listener that sets the height of the dialog view to 80% of the screen height.
 */
public class DialogSizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final JobFilterFragment2 filterFragment;
    public final View dialogView;

    public DialogSizeLayoutListener(JobFilterFragment2 jobFilterFragment, View view) {
        filterFragment = jobFilterFragment;
        dialogView = view;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so the height change, which causes another layout, does not run this
        // again.
        dialogView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        DisplayMetrics displayMetrics = filterFragment.getResources().getDisplayMetrics();
        // For example, a 2000-pixel-tall screen gives 1600.
        int height = Math.round(displayMetrics.heightPixels * .8f);
        ViewGroup.LayoutParams layoutParams = dialogView.getLayoutParams();
        layoutParams.height = height;
        dialogView.setLayoutParams(layoutParams);
    }
}
