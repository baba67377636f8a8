package constraint;

import android.content.Context;
import android.os.Build;

import executor.TaskExecutor;

import work.Logger;
import work.NetworkType;

import network.NetworkState;

import trackers.ConstraintTrackers;

import model.WorkSpec;

public class NetworkMeteredCtrlr extends ConstraintController<NetworkState> {
    public static final String TAG = Logger.tagWithPrefix("NetworkMeteredCtrlr");

    public NetworkMeteredCtrlr(Context context, TaskExecutor executor) {
        super(ConstraintTrackers.getInstance(context, executor).networkStateTracker);
    }

    @Override
    public boolean hasConstraint(WorkSpec workSpec) {
        return workSpec.constraints.requiredNetworkType == NetworkType.METERED;
    }

    @Override
    public boolean isConstrained(NetworkState value) {
        // Metered status is checked only from API 26; older releases fall back to connectivity
        // alone and log a warning on every check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return !value.isConnected || !value.isMetered;
        } else {
            Logger.get().warning(TAG, "Metered network constraint is not supported before API 26, only checking for connected state.");
            return !value.isConnected;
        }
    }
}
