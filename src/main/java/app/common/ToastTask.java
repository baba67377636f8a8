/*
 * Runnable that shows a long toast with the stored message.
 */
package app.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastTask implements Runnable {

  public final Context context;
  public final String message;

  public ToastTask(Context context, String message) {
    this.context = context;
    this.message = message;
  }

  @Override
  public void run() {
    // A null context shows nothing.
    if (context == null) {
      return;
    }
    Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
    // Centered, then moved 100 pixels up by the negative y offset.
    toast.setGravity(Gravity.CENTER, 0, -100);
    toast.show();
  }
}
