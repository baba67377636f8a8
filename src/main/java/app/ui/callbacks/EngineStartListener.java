/*
 * Handles the outcome of the engine start on the launcher screen and chains into the init-data
 * check. A failure is logged and, if the activity is still alive, a DeferredAction carrying the
 * error is posted to the UI thread. Success is logged, and service slot 24, cast to LaunchService,
 * is asked to launch with an InitDataListener, which carries the startup flow forward.
 */
package app.ui.callbacks;

import com.talvolia.activities.LauncherActivity;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

import java.util.Objects;

import app.service.LaunchService;

public class EngineStartListener implements CompletionListener {
    public final LauncherActivity activity;

    public EngineStartListener(LauncherActivity launcherActivity) {
        this.activity = launcherActivity;
    }

    @Override
    public void OnFail(int errcode, String err) {
        Diag.e("LauncherActivity", "startEngine KO:" + err);
        LauncherActivity launcherActivity = this.activity;
        // When the isAlive flag is cleared, the error action is not posted at all.
        if (launcherActivity.isAlive) {
            launcherActivity.runOnUiThread(new DeferredAction(launcherActivity, err, 0));
        }
    }

    @Override
    public void OnSuccess() {
        Diag.d("LauncherActivity", "startEngine OK");
        LauncherActivity launcherActivity = this.activity;
        int defaultValue = LauncherActivity.DEFAULT_VALUE;
        // Throws NullPointerException before any service lookup if the listener was built without
        // an activity.
        Objects.requireNonNull(launcherActivity);
        Diag.d("LauncherActivity", "checkInitData");
        ((LaunchService) launcherActivity.getServices().getService(24)).launch(new InitDataListener(launcherActivity));
    }
}
