/*
 * When the height animation ends, reports the shown or hidden state to the schedule fragment's
 * listener.
 */
package app.ui;

import android.view.animation.Animation;

public class HeightAnimationListener implements Animation.AnimationListener
{
    private final HeightAnimationRunnable runnable;

    public HeightAnimationListener(HeightAnimationRunnable runnable)
    {
        this.runnable = runnable;
    }

    public void onAnimationStart(Animation animation) { }

    public void onAnimationRepeat(Animation animation) { }

    public void onAnimationEnd(Animation animation)
    {
        ScheduleSwipeFragment fragment = runnable.fragment;
        boolean hide = runnable.hide;

            // This runs only after the animation ends, so the listener hears of the new state once
            // the strip has its final height.
            fragment.notifyListener(hide);
    }
}
