/*
 * Enlarges the touch target of a text view by installing a TouchDelegate when run.
 */
package app.ui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;

// forwards touches within the view's bounds to the text view
public class HeaderTextLayoutListener implements Runnable {
    public final View view;
    public final TextView delegateView;
    public HeaderTextLayoutListener(BaseFragment host, View view, TextView delegateView) {
        this.view = view;
        this.delegateView = delegateView;
    }
    /**
     * Must run after layout, because getHitRect reads current bounds; it replaces any delegate
     * already set on the view.
     */
    @Override
    public void run() {
        Rect touchArea = new Rect();
        view.getHitRect(touchArea);
        view.setTouchDelegate(new TouchDelegate(touchArea, delegateView));
    }
}
