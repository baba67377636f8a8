/*
 * Both entry points do the same thing, and a null context makes either one a no-op.
 */
package dialogs;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import app.common.Dialogs;
import gov.ca.dmv.testbuddy.R;

/**
 * Reports a failed request with the generic "something went wrong" text. An activity shows it in
 * an OK dialog; any other context (callers pass the application context) shows it as a toast.
 */
public class ErrorDialogs {

    public static void showError(Context context) {
        if (context == null) {
            return;
        }
        String message = context.getString(R.string.something_went_wrong);
        // Only an Activity can host the dialog. Every other Context falls back to a toast, which
        // needs no window.
        if (context instanceof Activity) {
            Dialogs.showOkDialog(context, context.getString(R.string.error), message, null);
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A plain alias for showError.
     */
    public static void show(Context context) {
        showError(context);
    }
}
