/*
 * Runs Callback work on one shared thread pool through CallbackTask.
 */
package app.common;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {

  public static ThreadPoolExecutor executor;

  public interface Callback<E> {
    void onComplete();
  }

  static {
    int cores = Runtime.getRuntime().availableProcessors();
    // Example: 8 cores give 4 core threads and a maximum of 17, and 1 core gives 2 and 3. Because
    // the queue is unbounded, the pool never grows past the core size, and idle threads exit after
    // 30 seconds.
    int corePoolSize = Math.max(2, Math.min(cores - 1, 4));
    int maxPoolSize = cores * 2 + 1;

    BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

    executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 30, TimeUnit.SECONDS, queue);
    executor.allowCoreThreadTimeOut(true);
  }

  public static void execute(Callback callback) {
    new CallbackTask(callback).executeOnExecutor(executor);
  }
}
