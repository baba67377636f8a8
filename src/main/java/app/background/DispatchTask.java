/*
 * Carries one deferred action, chosen by kind: it reports a SQL string with no arguments to a
 * query callback, sends the user from the login screen to the launcher, or shows a sign-up error.
 * target and payload are cast to the types the chosen branch expects, so a task built with a
 * mismatched pair throws a ClassCastException when run.
 */
package app.background;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.talvolia.activities.LauncherActivity;
import com.mivaren.context.Diag;

import app.ui.callbacks.BaseTTActivity;

import gov.ca.dmv.testbuddy.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import app.ui.LoginFragment;
import app.ui.SignupFragment;

import app.common.Dialogs;

import app.api.ApiError;


// Deferred work; kind selects which target and payload types apply.
public final class DispatchTask
        implements Runnable {
    /**
     * Selects the branch in run(): 0, 1 and 2 are fixed cases; any other value does nothing.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public DispatchTask(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // The SQL has no bound values, so the callback receives an empty argument list.
            case 0: {
                QueryObserver queryObserver = (QueryObserver) this.target;
                String sql = (String) this.payload;
                queryObserver.tracker.onQuery(sql, Collections.emptyList());
                return;
            }
            case 1: {
                LoginFragment loginFragment = (LoginFragment) this.target;
                WeakReference activityReference = (WeakReference) this.payload;
                int n = LoginFragment.NO_ERROR;
                loginFragment.dismissProgressDialog();
                // The activity is held weakly. If it has been cleared or is not a BaseTTActivity,
                // only the progress dialog is dismissed.
                Activity activity = (FragmentActivity) activityReference.get();
                if (activity instanceof BaseTTActivity) {
                    // Starts the launcher with the "stay" animation on both sides, then finishes
                    // the current activity.
                    Intent intent = new Intent(activity, LauncherActivity.class);
                    intent.addFlags(67108864);
                    intent.addFlags(536870912);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.stay, R.anim.stay);
                    activity.finish();
                }
                return;
            }
            case 2: {
                SignupFragment signupFragment = (SignupFragment) this.target;
                ApiError apiError = (ApiError) this.payload;
                signupFragment.dismissProgressDialog();
                // getActivity() returns null once the fragment is detached, and then both the log
                // line and the dialog are skipped.
                Context activity = signupFragment.getActivity();
                if (activity != null) {
                    Diag.e("TTSignUpFragment", "register error: " + apiError.toString());
                    // The dialog has an empty title and uses the error's message as its body.
                    Dialogs.showMessageDialog(activity, "", apiError.getErrorMessage(),
                            activity.getResources().getString(R.string.ok), null);
                }
                return;
            }
        }
    }
}
