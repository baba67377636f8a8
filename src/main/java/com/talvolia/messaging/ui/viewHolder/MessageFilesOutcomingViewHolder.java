/*
 * Outgoing file-message row with no additions, so binding is only the base holder's time and
 * attachment list.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import app.chat.MessageItem;

public class MessageFilesOutcomingViewHolder extends MessageFilesViewHolder {

    public MessageFilesOutcomingViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);
    }
}
