/*
 * Carries a failure report to the UI thread. The constructor stores a target, a payload and a
 * kind, and run casts the target and payload to the types that kind expects. A kind other than 0
 * or 1 falls through the switch and does nothing.
 */
package app.ui.callbacks;

import android.content.Intent;

import com.talvolia.activities.LaunchErrorActivity;
import com.talvolia.activities.LauncherActivity;

import app.api.ApiError;
import app.common.Dialogs;
import app.ui.CallbackAdapter;

import gov.ca.dmv.testbuddy.R;

/**
 * An error report run on the UI thread; kind selects what target and payload are.
 * 0: the launcher (LauncherActivity) failed with a description (String): the launch error screen
 * replaces it. 1: an identity update (CallbackAdapter) failed with an ApiError: the account
 * screen closes its progress and shows the error.
 */
public final class DeferredAction implements Runnable {
    public final Object target;
    public final Object payload;
    public final int kind;

    public DeferredAction(Object target, Object payload, int kind) {
        this.target = target;
        this.payload = payload;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                LauncherActivity activity = (LauncherActivity) target;
                Intent intent = new Intent(activity, LaunchErrorActivity.class);
                intent.putExtra("ErrorDescKey", (String) payload);
                activity.startActivity(intent);
                // Both transitions use R.anim.stay in place of the default activity animation, and
                // the launcher finishes only after the error screen has been started.
                activity.overridePendingTransition(R.anim.stay, R.anim.stay);
                activity.finish();
                return;
            }
            case 1: {
                CallbackAdapter adapter = (CallbackAdapter) target;
                ApiError error = (ApiError) payload;
                // The progress always closes. The dialog needs an activity, so when getActivity
                // returns null only the dialog is skipped.
                adapter.host.dismissProgressDialog();
                if (adapter.host.getActivity() != null) {
                    Dialogs.showOkDialog(adapter.host.getActivity(),
                            adapter.host.getString(R.string.error), error.getErrorMessage(), null);
                }
                return;
            }
        }
    }
}
