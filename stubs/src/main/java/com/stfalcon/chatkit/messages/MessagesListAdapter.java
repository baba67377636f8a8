// Stand-in for ChatKit's com.stfalcon.chatkit.messages.MessagesListAdapter, written from the app's callers.
package com.stfalcon.chatkit.messages;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ViewHolder;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Messages newest first (the list is laid out reversed, so the newest is at the bottom). Each day's
 * messages are followed by a header with that day's date, which shows above them.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<ViewHolder> {
    public final List<Wrapper> items = new ArrayList<>();
    public RecyclerView.LayoutManager layoutManager;
    private final String senderId;
    private final MessageHolders holders;
    private final ImageLoader imageLoader;
    private OnLoadMoreListener loadMoreListener;
    private OnMessageClickListener<MESSAGE> onMessageClickListener;

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
    }

    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface OnMessageClickListener<MESSAGE extends IMessage> {
        void onMessageClick(MESSAGE message);
    }

    /** A list entry: a message or a date header. */
    public class Wrapper<DATA> {
        /**
         * This wrapper has no selection flag. ChatKit's Wrapper also carries isSelected.
         */
        public DATA item;

        public Wrapper(DATA item) {
            this.item = item;
        }
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> onMessageClickListener) {
        this.onMessageClickListener = onMessageClickListener;
    }

    /** Adds a newer message at the start, with a date header when its day differs from the newest one. */
    public void addToStart(MESSAGE message, boolean scroll) {
        boolean newDay = !(items.size() > 0 && items.get(0).item instanceof IMessage
                && DateFormatter.isSameDay(message.getCreatedAt(), ((IMessage) items.get(0).item).getCreatedAt()));
        if (newDay) {
            items.add(0, new Wrapper<>(message.getCreatedAt()));
        }
        items.add(0, new Wrapper<>(message));
        notifyItemRangeInserted(0, newDay ? 2 : 1);
        if (layoutManager != null && scroll) {
            layoutManager.scrollToPosition(0);
        }
    }

    /** Adds older messages at the end; they come newest first, or oldest first with reverse. */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        if (messages.isEmpty()) {
            return;
        }
        // The reverse is applied to a copy, so the caller's list keeps its order. ChatKit's
        // adapter reverses the passed list in place.
        List<MESSAGE> list = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(list);
        }
        if (!items.isEmpty()) {
            int last = items.size() - 1;
            Object lastItem = items.get(last).item;
            if (lastItem instanceof Date && DateFormatter.isSameDay(list.get(0).getCreatedAt(), (Date) lastItem)) {
                items.remove(last);
                notifyItemRemoved(last);
            }
        }
        int oldSize = items.size();
        for (int i = 0; i < list.size(); i++) {
            MESSAGE message = list.get(i);
            items.add(new Wrapper<>(message));
            if (i == list.size() - 1
                    || !DateFormatter.isSameDay(message.getCreatedAt(), list.get(i + 1).getCreatedAt())) {
                items.add(new Wrapper<>(message.getCreatedAt()));
            }
        }
        notifyItemRangeInserted(oldSize, items.size() - oldSize);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** The number of messages, date headers left out. */
    int getMessagesCount() {
        int count = 0;
        for (Wrapper wrapper : items) {
            if (wrapper.item instanceof IMessage) {
                count++;
            }
        }
        return count;
    }

    void onLoadMore(int page) {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(page, getMessagesCount());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return holders.getViewType(items.get(position).item, senderId);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return holders.getHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(ViewHolder holder, int position) {
        Object item = items.get(position).item;
        if (holder instanceof MessageHolders.BaseMessageViewHolder) {
            ((MessageHolders.BaseMessageViewHolder) holder).imageLoader = imageLoader;
            MESSAGE message = (MESSAGE) item;
            // Only a click is wired here. ChatKit's adapter also supports long clicks and message
            // selection.
            holder.itemView.setOnClickListener(view -> {
                if (onMessageClickListener != null) {
                    onMessageClickListener.onMessageClick(message);
                }
            });
        }
        holder.onBind(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
