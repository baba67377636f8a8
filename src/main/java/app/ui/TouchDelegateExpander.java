/*
 * When run, takes the container's hit rectangle and installs a TouchDelegate on the container that
 * forwards touches inside it to the target.
 */
package app.ui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Lets the whole container's hit rectangle forward touches to the header text, as
 * TouchAreaExpander does for the header buttons. It must run after layout.
 */
public class TouchDelegateExpander implements Runnable {

    private final View container;
    private final View target;

    public TouchDelegateExpander(BaseFragment fragment, View container, View target) {
        this.container = container;
        this.target = target;
    }

    @Override
    public void run() {
        final Rect hitRect = new Rect();
        // Before layout the rectangle is still empty, so no touches would be forwarded.
        container.getHitRect(hitRect);
        container.setTouchDelegate(new TouchDelegate(hitRect, target));
    }
}
