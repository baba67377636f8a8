/*
 * Handles the result of refreshing fleet data on the fleets screen; both outcomes run on the UI
 * thread via runOnUi and dismiss the progress indicator first.
 */
package app.ui.callbacks;

import com.talvolia.activities.FleetsActivity;

import gov.ca.dmv.testbuddy.R;

import app.common.Dialogs;
import app.service.FleetService;

public class FleetRefreshCallback implements FleetService.OrganizationCallback {

    private final FleetsActivity fleetsActivity;

    public FleetRefreshCallback(FleetsActivity fleetsActivity) {
        this.fleetsActivity = fleetsActivity;
    }

    @Override
    public void onError(String message) {
        // An error shows the service's message under a generic failure title.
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
                // Success hands the current service registry back to onServicesReady, which
                // repeats that step with the refreshed data.
                fleetsActivity.onServicesReady(fleetsActivity.getServiceRegistry());
            }
        });
    }
}
