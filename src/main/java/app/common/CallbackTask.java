/*
 * AsyncTask that calls the callback's onComplete on an executor thread and hands no result back to
 * the UI thread.
 */
package app.common;

import android.os.AsyncTask;

public class CallbackTask extends AsyncTask<Void, Void, Void> {

  public BackgroundExecutor.Callback callback;

  public CallbackTask(BackgroundExecutor.Callback callback) {
    this.callback = callback;
  }

  @Override
  public Void doInBackground(Void... voids) {
    callback.onComplete();
    return null;
  }
}
