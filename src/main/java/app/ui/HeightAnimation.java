/*
 * Animates the schedule strip's height by interpolating between the runnable's start and end
 * heights on each frame.
 */
package app.ui;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class HeightAnimation extends Animation
{
    private final HeightAnimationRunnable runnable;

    public HeightAnimation(HeightAnimationRunnable runnable)
    {
        this.runnable = runnable;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        ViewGroup.LayoutParams params = runnable.params;

        int startHeight = runnable.startHeight;
        int endHeight = runnable.endHeight;

        // The height is linear in interpolated time and truncated to an int. For example, start 0,
        // end 75 and time 0.4 give 30.
        int dx = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
        params.height = dx;
        runnable.fragment.mainLayout.setLayoutParams(params);
    }
}
