/*
 * Shared base for link-message rows: it loads the message's signed link into a LinkView and sets
 * the view's height by whether the link is a report. Both heights are converted from dp to pixels
 * once in the constructor, and one of them is chosen on each bind.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import app.chat.LinkData;
import app.chat.MessageItem;
import app.common.TypefaceCache;

import com.talvolia.view.LinkView;
import com.stfalcon.chatkit.messages.MessageHolders;

import gov.ca.dmv.testbuddy.R;

public class MessageLinkViewHolder extends MessageHolders.IncomingTextMessageViewHolder<MessageItem> {

    public int maxHeight;
    public int minHeight;

    public LinkView linkView;

    public MessageLinkViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        Context context = itemView.getContext();

        Typeface regular = TypefaceCache.getTypeface(context, "fonts/Lato-Regular.ttf");
        time.setTypeface(regular);

        linkView = itemView.findViewById(R.id.linkview);
        float density = context.getResources().getDisplayMetrics().density;
        // 128 dp and 48 dp in pixels, truncated; at density 2.0 they are 256 and 96 px.
        maxHeight = (int) (128 * density);
        minHeight = (int) (48 * density);
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);

        LinkData linkData = message.entity.link;

        boolean report = linkData.report;
        String link = linkData.getSignedUrl(linkView.getContext());
        // The second argument is the inverse of the report flag, so report links load with it
        // false.
        linkView.load(link, !report);


        ViewGroup.LayoutParams params = linkView.getLayoutParams();
        // Report links get the short height and others the tall one. The params object is changed
        // in place, so the new height takes effect when the view is next laid out.
        params.height = report ? minHeight : maxHeight;
    }

    @Override
    public void finalize() {
        // Cancels the link view's pending load when the garbage collector finalizes this holder.
        linkView.loader.cancel();
    }
}
