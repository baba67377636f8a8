/*
 * Restores a failed text send and reports it to the user. It re-enables the send button, puts the
 * message back in the input with the cursor at its end, and shows an error alert with an OK
 * button.
 */
package app.chat.ui;

import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import androidx.fragment.app.FragmentActivity;

import androidx.appcompat.app.AlertDialog;

import gov.ca.dmv.testbuddy.R;

public class ShowErrorDialogTask implements Runnable {
    public final MessagesFragment owner;
    public final CharSequence message;

    public ShowErrorDialogTask(MessagesFragment owner, CharSequence message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        // Posting to the input view runs the restore on a later pass of its message queue, after
        // this runnable returns.
        owner.messageInput.post(new Runnable() {
            @Override
            public void run() {
                owner.messageInput.getButton().setEnabled(true);
                owner.messageInput.getInputEditText().setText(message);
                // The selection at message.length() puts the cursor after the last character.
                owner.messageInput.getInputEditText().setSelection(message.length());
            }
        });

        // Needs the fragment attached, since activity.getText is called on the result.
        FragmentActivity activity = owner.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getText(R.string.error));
        builder.setMessage(owner.getString(R.string.something_went_wrong));
        // A null listener means OK only dismisses the dialog.
        builder.setPositiveButton(owner.getString(R.string.ok), null);
        // Nothing here makes it non-cancelable, so back and outside touches cancel the dialog.
        final AlertDialog dialog = builder.create();

        dialog.show();
    }
}
