/*
 * Feeds each frame of a float ValueAnimator into the alpha of the fragment's search layout, so the
 * animator's value range sets the fade.
 */
package app.addjourney;

import android.animation.ValueAnimator;

public class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AddJourneyFragment fragment;

    public AlphaUpdateListener(AddJourneyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float progress = (Float) animation.getAnimatedValue();
        fragment.searchLayout.setAlpha(progress);
    }
}
