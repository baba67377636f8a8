/*
 * Runnable that shows the network-error dialog on the stored activity each time it runs.
 */
package app.common;

import android.app.Activity;

public class NetworkErrorTask implements Runnable {

  public final Activity activity;

  public NetworkErrorTask(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    Dialogs.showNetworkError(activity);
  }
}
