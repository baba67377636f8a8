/*
 * Two callbacks, each taking a Context, one for setup and one for teardown.
 */
package app.bootstrap;

import android.content.Context;

public interface LifecycleHook {

    void onSetup(Context app);

    void onTeardown(Context app);
}
