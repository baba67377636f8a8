/*
 * Runnable that shows the fragment's task-update error message as a long toast, centred on screen
 * and pushed 100 pixels down.
 */
package app.ui;

import android.view.Gravity;
import android.widget.Toast;

import gov.ca.dmv.testbuddy.R;

public class ErrorToastRunnable2 implements Runnable {
    public final JobTaskTextFragment fragment;

    public ErrorToastRunnable2(JobTaskTextFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Toast t = Toast.makeText(fragment.getActivity(), fragment.getText(R.string.error_update_task), Toast.LENGTH_LONG);
        // CENTER gravity with a y offset of 100 places the toast 100 pixels below the middle.
        t.setGravity(Gravity.CENTER, 0, 100);
        t.show();
    }
}
