/*
 * Shows the generic error dialog in the fragment's context whenever the task it listens to fails;
 * the exception itself is not inspected.
 */
package app.addjourney;

import dialogs.ErrorDialogs;

import com.google.android.gms.tasks.OnFailureListener;

public class ErrorDialogFailureListener implements OnFailureListener {
    public final AddJourneyFragment fragment;

    public ErrorDialogFailureListener(AddJourneyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(Exception e) {
        ErrorDialogs.show(fragment.getContext());
    }
}
