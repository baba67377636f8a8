package constraint;

import android.content.Context;
import android.os.Build;

import executor.TaskExecutor;

import work.NetworkType;

import network.NetworkState;

import trackers.ConstraintTrackers;

import model.WorkSpec;

/**
 * Holds back work that requires a connected network until the tracked network state qualifies.
 */
public class NetworkConnectedCtrlr extends ConstraintController<NetworkState> {
    public NetworkConnectedCtrlr(Context context, TaskExecutor executor) {
        super(ConstraintTrackers.getInstance(context, executor).networkStateTracker);
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiredNetworkType == NetworkType.CONNECTED;
    }

    @Override
    public boolean isConstrained(NetworkState value) {
        // On API 26 and up the network must be both connected and validated; older releases check
        // only the connected flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !value.isConnected || !value.isValidated;
        } else {
            return !value.isConnected;
        }
    }
}
