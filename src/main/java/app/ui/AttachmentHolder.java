/*
 * Bundles an attachments fragment with one attachment as a JobService2 progress marker;
 * ToastRunnable uses the fragment to show its delete-error toast.
 */
package app.ui;

import com.talvolia.datamodel.BWAttachment;
import com.talvolia.fragments.AttachmentsFragment;

import app.service.JobService2;

public class AttachmentHolder implements JobService2.ProgressMarker {
    public final AttachmentsFragment fragment;
    public final BWAttachment attachment;

    public AttachmentHolder(AttachmentsFragment fragment, BWAttachment attachment) {
        this.fragment = fragment;
        this.attachment = attachment;
    }
}
