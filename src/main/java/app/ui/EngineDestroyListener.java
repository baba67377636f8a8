/*
 * Handles the engine shutdown after login. On success it hands a DispatchTask for the login
 * fragment to runOnUi. On failure it logs the code and message, then takes the same path.
 */
package app.ui;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;

import java.lang.ref.WeakReference;

import app.background.DispatchTask;

/**
 * Engine.Destroy's outcome after a login: either way the login form closes its progress and the
 * launcher starts again, which starts the engine for the new account.
 */
final class EngineDestroyListener implements CompletionListener {
    private final LoginFragment.ShutdownCallback callback;
    /**
     * The activity is held weakly, so this listener does not keep it alive.
     */
    private final WeakReference activityRef;

    EngineDestroyListener(LoginFragment.ShutdownCallback callback, WeakReference activityRef) {
        this.callback = callback;
        this.activityRef = activityRef;
    }

    @Override
    public void OnSuccess() {
        LoginFragment fragment = callback.owner;
        fragment.runOnUi(new DispatchTask(fragment, activityRef, 1));
    }

    @Override
    public void OnFail(int code, String message) {
        Diag.e("LoginFragment", "Engine.Destroy failed: " + code + " " + message);
        OnSuccess();
    }
}
