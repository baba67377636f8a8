/*
 * Window insets listener that keeps one view's height equal to the top system bar inset, and
 * passes the insets on to the rest of the tree.
 */
package app.ui.callbacks;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Installed by BaseTTActivity.applyEdgeToEdge on the root container: sizes the status bar view
 * to the status bar's inset, so content drawn edge to edge starts below it.
 */
public class StatusBarInsetsListener implements OnApplyWindowInsetsListener {
    public final View statusBarScrim;

    public StatusBarInsetsListener(View statusBarScrim) {
        this.statusBarScrim = statusBarScrim;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // systemBars covers both the status and the navigation bars, and only the top edge is used
        // here.
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewGroup.LayoutParams params = statusBarScrim.getLayoutParams();
        // Layout is requested only when the height actually changes. A view without layout params
        // is left as it is.
        if (params != null && params.height != bars.top) {
            params.height = bars.top;
            statusBarScrim.setLayoutParams(params);
        }
        // The insets are returned unconsumed, so the rest of the view tree still receives them.
        return insets;
    }
}
