package com.talvolia.messaging.ui.viewHolder;

import android.graphics.Typeface;
import android.view.View;

import app.chat.MessageItem;
import app.common.TypefaceCache;

import com.stfalcon.chatkit.commons.models.IMessage;

import com.stfalcon.chatkit.messages.MessageHolders;

/**
 * This extends the raw OutcomingTextMessageViewHolder type. Both onBind overloads cast to MessageItem, so any other message type
 * throws ClassCastException.
 */
public class MessageTextOutcomingViewHolder extends MessageHolders.OutcomingTextMessageViewHolder {

    public MessageTextOutcomingViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        Typeface robotoRegular = TypefaceCache.getTypeface(itemView.getContext(), "fonts/Lato-Regular.ttf");
        time.setTypeface(robotoRegular);
    }

    @Override
    public void onBind(Object message) {
        super.onBind((MessageItem) message);
    }

    @Override
    public void onBind(IMessage message) {
        super.onBind((MessageItem) message);
    }

}
