/*
 * Reacts to taps in an attachment list by passing the attachment's URL, together with the activity
 * taken from the adapter's activityRef, to DialogUtils.openUrl.
 */
package com.talvolia.fragments;

import com.talvolia.datamodel.BWAttachment;

import app.common.DialogUtils;

public class AttachmentActionListener implements AttachmentAdapter.AttachmentListener {
    /**
     * Adapter whose activityRef supplies the activity used when opening URLs.
     */
    public final JobListAdapter listFragment;

    public AttachmentActionListener(JobListAdapter listFragment) {
        this.listFragment = listFragment;
    }

    @Override
    public void onAttachmentClicked(BWAttachment attachment) {
        DialogUtils.openUrl(listFragment.activityRef.get(),
                        attachment.getUrl());
    }

    @Override
    public void onDeleteClicked(BWAttachment attachment) {
    }

}
