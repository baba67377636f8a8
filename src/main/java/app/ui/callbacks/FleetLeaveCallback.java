/*
 * Handles the result of leaving a fleet from the fleets screen. Both outcomes move to the UI
 * thread through runOnUi, dismiss the progress indicator and show an OK dialog. An error shows the
 * service's message under a generic failure title; success shows a confirmation whose OK button
 * closes the screen.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.talvolia.activities.FleetsActivity;

import gov.ca.dmv.testbuddy.R;

import app.common.Dialogs;
import app.service.FleetService;

public class FleetLeaveCallback implements FleetService.OrganizationCallback {

    private final FleetsActivity fleetsActivity;

    public FleetLeaveCallback(FleetsActivity fleetsActivity) {
        this.fleetsActivity = fleetsActivity;
    }

    @Override
    public void onError(String message) {
        // The callback may arrive off the main thread, so all dialog and progress work is posted
        // through runOnUi.
        fleetsActivity.runOnUi(new Runnable() {
            @Override
            public void run() {
                fleetsActivity.dismissProgress();
                Dialogs.showOkDialog(fleetsActivity,
                        fleetsActivity.getResources().getString(R.string.something_went_wrong),
                        message, null);
            }
        });
    }

    @Override
    public void onSuccess() {
        fleetsActivity.runOnUi(new Runnable() {
            @Override
            public void run() {
                fleetsActivity.dismissProgress();
                Dialogs.showOkDialog(fleetsActivity,
                        fleetsActivity.getResources().getString(R.string.congratulations),
                        fleetsActivity.getResources().getString(R.string.successfully_left_fleet),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The slide animation is set after the back-press, because
                                // overridePendingTransition only affects a transition that has
                                // already been started.
                                fleetsActivity.onBackPressed();
                                fleetsActivity.overridePendingTransition(
                                        R.anim.left_slide_in, R.anim.right_slide_out);
                            }
                        });
            }
        });
    }
}
