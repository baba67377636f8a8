/*
 * Shared base for file-message rows: it shows the message's attachments in a horizontal list and
 * opens an attachment's URL when it is tapped. The constructor installs one AttachmentAdapter with
 * an empty list. Each onBind swaps the message's attachment list into that same adapter and
 * refreshes it, so a recycled row keeps its adapter. The host context must be a FragmentActivity.
 */
package com.talvolia.messaging.ui.viewHolder;

import android.graphics.Typeface;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.MessageItem;
import app.common.TypefaceCache;
import app.common.DialogUtils;

import com.talvolia.datamodel.BWAttachment;
import com.talvolia.fragments.AttachmentAdapter;
import com.stfalcon.chatkit.messages.MessageHolders;

import gov.ca.dmv.testbuddy.R;

import java.util.ArrayList;
import java.util.List;

public class MessageFilesViewHolder extends MessageHolders.IncomingTextMessageViewHolder<MessageItem> {

    public RecyclerView filesRecyclerView;

    public MessageFilesViewHolder(View itemView, Object payload) {
        super(itemView, payload);

        FragmentActivity activity = (FragmentActivity) itemView.getContext();

        Typeface regular = TypefaceCache.getTypeface(activity, "fonts/Lato-Regular.ttf");
        time.setTypeface(regular);

        filesRecyclerView = itemView.findViewById(R.id.files_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        filesRecyclerView.setLayoutManager(layoutManager);

        // The false flag and the 90 go to AttachmentAdapter as they are. Tapping an attachment
        // opens its URL through DialogUtils, using the activity as context.
        AttachmentAdapter adapter = new AttachmentAdapter(activity,
                new ArrayList<>(), false, 90, new AttachmentAdapter.AttachmentListener() {
            @Override
            public void onAttachmentClicked(BWAttachment attachment) {
                DialogUtils.openUrl(activity, attachment.getUrl());
            }

            @Override
            public void onDeleteClicked(BWAttachment attachment) {

            }
        });
        filesRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onBind(MessageItem message) {
        super.onBind(message);

        List<BWAttachment> attachments = message.getAttachments();

        AttachmentAdapter adapter = (AttachmentAdapter) filesRecyclerView.getAdapter();
        // The adapter holds the message's own list rather than a copy. notifyDataSetChanged
        // redraws every item because no diff is computed.
        adapter.attachments = attachments;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void finalize() {

    }
}
