/*
 * Connectivity check through ConnectivityManager's active network info. isOnline and
 * isNetworkAvailable are aliases of isConnected with the same showError behavior.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.common.Dialogs;

/**
 * Connectivity check. With showError, a missing connection also shows the network error dialog.
 */
public class NetworkUtils {

    public static boolean isConnected(Context context, boolean showError) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        // The dialog appears only when both offline and asked to; the result is returned either
        // way.
        if (!connected && showError) {
            Dialogs.showNetworkError(context);
        }
        return connected;
    }

    public static boolean isOnline(Context context, boolean showError) {
        return isConnected(context, showError);
    }

    public static boolean isNetworkAvailable(Context context, boolean showError) {
        return isConnected(context, showError);
    }
}
