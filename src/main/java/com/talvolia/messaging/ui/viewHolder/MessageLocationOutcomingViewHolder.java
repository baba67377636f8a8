/*
 * Outgoing location-message row that only reuses MessageLocationViewHolder's snapshot, corners and
 * time binding.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import app.chat.MessageItem;

public class MessageLocationOutcomingViewHolder extends MessageLocationViewHolder {

    public MessageLocationOutcomingViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);
    }
}
