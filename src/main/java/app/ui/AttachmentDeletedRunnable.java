/*
 * Runs after an attachment has been deleted. It removes the holder's attachment from its
 * fragment's list, redraws the list and shows a long success toast.
 */
package app.ui;

import android.widget.Toast;

import gov.ca.dmv.testbuddy.R;

public class AttachmentDeletedRunnable implements Runnable {
    public final AttachmentHolder fragment;

    public AttachmentDeletedRunnable(AttachmentHolder fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AttachmentHolder attachmentHolder = this.fragment;
        attachmentHolder.fragment.attachments.remove(attachmentHolder.attachment);
        // The removal above changes the backing list without telling the adapter, so the full-list
        // notify is what brings the rows back in line with the data.
        this.fragment.fragment.recyclerView.getAdapter().notifyDataSetChanged();
        Toast.makeText(this.fragment.fragment.getActivity(), this.fragment.fragment.getString(R.string.DeleteAttachmentSuccess), Toast.LENGTH_LONG).show();
    }
}
