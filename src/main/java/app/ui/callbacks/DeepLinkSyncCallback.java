/*
 * Logs the outcome of a launch-service fetch under the deep-link tag; the constructor takes the
 * deep-link activity but keeps no reference to it, so nothing else happens.
 */
package app.ui.callbacks;

import com.talvolia.activities.DeepLinkActivity;
import com.mivaren.context.Diag;

import app.service.LaunchService;

public class DeepLinkSyncCallback implements LaunchService.FetchCallback {

    public DeepLinkSyncCallback(DeepLinkActivity deepLinkActivity) {

    }

    @Override
    public void onError(String s) {
        Diag.e("DeepLinkActivity", "sync KO:" + s);
    }

    @Override
    public void onDone() {
        Diag.d("DeepLinkActivity", "sync OK");
    }
}
