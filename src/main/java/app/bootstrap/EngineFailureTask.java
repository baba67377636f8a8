/*
 * A runnable that reports a failed engine start. It logs the code and message, clears the
 * application's engineStarting flag, and passes the failure to an optional completion listener.
 */
package app.bootstrap;

import com.talvolia.common.BWApplication;
import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

public class EngineFailureTask implements Runnable {
    private final BWApplication app;
    private final int errorCode;
    private final String errorMessage;
    private final CompletionListener listener;

    public EngineFailureTask(final BWApplication app, int errorCode, String errorMessage, CompletionListener listener) {
        this.app = app;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.listener = listener;
    }

    @Override
    public void run() {
        Diag.i("BWApplication", "Engine start failed: " + errorCode + " - " + errorMessage);
        app.engineStarting = false;

        if(listener != null) {
            // The listener gets the raw code and a string of "1-" followed by that code;
            // errorMessage is only logged.
            listener.OnFail(errorCode, "1-" + errorCode);
        }
    }
}
