package constraint;

import android.content.Context;
import android.os.Build;

import executor.TaskExecutor;

import work.NetworkType;

import network.NetworkState;

import trackers.ConstraintTrackers;

import model.WorkSpec;

public class NetworkUnmeteredCtrlr extends ConstraintController<NetworkState> {
    public NetworkUnmeteredCtrlr(Context context, TaskExecutor executor) {
        super(ConstraintTrackers.getInstance(context, executor).networkStateTracker);
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        NetworkType type = workSpec.constraints.requiredNetworkType;
        // TEMPORARILY_UNMETERED is treated as unmetered only on API 30 and up; on older releases
        // such work is not matched here.
        return type == NetworkType.UNMETERED
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && type == NetworkType.TEMPORARILY_UNMETERED);
    }

    @Override
    public boolean isConstrained(NetworkState value) {
        return !value.isConnected || value.isMetered;
    }
}
