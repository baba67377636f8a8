/*
 * Blends two packed ARGB colors for property animators. Alpha is interpolated directly. Each color
 * channel is raised to the power 2.2 before blending and to 1/2.2 afterwards, so the mix happens
 * in an approximately linear-light space rather than on raw byte values.
 */
package app.animation;

import android.animation.TypeEvaluator;

public class ArgbEvaluator implements TypeEvaluator {
    /**
     * The evaluator holds no state, so this one instance can be shared by every animator.
     */
    public static final ArgbEvaluator INSTANCE = new ArgbEvaluator();

    public ArgbEvaluator() {
        super();
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be Integer colors, or the cast throws ClassCastException.
        int start = (Integer) startValue;
        int end = (Integer) endValue;
        // Each channel is pulled out by shift and mask, then scaled from 0..255 to 0..1.
        float startA = ((float) ((start >> 24) & 255)) / 255.0f;
        float startR = (float) Math.pow((double) (((float) ((start >> 16) & 255)) / 255.0f), 2.2);
        float startG = (float) Math.pow((double) (((float) ((start >> 8) & 255)) / 255.0f), 2.2);
        float startB = (float) Math.pow((double) (((float) (start & 255)) / 255.0f), 2.2);
        float endA = ((float) ((end >> 24) & 255)) / 255.0f;
        float endR = (float) Math.pow((double) (((float) ((end >> 16) & 255)) / 255.0f), 2.2);
        float endG = (float) Math.pow((double) (((float) ((end >> 8) & 255)) / 255.0f), 2.2);
        float endB = (float) Math.pow((double) (((float) (end & 255)) / 255.0f), 2.2);
        float a = (endA - startA) * fraction + startA;
        float r = (endR - startR) * fraction + startR;
        float g = (endG - startG) * fraction + startG;
        float b = (endB - startB) * fraction + startB;
        // Example: blending black and white at fraction 0.5 gives a linear value of 0.5. That
        // converts to about 0.73, so the channel becomes 186 rather than 128.
        float r2 = (float) Math.pow((double) r, 0.45454545454545453);
        float g2 = (float) Math.pow((double) g, 0.45454545454545453);
        float b2 = (float) Math.pow((double) b, 0.45454545454545453);
        // Each channel is rounded back to 0..255 and repacked in ARGB order.
        return (Math.round(a * 255.0f) << 24) | (Math.round(r2 * 255.0f) << 16) | (Math.round(g2 * 255.0f) << 8) | Math.round(b2 * 255.0f);
    }
}
