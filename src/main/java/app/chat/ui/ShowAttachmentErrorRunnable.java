/*
 * Shows a long toast with the AddAttachmentError string on the fragment's activity; SendCallback
 * posts it to the UI thread when a location message fails.
 */
package app.chat.ui;

import android.widget.Toast;

import gov.ca.dmv.testbuddy.R;

public class ShowAttachmentErrorRunnable implements Runnable {
    public final SendCallback callback;

    public ShowAttachmentErrorRunnable(SendCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void run() {
        Toast.makeText(
                callback.listener.fragment.getActivity(),
                callback.listener.fragment.getString(R.string.AddAttachmentError),
                Toast.LENGTH_LONG
        ).show();
    }
}
