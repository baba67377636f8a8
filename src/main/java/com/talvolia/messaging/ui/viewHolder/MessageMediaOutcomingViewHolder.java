/*
 * Binds an outgoing media message by delegating both construction and binding to the shared media
 * holder, adding nothing of its own.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.view.View;

import app.chat.MessageItem;

public class MessageMediaOutcomingViewHolder extends MessageMediaViewHolder {

    public MessageMediaOutcomingViewHolder(View v, Object payload) {
        super(v, payload);
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);
    }
}
