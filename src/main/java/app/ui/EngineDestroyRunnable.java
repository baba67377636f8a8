/*
 * Continues a shutdown by destroying the engine when it is running, or by finishing the shutdown
 * directly otherwise.
 */
package app.ui;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.background.DispatchTask;
import app.ui.callbacks.BaseTTActivity;

import com.mivaren.context.Engine;

import java.lang.ref.WeakReference;

final class EngineDestroyRunnable implements Runnable
{
    private final LoginFragment.ShutdownCallback callback;
    private final WeakReference activityRef;

    EngineDestroyRunnable(LoginFragment.ShutdownCallback callback, WeakReference activity)
    {
        this.callback = callback;
        this.activityRef = activity;
    }

    public void run()
    {
        // If the weakly held activity is gone or is not a BaseTTActivity, the shutdown is finished
        // at once.
        Activity activity = (FragmentActivity) activityRef.get();
        if (!(activity instanceof BaseTTActivity))
        {
            callback.owner.finishShutdown();
        }
        else if (!Engine.IsInitialized())
        {
            // If the engine was never initialized, a DispatchTask is posted to the UI thread
            // instead of destroying the engine.
            BaseFragment fragment = callback.owner;
            fragment.runOnUi(new DispatchTask(fragment, activityRef, 1));
        }
        else
        {
            // The application context is used, and the listener carries the callback and the
            // activity reference.
            Engine.Destroy(activity.getApplicationContext(), new EngineDestroyListener(callback, activityRef));
        }
    }
}
