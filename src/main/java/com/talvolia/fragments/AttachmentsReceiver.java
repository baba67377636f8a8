/*
 * Listens for the shared row-click broadcast and acts on a single click id only. All other actions
 * and ids are ignored.
 */
package com.talvolia.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the attachment picker when the fragment's "add attachment" item (click id 3267281) is
 * tapped.
 */
public class AttachmentsReceiver extends BroadcastReceiver {

    public final AttachmentsFragment fragment;

    public AttachmentsReceiver(AttachmentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"InfoItemTextFragmentAction".equals(intent.getAction())) {
            return;
        }
        // A missing id reads as -1 and never matches. When attachmentHelper is null, the picker is
        // not shown.
        if (intent.getIntExtra("InfoItemTextFragmentExtraClickId", -1) == 3267281 && fragment.attachmentHelper != null) {
            // getView() is passed on as it is, including null when the fragment has no view.
            fragment.attachmentHelper.showPicker(fragment.getView());
        }
    }
}
