/*
 * Outgoing link-message row; it adds nothing to MessageLinkViewHolder, so binding is only the
 * shared link preview and time.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import app.chat.MessageItem;

public class MessageLinkOutcomingViewHolder extends MessageLinkViewHolder {

    public MessageLinkOutcomingViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);
    }
}
