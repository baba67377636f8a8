// Stand-in for ChatKit's com.stfalcon.chatkit.messages.MessagesList, written from the app's callers.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;

/** A RecyclerView for a MessagesListAdapter: newest at the bottom, older pages asked for near the top. */
public class MessagesList extends RecyclerView {
    /** How many entries from the oldest one the next page is asked for. */
    static final int LOAD_MORE_THRESHOLD = 5;

    public MessagesList(Context context) {
        super(context);
    }

    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessagesList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public <MESSAGE extends IMessage> void setAdapter(MessagesListAdapter<MESSAGE> adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        setLayoutManager(layoutManager);
        adapter.layoutManager = layoutManager;
        super.setAdapter(adapter);
        addOnScrollListener(new LoadMoreListener(adapter, layoutManager));
    }

    /** Asks for the next page once the oldest entries come into view and the last page has arrived. */
    private static final class LoadMoreListener extends OnScrollListener {
        private final MessagesListAdapter<?> adapter;
        private final LinearLayoutManager layoutManager;
        private int page = 0;
        private int requestedAt = -1;

        LoadMoreListener(MessagesListAdapter<?> adapter, LinearLayoutManager layoutManager) {
            this.adapter = adapter;
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int total = adapter.getItemCount();
            if (total < requestedAt) {
                requestedAt = -1;
                page = 0;
            }
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            if (total > 0 && total > requestedAt && lastVisible + LOAD_MORE_THRESHOLD >= total) {
                requestedAt = total;
                adapter.onLoadMore(++page);
            }
        }
    }
}
