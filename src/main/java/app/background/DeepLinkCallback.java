/*
 * Receives whether the sign-out of a previous account succeeded, and only kind 1 acts on it.
 */
package app.background;

import com.talvolia.activities.DeepLinkActivity;
import com.talvolia.common.BWApplication;
import com.mivaren.context.Diag;

/**
 * Outcome of the sign-out a deep link needs first; kind 1: another account was signed in, so once
 * it is gone the link's identity logs in (DeepLinkRunnable 0). A refused sign-out ends the link
 * with a failure.
 */
public final class DeepLinkCallback implements BWApplication.LogoutListener {
    public final DeepLinkActivity activity;
    public final int kind;

    public DeepLinkCallback(DeepLinkActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onResult(boolean result) {
        // Other kinds ignore the result completely.
        if (kind != 1) {
            return;
        }
        Diag.d("DeepLinkActivity", "Deep Link: previous account logged out -> " + (result ? "SUCCESS" : "ERROR"));
        if (result) {
            // runOnUiThread moves the login onto the main thread whichever thread reports the
            // sign-out.
            activity.runOnUiThread(new DeepLinkRunnable(activity, 0));
        } else {
            // Closes the deep link with a failure result and leaves the identity unused.
            activity.finishWithResult(false, "Logout failed");
        }
    }
}
