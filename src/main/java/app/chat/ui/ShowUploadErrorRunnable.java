/*
 * Shows a long toast with the AddAttachmentError string; SendImageTask posts it to the UI thread
 * when scaling failed or the upload did not start.
 */
package app.chat.ui;

import android.widget.Toast;

import gov.ca.dmv.testbuddy.R;

public class ShowUploadErrorRunnable implements Runnable {
    public final SendImageTask task;

    public ShowUploadErrorRunnable(SendImageTask task) {
        this.task = task;
    }
    
    @Override
    public void run() {
        Toast.makeText(
                task.callback.listener.fragment.getActivity(),
                task.callback.listener.fragment.getString(R.string.AddAttachmentError),
                Toast.LENGTH_LONG
        ).show();
    }
}
