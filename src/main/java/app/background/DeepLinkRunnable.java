/*
 * Holds a deep link activity and a kind, and runs that kind's step against the activity's fields.
 */
package app.background;

import com.talvolia.activities.DeepLinkActivity;

/**
 * A deep link step run on the UI thread; kind selects it. 0: log in with the link's identity.
 * 1: bring the link's progress dialog back while the engine starts, if a permission dialog
 * closed it.
 */
public final class DeepLinkRunnable implements Runnable {
    public final DeepLinkActivity activity;
    public final int kind;

    public DeepLinkRunnable(DeepLinkActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                // Uses the identity stored on the activity at run time, not at construction.
                activity.loginWithIdentity(activity.identity);
                return;
            case 1:
                // Showing a dialog on a finishing activity can fail, and a showing one needs
                // nothing, so both are skipped.
                if (activity.progressDialog != null && !activity.progressDialog.isShowing()
                        && !activity.isFinishing()) {
                    activity.progressDialog.show();
                }
                return;
        }
    }
}
