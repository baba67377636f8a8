/*
 * Dismisses a loading dialog and then continues the screen that waited on it, as chosen by kind.
 */
package app.background;

import androidx.appcompat.app.AlertDialog;

import com.talvolia.activities.VehicleClassActivity;

/**
 * Closes a loading dialog once its load has succeeded, then goes on with the screen. kind decides
 * what type target must have.
 */
public final class ProgressDismissRunnable implements Runnable {
    /**
     * Its type depends on kind; kind 1 needs a VehicleClassActivity.VehicleClassHolder.
     */
    private final Object target;
    private final AlertDialog loadingDialog;
    private final int kind;

    public ProgressDismissRunnable(Object target, AlertDialog loadingDialog, int kind) {
        this.target = target;
        this.loadingDialog = loadingDialog;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The dialog closes before the switch, so even an unknown kind dismisses it.
        loadingDialog.dismiss();
        switch (kind) {
            // Kind 1: the vehicles of VehicleClassActivity are loaded; list the classes.
            case 1:
                // Any other target type throws ClassCastException here.
                VehicleClassActivity activity = ((VehicleClassActivity.VehicleClassHolder) target).activity;
                // The task is an inner instance bound to this activity and runs with its service
                // registry.
                activity.new VehicleClassQueryTask().execute(activity.getServiceRegistry());
                break;
        }
    }
}
