/*
 * Provides shared easing curves and two float helpers for animations. lerp blends linearly between
 * two values, and mapRange clamps an input to [inStart, inEnd] and then maps it onto the output
 * range through lerp.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public class AnimationUtils {
    public static final TimeInterpolator LINEAR = new LinearInterpolator()
    ;
    /**
     * This curve and the next two are assigned in the static block below. All five curves are
     * single shared instances created once, when the class loads.
     */
    public static final TimeInterpolator FAST_OUT_SLOW_IN;
    public static final TimeInterpolator FAST_OUT_LINEAR_IN
    ;
    public static final TimeInterpolator LINEAR_OUT_SLOW_IN = new LinearOutSlowInInterpolator()
    ;
    public static final TimeInterpolator DECELERATE
    ;

     static
    {
        FAST_OUT_SLOW_IN = new FastOutSlowInInterpolator();
        FAST_OUT_LINEAR_IN = new FastOutLinearInInterpolator();
        DECELERATE = new DecelerateInterpolator();
    }

    /**
     * An amount of 0 gives start and 1 gives end. Amounts outside that range extrapolate, e.g.
     * lerp(10, 20, 0.25) = 10 * 0.25 + 10 = 12.5.
     */
    public static float lerp(float start, float end, float amount) 
    {
        return (end - start) * amount + start;
    }

    public static float mapRange(float outStart, float outEnd, float inStart, float inEnd, float value)
    {
        if (value < inStart)
            return outStart;
        if (value > inEnd)
            return outEnd;
        // Example: mapRange(0, 100, 200, 400, 250) computes lerp(0, 100, 50 / 200) = 25.
        return lerp(outStart, outEnd, (value - inStart) / (inEnd - inStart));
    }
}
