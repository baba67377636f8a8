/*
 * Holds back work that requires a network that is not roaming. hasConstraint selects work specs
 * whose required network type is NOT_ROAMING, and isConstrained tests each NetworkState from the
 * network state tracker obtained through Trackers, returning true while the work must keep
 * waiting.
 */
package androidx.work.impl.constraints.controllers;

import android.content.Context;
import android.os.Build;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.Logger;
import androidx.work.NetworkType;

import androidx.work.impl.constraints.NetworkState;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.work.impl.model.WorkSpec;

public class NetworkNotRoamingCtrlr extends ConstraintController<NetworkState> {
    /**
     * Log tag used only by the warning logged on releases before API 24.
     */
    public static final String TAG = Logger.tagWithPrefix("NetworkNotRoamingCtrlr");

    public NetworkNotRoamingCtrlr(Context context, TaskExecutor executor) {
        super(Trackers.getInstance(context, executor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.NOT_ROAMING;
    }

    @Override
    public boolean isConstrained(NetworkState value) {
        // Roaming status is checked only from API 24; older releases fall back to connectivity
        // alone and log a warning each time this runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // For example, a connected network that is roaming has isNotRoaming false, so the
            // result is true and the work stays blocked until roaming ends.
            return !value.isConnected() || !value.isNotRoaming();
        } else {
            Logger.get().warning(TAG, "Not-roaming network constraint is not supported before API 24, only checking for connected state.");
            return !value.isConnected();
        }
    }
}
