/*
 * Animates the score fragment's dial angle and two sub-progress values from their current values
 * to the given targets over 500 ms. run captures the start values, then the Animation's
 * applyTransformation interpolates each value linearly, writes it back to the fragment and redraws
 * the marker or bar.
 */
package app.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ProgressAnimationRunnable implements Runnable {
    public final float targetY;
    public final float targetZ;
    public final float targetA;
    public final ScoreFragment fragment;

    public ProgressAnimationRunnable(ScoreFragment fragment, float targetY, float targetZ, float targetA) {
        this.fragment = fragment;
        this.targetY = targetY;
        this.targetZ = targetZ;
        this.targetA = targetA;
    }

    @Override
    public void run() {
        final float startY = this.fragment.scoreAngle;
        final float startZ = this.fragment.sub1ProgressValue;
        final float startA = this.fragment.sub2ProgressValue;
        Animation a = new Animation() {
            @Override public void applyTransformation(float time, Transformation t) {
                // A value already at its target is skipped, so its view is not touched on any
                // frame.
                if (startY != targetY) {
                    // Linear step: with start 10, target 70 and time 0.5, X = 60 * 0.5 + 10 = 40.
                    float X = (targetY - startY) * time + startY;
                    fragment.scoreAngle = X;
                    fragment.placeMarker(X);
                }
                if (startZ != targetZ) {
                    fragment.sub1ProgressValue = (targetZ - startZ) * time + startZ;
                    // The progress bar takes ints, so the value is truncated; for example, 42.9
                    // shows as 42.
                    fragment.sub1ProgressBar.setProgress((int)fragment.sub1ProgressValue);
                }
                if (startA != targetA) {
                    fragment.sub2ProgressValue = (targetA - startA) * time + startA;
                    fragment.sub2ProgressBar.setProgress((int)fragment.sub2ProgressValue);
                }
            }
        };
        a.setDuration(500);
        // scoreLayout only hosts the animation to drive the frames; t is never modified, so the
        // layout itself is not transformed.
        this.fragment.scoreLayout.startAnimation(a);
    }
}
