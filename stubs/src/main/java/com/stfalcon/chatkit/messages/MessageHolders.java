// Stand-in for ChatKit's com.stfalcon.chatkit.messages.MessageHolders, written from the app's callers. The
// holders find their views in the app's item layouts by id name: messageTime, messageUserAvatar, bubble,
// messageText, image.
package com.stfalcon.chatkit.messages;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.ViewHolder;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Which holder class and layout show each kind of message, incoming and outgoing. */
public class MessageHolders {
    static final int VIEW_TYPE_DATE_HEADER = 130;
    static final int VIEW_TYPE_TEXT_MESSAGE = 131;

    /**
     * Both default configs have layout 0, so getHolder throws for a text message until
     * setIncomingTextConfig or setOutcomingTextConfig supplies a layout. ChatKit ships default
     * text layouts instead.
     */
    private HolderConfig incomingTextConfig = new HolderConfig(IncomingTextMessageViewHolder.class, 0);
    private HolderConfig outcomingTextConfig = new HolderConfig(OutcomingTextMessageViewHolder.class, 0);
    private final List<ContentTypeConfig> contentTypes = new ArrayList<>();

    /** Decides whether a message is of a registered content type. */
    public interface ContentChecker<MESSAGE extends IMessage> {
        boolean hasContentFor(MESSAGE message, byte type);
    }

    public MessageHolders setIncomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        incomingTextConfig = new HolderConfig(holder, layout);
        return this;
    }

    public MessageHolders setOutcomingTextConfig(Class<? extends BaseMessageViewHolder> holder, int layout) {
        outcomingTextConfig = new HolderConfig(holder, layout);
        return this;
    }

    /** Registers a content type; the checker is asked, in registration order, before text is assumed. */
    public MessageHolders registerContentType(byte type,
                                              Class<? extends BaseMessageViewHolder> incomingHolder, int incomingLayout,
                                              Class<? extends BaseMessageViewHolder> outcomingHolder, int outcomingLayout,
                                              ContentChecker contentChecker) {
        if (type == 0) {
            throw new IllegalArgumentException("content type must not be 0");
        }
        contentTypes.add(new ContentTypeConfig(type, new HolderConfig(incomingHolder, incomingLayout),
                new HolderConfig(outcomingHolder, outcomingLayout), contentChecker));
        return this;
    }

    // ---------------------------------------------------------------- used by MessagesListAdapter

    /** Positive view types are outgoing, negative ones incoming. */
    @SuppressWarnings("unchecked")
    int getViewType(Object item, String senderId) {
        if (item instanceof Date) {
            return VIEW_TYPE_DATE_HEADER;
        }
        IMessage message = (IMessage) item;
        boolean outcoming = message.getUser() != null && senderId != null
                && senderId.equals(message.getUser().getId());
        int type = VIEW_TYPE_TEXT_MESSAGE;
        // Here every checker is asked for every message, and there is no built-in image view type.
        // ChatKit first gives a MessageContentType.Image with a url its own image type, and asks
        // the registered checkers only for MessageContentType messages.
        for (ContentTypeConfig config : contentTypes) {
            if (config.checker != null && config.checker.hasContentFor(message, config.type)) {
                type = config.type;
                break;
            }
        }
        return outcoming ? type : -type;
    }

    ViewHolder getHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_DATE_HEADER) {
            return new DateHeaderViewHolder(parent);
        }
        boolean outcoming = viewType > 0;
        int type = Math.abs(viewType);
        HolderConfig config = outcoming ? outcomingTextConfig : incomingTextConfig;
        for (ContentTypeConfig content : contentTypes) {
            if (content.type == type) {
                config = outcoming ? content.outcoming : content.incoming;
            }
        }
        if (config.layout == 0) {
            throw new IllegalStateException("no layout set for message view type " + viewType);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(config.layout, parent, false);
        try {
            try {
                // getConstructor sees only public constructors, while ChatKit uses declared ones
                // made accessible. The payload is always null here because no setter in this stub
                // takes one.
                return config.holder.getConstructor(View.class, Object.class).newInstance(view, null);
            } catch (NoSuchMethodException e) {
                return config.holder.getConstructor(View.class).newInstance(view);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + config.holder.getName(), e);
        }
    }

    static View find(View itemView, String idName) {
        int id = itemView.getResources().getIdentifier(idName, "id", itemView.getContext().getPackageName());
        return id != 0 ? itemView.findViewById(id) : null;
    }

    private static final class HolderConfig {
        final Class<? extends ViewHolder> holder;
        final int layout;

        HolderConfig(Class<? extends ViewHolder> holder, int layout) {
            this.holder = holder;
            this.layout = layout;
        }
    }

    private static final class ContentTypeConfig {
        final byte type;
        final HolderConfig incoming;
        final HolderConfig outcoming;
        final ContentChecker checker;

        ContentTypeConfig(byte type, HolderConfig incoming, HolderConfig outcoming, ContentChecker checker) {
            this.type = type;
            this.incoming = incoming;
            this.outcoming = outcoming;
            this.checker = checker;
        }
    }

    // ---------------------------------------------------------------- holder bases

    /** Base of every message holder: the payload given at creation and the adapter's image loader. */
    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends ViewHolder<MESSAGE> {
        protected Object payload;
        protected ImageLoader imageLoader;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        public ImageLoader getImageLoader() {
            return imageLoader;
        }
    }

    /** An incoming message: its time and the author's avatar view. */
    public static class BaseIncomingMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        protected TextView time;
        protected ImageView userAvatar;

        public BaseIncomingMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            time = (TextView) find(itemView, "messageTime");
            userAvatar = (ImageView) find(itemView, "messageUserAvatar");
        }

        @Override
        public void onBind(MESSAGE message) {
            if (time != null) {
                time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
            }
        }
    }

    /** An outgoing message: its time. */
    public static class BaseOutcomingMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {
        protected TextView time;

        public BaseOutcomingMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            time = (TextView) find(itemView, "messageTime");
        }

        @Override
        public void onBind(MESSAGE message) {
            if (time != null) {
                time.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
            }
        }
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseIncomingMessageViewHolder<MESSAGE> {
        protected ViewGroup bubble;
        protected TextView text;

        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            bubble = (ViewGroup) find(itemView, "bubble");
            text = (TextView) find(itemView, "messageText");
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            if (text != null) {
                text.setText(message.getText());
            }
        }
    }

    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseOutcomingMessageViewHolder<MESSAGE> {
        protected ViewGroup bubble;
        protected TextView text;

        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            bubble = (ViewGroup) find(itemView, "bubble");
            text = (TextView) find(itemView, "messageText");
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            if (text != null) {
                text.setText(message.getText());
            }
        }
    }

    /** An incoming image; the image url, when there is one, goes through the adapter's image loader. */
    public static class IncomingImageMessageViewHolder<MESSAGE extends MessageContentType.Image>
            extends BaseIncomingMessageViewHolder<MESSAGE> {
        protected ImageView image;

        public IncomingImageMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            image = (ImageView) find(itemView, "image");
        }

        @Override
        public void onBind(MESSAGE message) {
            super.onBind(message);
            String url = message.getImageUrl();
            if (image != null && imageLoader != null && url != null) {
                imageLoader.loadImage(image, url, payload);
            }
        }
    }

    /** The day header between messages of different days; its view is built here. */
    static final class DateHeaderViewHolder extends ViewHolder<Date> {
        private final TextView text;

        DateHeaderViewHolder(ViewGroup parent) {
            super(new TextView(parent.getContext()));
            text = (TextView) itemView;
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    parent.getResources().getDisplayMetrics());
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            text.setGravity(Gravity.CENTER);
            text.setPadding(padding, padding, padding, padding);
            text.setTextColor(Color.GRAY);
        }

        @Override
        public void onBind(Date date) {
            // This header always uses the day-month-year template. ChatKit's header can instead
            // use a formatter set on the adapter.
            text.setText(DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH_YEAR));
        }
    }
}
