package app.ui;

import android.content.DialogInterface;

import com.talvolia.fragments.AttachmentsFragment;

/**
 * No op cancel callback from the attachment delete dialog.
 */
public class AttachmentCancelListener implements DialogInterface.OnClickListener {

    /**
     * Creates the listener; the fragment is not kept.
     */
    public AttachmentCancelListener(AttachmentsFragment fragment) {

    }

    /**
     * This method is intentionally left empty.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
