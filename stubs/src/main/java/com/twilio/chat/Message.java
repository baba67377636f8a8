// Stand-in for Twilio Programmable Chat's com.twilio.chat.Message.
package com.twilio.chat;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/** A message of a channel, as seen by one client. */
public class Message {

    public enum UpdateReason {
        BODY,
        ATTRIBUTES
    }

    private final Channel channel;
    private final ChatServer.MessageData data;

    Message(Channel channel, ChatServer.MessageData data) {
        this.channel = channel;
        this.data = data;
    }

    public static Options options() {
        return new Options();
    }

    public String getSid() {
        return data.sid;
    }

    public Channel getChannel() {
        return channel;
    }

    public String getChannelSid() {
        return data.channelSid;
    }

    public String getAuthor() {
        return data.author;
    }

    /** The author as a member of the channel; null when the author is not (or no longer) a member. */
    public Member getMember() {
        ChatServer.MemberData member;
        synchronized (channel.client.server) {
            member = channel.data.members.get(data.author);
        }
        return member != null ? new Member(channel, member) : null;
    }

    public Attributes getAttributes() {
        return Attributes.of(data.attributes);
    }

    public Date getDateCreatedAsDate() {
        return new Date(data.created.getTime());
    }

    public long getMessageIndex() {
        return data.index;
    }

    public String getMessageBody() {
        return data.body;
    }

    public boolean hasMedia() {
        return data.media != null;
    }

    public Media getMedia() {
        return data.media != null ? new Media(data.media) : null;
    }

    /** What a new message carries; built with Message.options(). */
    public static class Options {
        String body;
        Attributes attributes;
        InputStream media;
        String mediaType;
        String mediaFileName;
        ProgressListener progressListener;

        public Options withBody(String body) {
            this.body = body;
            return this;
        }

        public Options withAttributes(Attributes attributes) {
            this.attributes = attributes;
            return this;
        }

        public Options withMedia(InputStream stream, String contentType) {
            this.media = stream;
            this.mediaType = contentType;
            return this;
        }

        public Options withMediaFileName(String fileName) {
            this.mediaFileName = fileName;
            return this;
        }

        public Options withMediaProgressListener(ProgressListener listener) {
            this.progressListener = listener;
            return this;
        }
    }

    /** Media attached to a message; its bytes are kept by ChatServer. */
    public class Media {
        private final ChatServer.MediaData media;

        Media(ChatServer.MediaData media) {
            this.media = media;
        }

        public String getSid() {
            return media.sid;
        }

        public String getType() {
            return media.type;
        }

        public String getFileName() {
            return media.fileName;
        }

        public long getSize() {
            return media.bytes.length;
        }

        /**
         * Writes the bytes to the stream on a background thread and closes it; progress and the outcome
         * come on the main thread.
         */
        public void download(OutputStream output, StatusListener listener, ProgressListener progress) {
            ChatServer server = channel.client.server;
            Thread download = new Thread(() -> {
                if (progress != null) {
                    server.post(progress::onStarted);
                }
                try (OutputStream out = output) {
                    int chunk = 64 * 1024;
                    for (int offset = 0; offset < media.bytes.length; offset += chunk) {
                        int length = Math.min(chunk, media.bytes.length - offset);
                        out.write(media.bytes, offset, length);
                        long written = offset + length;
                        if (progress != null) {
                            server.post(() -> progress.onProgress(written));
                        }
                    }
                } catch (Exception e) {
                    server.post(() -> {
                        if (listener != null) {
                            listener.onError(new ErrorInfo(0, "Media download failed: " + e.getMessage()));
                        }
                    });
                    return;
                }
                server.post(() -> {
                    if (progress != null) {
                        progress.onCompleted(media.sid);
                    }
                    if (listener != null) {
                        listener.onSuccess();
                    }
                });
            }, "chat-media-download");
            download.setDaemon(true);
            download.start();
        }
    }
}
