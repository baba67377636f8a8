package app.bootstrap;

import com.talvolia.common.BWApplication;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.Engine;

/**
 * Observed result of fetching the push token via Firebase.
 */
public class PushTokenCallback implements i5.e_2<String> {

    public PushTokenCallback(BWApplication app) {
    }

    @Override
    public void onComplete(i5.j_2<String> task) {
        // The token is sent only when task.q() holds and task.m() is non-null; otherwise task.l()
        // is logged.
        if (!task.q() || task.m() == null) {
            Diag.d("BWApplication", "getInstanceId failed", task.l());
        } else {
            // Get new InstanceID token
            String token = task.m();
            // Send to Mivaren Engine
            Engine.SetPushToken(token, new CompletionListener() {
                public void OnSuccess() {
                }

                public void OnFail(int i, String s) {
                }
            });
        }
    }
}
