/*
 * Set as the dialog's show listener, it takes over the positive button once that button exists. A
 * click then stores the trimmed input under "keyGitHubToken", dismisses the dialog and recreates
 * the activity.
 */
package com.talvolia.debug.profile;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import prefs.PreferenceStore;

/**
 * The GitHub token dialog of the debug screen: once shown, its positive button stores the entered
 * token (read back by AppConfig.getGitHubToken) and shows the screen again with the new label.
 */
public class DialogShowListener implements DialogInterface.OnShowListener {
    public final DebugInfoActivity activity;
    public final AlertDialog dialog;
    public final EditText input;

    public DialogShowListener(DebugInfoActivity activity, AlertDialog dialog, EditText input) {
        this.activity = activity;
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public void onShow(DialogInterface dlg) {
        // The button can only be fetched once the dialog is shown. Replacing its click listener
        // also stops the dialog from closing on its own, which is why dismiss is called
        // explicitly.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceStore store = (PreferenceStore) PreferenceStore.get(activity);
                // Trimming drops surrounding spaces or a pasted newline. Blank input stores "".
                store.preferences.edit().putString("keyGitHubToken", input.getText().toString().trim()).apply();
                dialog.dismiss();
                // Recreating rebuilds the activity's views so they read the stored token again.
                activity.recreate();
            }
        });
    }
}
