// Stand-in for Twilio Programmable Chat's com.twilio.chat.Messages.
package com.twilio.chat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The messages of one channel, as seen by one client. Indices start at 0 and grow by one a message. */
public class Messages {
    private final Channel channel;

    Messages(Channel channel) {
        this.channel = channel;
    }

    private ChatServer server() {
        return channel.client.server;
    }

    /**
     * Adds a message from the local identity, which must be a member. Media is read from its stream on a
     * background thread, with progress reported on the main thread, before the message is added.
     */
    public void sendMessage(Message.Options options, CallbackListener<Message> listener) {
        ChatServer server = server();
        String author = channel.client.identity;
        if (!channel.data.members.containsKey(author)) {
            server.post(() -> listener.onError(new ErrorInfo(50400, "User not member of channel")));
            return;
        }
        String attributes = options.attributes != null ? options.attributes.json : "{}";
        if (options.media == null) {
            server.post(() -> listener.onSuccess(
                    new Message(channel, server.addMessage(channel.data, author, options.body, attributes, null))));
            return;
        }
        ProgressListener progress = options.progressListener;
        Thread upload = new Thread(() -> {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = options.media) {
                if (progress != null) {
                    server.post(progress::onStarted);
                }
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                    long sent = bytes.size();
                    if (progress != null) {
                        server.post(() -> progress.onProgress(sent));
                    }
                }
            } catch (IOException e) {
                server.post(() -> listener.onError(new ErrorInfo(0, "Media upload failed: " + e.getMessage())));
                return;
            }
            ChatServer.MediaData media = new ChatServer.MediaData(ChatServer.newSid("ME"), options.mediaType,
                    options.mediaFileName, bytes.toByteArray());
            server.post(() -> {
                ChatServer.MessageData message = server.addMessage(channel.data, author, options.body, attributes, media);
                if (progress != null) {
                    progress.onCompleted(media.sid);
                }
                listener.onSuccess(new Message(channel, message));
            });
        }, "chat-media-upload");
        upload.setDaemon(true);
        upload.start();
    }

    /** The last count messages, oldest first. */
    public void getLastMessages(int count, CallbackListener<List<Message>> listener) {
        server().post(() -> listener.onSuccess(select(Long.MAX_VALUE, count)));
    }

    /** At most count messages with an index up to and including the given one, oldest first. */
    public void getMessagesBefore(long index, int count, CallbackListener<List<Message>> listener) {
        server().post(() -> listener.onSuccess(select(index, count)));
    }

    public void getMessageByIndex(long index, CallbackListener<Message> listener) {
        server().post(() -> {
            List<Message> found = select(index, 1);
            if (found.isEmpty() || found.get(0).getMessageIndex() != index) {
                listener.onError(new ErrorInfo(50500, "Message not found"));
            } else {
                listener.onSuccess(found.get(0));
            }
        });
    }

    /** Moves the local member's consumption horizon to the last message; the result is the unread count, 0. */
    public void setAllMessagesConsumedWithResult(CallbackListener<Long> listener) {
        synchronized (server()) {
            ChatServer.MemberData me = channel.data.members.get(channel.client.identity);
            List<ChatServer.MessageData> all = channel.data.messages;
            if (me != null && !all.isEmpty()) {
                me.lastConsumedIndex = all.get(all.size() - 1).index;
            }
        }
        server().post(() -> {
            if (listener != null) {
                listener.onSuccess(0L);
            }
        });
    }

    private List<Message> select(long maxIndex, int count) {
        List<Message> result = new ArrayList<>();
        synchronized (server()) {
            List<ChatServer.MessageData> all = channel.data.messages;
            for (int i = all.size() - 1; i >= 0 && result.size() < count; i--) {
                if (all.get(i).index <= maxIndex) {
                    result.add(0, new Message(channel, all.get(i)));
                }
            }
        }
        return result;
    }
}
