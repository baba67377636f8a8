/*
 * Runs one deferred callback: either it reports a query and its arguments to the query callback,
 * or it closes the progress dialog and shows why a password reset request failed.
 */
package app.background;

import android.app.Activity;

import gov.ca.dmv.testbuddy.R;

import java.util.List;

import app.ui.ActivityTaskListener;

import app.common.Dialogs;

// Kind 0 reports a query to the query callback; kind 1 shows the password reset failure dialog.
public final class CallbackTask
        implements Runnable {
    public final int kind;
    public final Object target;
    public final Object extra;
    public final String text;

    /**
     * The only constructor shown sets kind 1, so objects built with it always take the
     * password-reset branch.
     */
    public CallbackTask(ActivityTaskListener activityTaskListener, Activity activity, String string) {
        this.kind = 1;
        this.target = activityTaskListener;
        this.extra = activity;
        this.text = string;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                QueryObserver queryObserver = (QueryObserver) this.target;
                queryObserver.tracker.onQuery(this.text, (List) this.extra);
                return;
            }
        }

        // The title and failure text come from the owner's resources and the OK label from the
        // activity's. The failure text and the given detail are joined with no separator between
        // them.
        ActivityTaskListener activityTaskListener = (ActivityTaskListener) this.target;
        Activity activity = (Activity) this.extra;
        String string = this.text;
        activityTaskListener.owner.dismissProgressDialog();
        String string2 = activityTaskListener.owner.getResources().getString(R.string.password_reset);
        String string3 = activityTaskListener.owner.getResources().getString(R.string.failed_to_send_pswd_reset_req);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(string3);
        stringBuilder.append(string);
        String string4 = stringBuilder.toString();
        String string5 = activity.getResources().getString(R.string.ok);
        Dialogs.showMessageDialog(activity, string2, string4, string5, null);
    }
}
