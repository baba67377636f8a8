package app.bootstrap;

import com.talvolia.common.BWApplication;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.Engine;

/**
 * Observed result of fetching the push token via Firebase.
 */
public class PushTokenCallback implements com.google.android.gms.tasks.OnCompleteListener<String> {

    public PushTokenCallback(BWApplication app) {
    }

    @Override
    public void onComplete(com.google.android.gms.tasks.Task<String> task) {
        // The token is sent only when task.isSuccessful() holds and task.getResult() is non-null; otherwise task.getException()
        // is logged.
        if (!task.isSuccessful() || task.getResult() == null) {
            Diag.d("BWApplication", "getInstanceId failed", task.getException());
        } else {
            // Get new InstanceID token
            String token = task.getResult();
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
