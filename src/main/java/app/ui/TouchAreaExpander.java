/*
 * Lets touches anywhere in the container reach the button by installing a TouchDelegate sized to
 * the container's hit rectangle. The rectangle is read when the task runs, so it reflects the
 * container's layout at that moment.
 */
package app.ui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageButton;

public class TouchAreaExpander implements Runnable {

    private final View container;
    private final ImageButton button;

    public TouchAreaExpander(BaseFragment fragment, View container, ImageButton button) {
        this.container = container;
        this.button = button;
    }

    @Override
    public void run() {
        final Rect hitRect = new Rect();
        container.getHitRect(hitRect);
        container.setTouchDelegate(new TouchDelegate(hitRect, button));
    }
}
