package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.Objects;

/**
 * Installs the click listeners of the dialog's positive and negative buttons
 * once the dialog is shown.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {

    /**
     * The fragment
     */
    public final LoginFragment owner;

    /**
     * The alert dialog
     */
    public final AlertDialog dialog;

    /**
     * The text edit field of the dialog
     */
    public final EditText input;

    /**
     * The activity the dialog originates from
     */
    public final Activity activity;

    /**
     * Creates the listener
     */
    public DialogShowListener(LoginFragment owner, final AlertDialog d, EditText input, Activity act) {
        this.owner = owner;
        dialog = d;
        this.input = input;
        activity = act;
    }

    /**
     * Replaces the button click handling after the dialog has been shown.
     */
    @Override
    public final void onShow(final DialogInterface dlg) {
        LoginFragment fragment = this.owner;
        final AlertDialog dialog = this.dialog;
        final EditText input = this.input;
        final Activity activity = this.activity;
        int index = LoginFragment.NO_ERROR;
        Objects.requireNonNull(fragment);
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. The buttons are
        // fetched here because they are available once the dialog is shown.
        Button positiveButton = dialog.getButton(-1);
        // These listeners take over the button clicks, so any dismissing is left to them rather
        // than to the dialog's default handling.
        positiveButton.setOnClickListener(new PasswordResetClickListener(fragment, input, dialog, activity));
        Button negativeButton = dialog.getButton(-2);
        negativeButton.setOnClickListener(new DismissClickListener(fragment, dialog));
    }
}
