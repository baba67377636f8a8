/*
 * Shows the delete-attachment error as a long toast on the activity of the fragment held in an
 * AttachmentHolder.
 */
package app.ui;

import android.widget.Toast;

import gov.ca.dmv.testbuddy.R;

public class ToastRunnable implements Runnable {
    public final AttachmentHolder holder;

    public ToastRunnable(AttachmentHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        Toast.makeText(holder.fragment.getActivity(), holder.fragment.getString(R.string.DeleteAttachmentError), Toast.LENGTH_LONG)
                .show();
    }
}
