/*
 * Holds back work that requires a metered network. hasConstraint selects work specs whose required
 * network type is METERED, and isConstrained tests each NetworkState from the network state
 * tracker obtained through Trackers, returning true while the work must keep waiting.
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

public class NetworkMeteredCtrlr extends ConstraintController<NetworkState> {
    /**
     * Log tag used only by the warning logged on releases before API 26.
     */
    public static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredCtrlr(Context context, TaskExecutor executor) {
        super(Trackers.getInstance(context, executor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.getRequiredNetworkType() == NetworkType.METERED;
    }

    @Override
    public boolean isConstrained(NetworkState value) {
        // Metered status is checked only from API 26; older releases fall back to connectivity
        // alone and log a warning on every check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // For example, a connected network whose isMetered is false gives true, so the work
            // stays blocked until a connected metered network is reported.
            return !value.isConnected() || !value.isMetered();
        } else {
            Logger.get().warning(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.");
            return !value.isConnected();
        }
    }
}
