package app.bootstrap;

import com.talvolia.common.BWApplication;

/**
 * Restarts the engine of the {@link BWApplication} and clears its pending
 * restartRunnable.
 */
public class DeferredRefreshTask implements Runnable {
    private final BWApplication app;
    private final boolean notify;
    private final boolean reload;

    public DeferredRefreshTask(BWApplication app, boolean reload, boolean notify) {
        this.app = app;
        this.reload = reload;
        this.notify = notify;
    }

    @Override
    public void run() {
        app.restartEngine(reload, notify, null);
        // The field is cleared only after restartEngine returns; if the restart throws, it still
        // points to this task.
        app.restartRunnable = null;
    }
}
