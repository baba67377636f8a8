/*
 * Holds the values for one height change of the schedule strip and, when run, starts a 100 ms
 * HeightAnimation on it. The same object is shared with the animation and its listener, which read
 * the fields.
 */
package app.ui;

import android.view.ViewGroup;
import android.view.animation.Animation;

public class HeightAnimationRunnable implements Runnable
{
    protected final ScheduleSwipeFragment fragment;
    protected final ViewGroup.LayoutParams params;
    protected final int startHeight;
    protected final int endHeight;
    final boolean hide;

    public HeightAnimationRunnable(ScheduleSwipeFragment fragment, ViewGroup.LayoutParams params, int startHeight, int endHeight, boolean hide)
    {
        this.fragment = fragment;
        this.params = params;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
        this.hide = hide;
    }

    @Override
    public void run()
    {
        Animation animation = new HeightAnimation(this);
        animation.setDuration(100);
        animation.setAnimationListener(new HeightAnimationListener(this));

        // When showing, the height is forced to 1 first; the animation's frames then set it from
        // startHeight to endHeight.
        if (!hide)
        {
            params.height = 1;
            fragment.mainLayout.setLayoutParams(params);
        }

        fragment.mainLayout.startAnimation(animation);
    }
}
