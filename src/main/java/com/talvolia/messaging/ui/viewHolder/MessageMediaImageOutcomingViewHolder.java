/*
 * Outgoing image-message row that relies entirely on MessageMediaImageViewHolder's time, corner
 * and image binding.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import app.chat.MessageItem;

public class MessageMediaImageOutcomingViewHolder extends MessageMediaImageViewHolder {

    public MessageMediaImageOutcomingViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);
    }
}
