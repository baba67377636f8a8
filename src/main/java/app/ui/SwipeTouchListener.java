/*
 * Turns horizontal drags on a row view into a swipe that slides the row, can leave it resting at
 * an anchor, or triggers a job action when pulled far enough. onTouch moves the row through the
 * none, swiping and anchor states, shifts its translation and blocks parent scrolling while
 * swiping. animateToState then slides the row to zero or to an anchor. Crossing a third of the
 * width reports open state through the abstract callbacks and, on release, moves the job's
 * progress forward or back; the release and threshold paths cast this to JobSwipeTouchListener to
 * reach the row holder and adapter.
 */
package app.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.TrigTable;

import com.talvolia.datamodel.BWJob;
import com.talvolia.fragments.JobListAdapter;
import com.talvolia.fragments.JobSwipeTouchListener;

import java.lang.ref.WeakReference;
import java.util.Objects;

public abstract class SwipeTouchListener implements View.OnTouchListener {

    /**
     * none means no drag, swiping means the drag has passed the slop, and anchor means the row
     * rests at a partial offset after release.
     */
    public enum SwipeState {
        none,
        swiping,
        anchor,
    }

    /**
     * X of the down event that started the current drag, in the view's own coordinates.
     */
    public float downX;
    /**
     * Set on the first ACTION_DOWN and reused after that; being weak, it does not keep the row
     * view alive.
     */
    public WeakReference<View> targetView;
    public SwipeState state = SwipeState.none;
    /**
     * leftAnchorEnabled allows resting at plus a quarter width after a rightward swipe, and
     * rightAnchorEnabled allows resting at minus a quarter width after a leftward one.
     */
    public boolean leftAnchorEnabled;
    public boolean rightAnchorEnabled;
    public float density;
    /**
     * The last reported threshold states, so the callbacks fire only when a state changes.
     */
    public boolean leftOpen;
    public boolean rightOpen;

    public SwipeTouchListener(Context context, boolean leftAnchorEnabled, boolean rightAnchorEnabled) {
        this.leftAnchorEnabled = leftAnchorEnabled;
        this.rightAnchorEnabled = rightAnchorEnabled;
        density = context.getResources().getDisplayMetrics().density;
        leftOpen = false;
        rightOpen = false;
    }

    public abstract void onLeftOpenChanged(boolean isOpened);
    public abstract void onRightOpenChanged(boolean isOpened);

    // Lets the parents, and any SwipeRefreshLayout among them, take over touches again or stops them from doing so
    public final void setParentScrollingEnabled(View view, boolean enabled) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            parent.requestDisallowInterceptTouchEvent(!enabled);
            // Matches the exact class, so a subclass of SwipeRefreshLayout is not toggled.
            if (parent.getClass() == SwipeRefreshLayout.class) {
                ((SwipeRefreshLayout) parent).setEnabled(enabled);
            }
            parent = parent.getParent();
        }
    }

    /**
     * True when the view is slid left more than a third of its width: with width 300, a
     * translation of -120 is past and -90 is not.
     */
    public final boolean isPastLeftThreshold() {
        View view = targetView.get();
        float translation = view.getTranslationX();
        float width = view.getWidth();
        return translation < 0 && translation < -width / 3;
    }

    public final boolean isPastRightThreshold() {
        View view = targetView.get();
        float translation = view.getTranslationX();
        float width = view.getWidth();
        return translation > 0 && translation > width / 3;
    }

    /**
     * Chooses where the view settles, then animates it there. reset sends it to 0. Otherwise, past
     * the third-width threshold, the job's progress changes and the view returns to 0. Short of
     * the threshold, the view rests at a quarter width if that side's anchor is enabled and the
     * drag went beyond it, and at 0 if not. Both open flags are cleared and both callbacks get
     * false before the animation starts.
     */
    public final void animateToState(boolean reset) {
        final View view = targetView.get();
        if (view == null) {
            return;
        }
        final float translation = view.getTranslationX();
        final float width = view.getWidth();
        final float finalX;
        if (reset) {
            finalX = 0;
        } else if (translation > 0) {
            // Width 400, translation 150: the anchor is 100 when enabled, and 150 is below the 133
            // threshold, so the view settles at 100.
            float anchor = (leftAnchorEnabled && translation > width / 4) ? width / 4 : 0;
            if (isPastRightThreshold()) {
                JobSwipeTouchListener listener = (JobSwipeTouchListener) this;
                Objects.toString(listener.holder.titleText.getText());
                JobListAdapter.JobRowHolder holder = listener.holder;
                BWJob job = holder.job;
                if (job != null) {
                    // Dragging right past the threshold moves the job to its next progress.
                    JobListAdapter.changeProgress(listener.adapter, holder, job, job.getNextProgress());
                }
                finalX = 0;
            } else {
                finalX = anchor;
            }
        } else {
            // 3 * width / 4 - width is minus a quarter width, for example -100 for width 400.
            float anchor = (rightAnchorEnabled && translation < 3 * width / 4 - width) ? 3 * width / 4 - width : 0;
            if (isPastLeftThreshold()) {
                JobSwipeTouchListener listener = (JobSwipeTouchListener) this;
                Objects.toString(listener.holder.titleText.getText());
                JobListAdapter.JobRowHolder holder = listener.holder;
                BWJob job = holder.job;
                if (job != null) {
                    // Dragging left past the threshold moves the job back to its previous
                    // progress.
                    JobListAdapter.changeProgress(listener.adapter, holder, job, job.getPreviousProgress());
                }
                finalX = 0;
            } else {
                finalX = anchor;
            }
        }
        leftOpen = false;
        rightOpen = false;
        onLeftOpenChanged(false);
        onRightOpenChanged(false);
        Animation animation = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // Eases with the sine of interpolatedTime times a quarter turn, read from the
                // lookup table, which runs from 0 at the start to 1 at the end.
                float curve = TrigTable.sinTable[(int) (interpolatedTime * 3.1415927F / 2.0F * TrigTable.radToIndex) & TrigTable.ANGLE_MASK];
                view.setTranslationX(translation + (finalX - translation) * curve);
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Sets the exact end value and records anchor when the view rests away from zero.
                view.setTranslationX(finalX);
                if (finalX == 0) {
                    state = SwipeState.none;
                } else {
                    state = SwipeState.anchor;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Duration grows with distance: 200 pixels at density 2 gives 50 ms.
        animation.setDuration((long) (Math.abs(finalX - translation) * density / 8));
        view.startAnimation(animation);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // downX is refreshed only when no swipe is in progress.
                if (state == SwipeState.none || state == SwipeState.anchor) {
                    downX = motionEvent.getX();
                }
                if (targetView == null) {
                    targetView = new WeakReference<>(view);
                }

                // Returning true claims the gesture, so the MOVE and UP events that follow also
                // come here.
                return true;
            case MotionEvent.ACTION_CANCEL:
                animateToState(true);
                setParentScrollingEnabled(view, true);
                return true;
            case MotionEvent.ACTION_UP:
                // A tap with no drag opens the job, a tap on an anchored row slides it back, and
                // releasing a swipe settles the row.
                if (state == SwipeState.none) {
                    JobSwipeTouchListener listener = (JobSwipeTouchListener) this;
                    Objects.toString(listener.holder.titleText.getText());
                    JobListAdapter.openJob(listener.adapter, listener.holder);
                } else if (state == SwipeState.anchor) {
                    animateToState(true);
                } else if (state == SwipeState.swiping) {
                    animateToState(false);
                }
                setParentScrollingEnabled(view, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // getX is relative to the view, which already moves with its translation, so this
                // offset is added to the current translation below.
                float translation = motionEvent.getX() - downX;
                if (state == SwipeState.none || state == SwipeState.anchor) {
                    // Drag slop of 10 dp, which is 20 pixels at density 2; once it is crossed,
                    // parents stop intercepting touches.
                    float dragThreshold = 10 * density;
                    if (translation > dragThreshold || translation < -dragThreshold) {
                        state = SwipeState.swiping;
                        setParentScrollingEnabled(view, false);
                    }
                }
                if (state == SwipeState.swiping) {
                    View v = targetView.get();
                    if (v == null) {
                        return true;
                    }
                    float width = v.getWidth();
                    float newTranslation = translation + v.getTranslationX();
                    if (newTranslation > 0) {
                        // Travel is capped at three quarters of the width in either direction; a
                        // move beyond the cap is dropped and the view stays where it was.
                        if (newTranslation > width * 3 / 4) {
                            return true; // prevent from moving
                        }
                    } else if (newTranslation < 0) {
                        if (newTranslation < width / 4 - width) {
                            return true; // prevent from moving
                        }
                    }
                    v.setTranslationX(newTranslation);
                    // Callbacks fire only when a threshold is crossed in either direction, not on
                    // every move.
                    boolean isLeftOpen = isPastLeftThreshold();
                    if (leftOpen != isLeftOpen) {
                        leftOpen = isLeftOpen;
                        onLeftOpenChanged(isLeftOpen);
                    }
                    boolean isRightOpen = isPastRightThreshold();
                    if (rightOpen != isRightOpen) {
                        rightOpen = isRightOpen;
                        onRightOpenChanged(isRightOpen);
                    }
                }

                return true;
        }

        // Other actions are not consumed.
        return false;
    }
}
