/*
 * Listener for the login shutdown holder that, on success, passes a DispatchTask built from the
 * holder's owner fragment, the weak view reference and the value 1 to that owner's runOnUi.
 */
package app.ui;

import com.mivaren.context.CompletionListener;

import java.lang.ref.WeakReference;

import app.background.DispatchTask;

public class CompletionWeakListener implements CompletionListener {
    public final LoginFragment.ShutdownCallback holder;
    public final WeakReference viewRef;

    public CompletionWeakListener(LoginFragment.ShutdownCallback holder, WeakReference viewRef) {
        this.holder = holder;
        this.viewRef = viewRef;
    }

    @Override
    public void OnSuccess() {
        BaseFragment parent = this.holder.owner;
        parent.runOnUi(new DispatchTask(parent, viewRef, 1));
    }

    @Override
    public void OnFail(int code, String message) {
    }
}
