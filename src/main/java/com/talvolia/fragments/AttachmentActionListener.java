package com.talvolia.fragments;

import com.talvolia.datamodel.BWAttachment;

import app.common.DialogUtils;

/**
 * Opens an attachment's URL when it is selected. Dismissing an attachment is deliberately a no-op.
 */
public class AttachmentActionListener implements AttachmentList.AttachmentListener {
    public final JobListFragment listFragment;

    public AttachmentActionListener(JobListFragment listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onAttachmentSelected(BWAttachment attachment) {
        DialogUtils.openUrl(listFragment.activityRef.get(),
                        attachment.getUrl());
    }

    @Override
    public void onAttachmentDismissed(BWAttachment attachment) {
    }

}
