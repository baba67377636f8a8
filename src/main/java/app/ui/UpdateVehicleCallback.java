/*
 * Bridges the result of a job vehicle update to the UI thread by posting OnUpdateSuccessRunnable
 * or OnUpdateErrorRunnable through the fragment's runOnUi; those runnables read this object's
 * fragment and identity.
 */
package app.ui;

import app.service.JobService2;

import com.talvolia.datamodel.BWVehicleIdentity;

public class UpdateVehicleCallback extends JobService2.ProgressCallback {
    public final AddVehicleFragment fragment;
    public final BWVehicleIdentity identity;

    public UpdateVehicleCallback(AddVehicleFragment fragment, BWVehicleIdentity identity) {
        this.fragment = fragment;
        this.identity = identity;
    }

    @Override
    public void onSuccess() {
        fragment.runOnUi(new OnUpdateSuccessRunnable(this));
    }

    @Override
    public void onError(String message, int code) {
        fragment.runOnUi(new OnUpdateErrorRunnable(this));
    }
}
