/*
 * Clears the host activity's stored agreement dialog when a dialog closes, reaching the activity
 * through the weak reference given to the constructor.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.talvolia.activities.SignUpOrLoginActivity;

import java.lang.ref.WeakReference;

/**
 * Forgets the closed agreement dialog, so the next guest or device choice builds a new one.
 * The activity is held weakly, so an open dialog does not keep a finished screen alive.
 */
public class ActivityDismissListener implements DialogInterface.OnDismissListener {
    public final WeakReference<SignUpOrLoginActivity> parent;

    public ActivityDismissListener(SignUpOrLoginActivity activity, WeakReference<SignUpOrLoginActivity> parent) {
        this.parent = parent;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        SignUpOrLoginActivity activity = parent.get();
        // The identity check keeps a dismissal of an older dialog from clearing a newer one
        // already stored; a collected activity needs no clearing.
        if (activity != null && activity.alertDialog == dialog) {
            activity.alertDialog = null;
        }
    }
}
