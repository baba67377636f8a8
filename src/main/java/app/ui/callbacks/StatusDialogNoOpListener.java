/*
 * Gives the status screen a dialog listener that keeps nothing from its activity argument and
 * holds no state.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.talvolia.activities.StatusActivity;

/**
 * Does nothing on click.
 */
public class StatusDialogNoOpListener implements DialogInterface.OnClickListener {
    public StatusDialogNoOpListener(StatusActivity statusActivity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
