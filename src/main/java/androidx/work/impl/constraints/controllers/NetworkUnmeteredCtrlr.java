/*
 * Holds back work that requires an unmetered network, also counting TEMPORARILY_UNMETERED requests
 * on newer releases. hasConstraint selects the matching work specs, and isConstrained tests each
 * NetworkState from the network state tracker obtained through Trackers.
 */
package androidx.work.impl.constraints.controllers;

import android.content.Context;
import android.os.Build;

import androidx.work.impl.utils.taskexecutor.TaskExecutor;

import androidx.work.NetworkType;

import androidx.work.impl.constraints.NetworkState;

import androidx.work.impl.constraints.trackers.Trackers;

import androidx.work.impl.model.WorkSpec;

public class NetworkUnmeteredCtrlr extends ConstraintController<NetworkState> {
    public NetworkUnmeteredCtrlr(Context context, TaskExecutor executor) {
        super(Trackers.getInstance(context, executor).getNetworkStateTracker());
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        NetworkType type = workSpec.constraints.getRequiredNetworkType();
        // TEMPORARILY_UNMETERED is treated as unmetered only on API 30 and up; on older releases
        // such work is not matched here.
        return type == NetworkType.UNMETERED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && type == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    public boolean isConstrained(NetworkState value) {
        // No API level guard applies here: a connected but metered network still gives true,
        // keeping the work waiting until an unmetered connection is reported.
        return !value.isConnected() || value.isMetered();
    }
}
