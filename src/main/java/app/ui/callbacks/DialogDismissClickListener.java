/*
 * Dialog button handler that closes a screen chosen by actionKind; kind 0 treats the target as a
 * vehicle-class holder and sends a back-press to its activity.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.talvolia.activities.VehicleClassActivity;

public final class DialogDismissClickListener implements DialogInterface.OnClickListener {
    private final int actionKind;
    private final Object target;

    public DialogDismissClickListener(Object target, int actionKind) {
        this.actionKind = actionKind;
        this.target = target;
    }

    // actionKind selects how the target is interpreted and closed
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any other kind falls through the switch and does nothing.
        switch (actionKind) {
            case 0:
                ((VehicleClassActivity.VehicleClassHolder) target).activity.onBackPressed();
                break;
        }
    }
}
