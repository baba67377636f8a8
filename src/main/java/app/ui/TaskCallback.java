/*
 * Receives the result of a token request made by the owning login fragment. Both outcomes move to
 * the UI thread through runOnUi, dismiss the progress dialog and notify the owner's listener.
 * Success calls onLoginFinished. Failure first shows an OK dialog with the error text and then
 * calls onLoggedIn with the error.
 */
package app.ui;

import android.content.DialogInterface;

import app.api.ApiError;
import app.common.Dialogs;
import app.service.VinliTokenStore;
import gov.ca.dmv.testbuddy.R;

public class TaskCallback implements VinliTokenStore.TokenCallback
{
    public final VinliLoginFragment owner;

    public TaskCallback(VinliLoginFragment owner)
    {
        this.owner = owner;
    }

    @Override
    public void onSuccess()
    {
        // runOnUi moves the work onto the UI thread, where the dialog and the listener's UI work
        // must run.
        this.owner.runOnUi(new Runnable()
        {
            @Override
            public void run()
            {
                TaskCallback.this.owner.dismissProgressDialog();
                VinliLoginFragment.VinliLoginListener listener = TaskCallback.this.owner.listener;
                if (listener != null)
                {
                    listener.onLoginFinished();
                }
            }
        });
    }

    @Override
    public void onFail(final ApiError error)
    {
        this.owner.runOnUi(new Runnable()
        {
            @Override
            public void run()
            {
                TaskCallback.this.owner.dismissProgressDialog();
                // The dialog message is the error's toString text; the null click listener gives
                // the OK button no extra action.
                String errorMessage = error.toString();
                Dialogs.showOkDialog(TaskCallback.this.owner.getActivity(),
                            TaskCallback.this.owner.getResources().getString(R.string.error),
                            errorMessage,
                            (DialogInterface.OnClickListener)null);
                // The listener is read inside the runnable, so a listener cleared before it runs
                // is skipped.
                VinliLoginFragment.VinliLoginListener listener = TaskCallback.this.owner.listener;
                if (listener != null)
                {
                    listener.onLoggedIn(error);
                }
            }
        });
    }
}
