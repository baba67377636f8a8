/*
 * On a successful sign-up, closes the fragment's progress and restarts the launcher in place of
 * the sign-up screens.
 */
package app.background;

import android.app.Activity;
import android.content.Intent;

import com.talvolia.activities.LauncherActivity;

import app.ui.SignupFragment;
import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

/**
 * A success report run on the UI thread; kind selects the target. 2: the sign-up form
 * (SignupFragment) registered the account: its progress closes and the launcher starts again with
 * the new credentials, replacing the sign-up screens.
 */
public final class SuccessTask implements Runnable {
    public final Object target;
    public final int kind;

    public SuccessTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Every other kind does nothing.
        if (kind != 2) {
            return;
        }
        // Kind 2 requires target to be a SignupFragment.
        SignupFragment signupFragment = (SignupFragment) target;
        // The progress closes even when the fragment has no activity.
        signupFragment.dismissProgressDialog();
        Activity activity = signupFragment.getActivity();
        // A detached fragment has a null activity, and instanceof fails on null, so navigation is
        // skipped.
        if (activity instanceof BaseTTActivity) {
            Intent intent = new Intent(activity, LauncherActivity.class);
            // CLEAR_TOP removes the activities above an existing launcher, and SINGLE_TOP reuses
            // that launcher instead of creating another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.stay, R.anim.stay);
            activity.finish();
        }
    }
}
