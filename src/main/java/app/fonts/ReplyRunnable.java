/*
 * Bridges a worker thread and a handler thread: run executes the task on whatever thread invokes
 * it, then posts one message carrying the result.
 */
package app.fonts;

import android.os.Handler;

import androidx.core.util.Consumer;

import java.util.concurrent.Callable;

/**
 * Runs a task and posts its result, or null if it failed, to the callback on the handler's thread.
 * @param <T> Type of the result.
 */
public class ReplyRunnable<T> implements Runnable {
    public Callable<T> b;
    public Consumer<T> c;
    public Handler d;

    public ReplyRunnable(Handler handler, Callable<T> task, Consumer<T> callback) {
        this.b = task;
        this.c = callback;
        this.d = handler;
    }

    @Override
    public void run() {
        T result = null;
        // An exception from the task becomes a null result, so the callback cannot tell a failure
        // from a task that returned null.
        try {
            result = b.call();
        }
        catch (Exception ignored){
            // ignored
        }
        // Copying into final locals captures the callback and value at posting time, even if the
        // public field c is reassigned later.
        final Consumer<T> callback = c;
        final T value = result;
        // The callback runs on the handler's thread even when the task threw an Exception; an
        // Error still escapes before posting.
        d.post(new Runnable() {
            public void run() {
                callback.accept(value);
            }
        });
    }
}
