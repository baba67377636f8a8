/*
 * A plain holder for one attachment's four values, all set in the constructor and publicly
 * mutable.
 */
package app.chat;

/**
 * The media attached to a chat message: Twilio media sid, MIME type, file name and size in bytes.
 * Stored in MessageEntity's media_* columns.
 */
public class MediaItem {

    public String id;

    public String mimeType;

    public String filename;

    /**
     * A long, so attachments over 2 GB still fit.
     */
    public long size;

    public MediaItem(String id, String mimeType, String filename, long size) {
        this.id = id;
        this.mimeType = mimeType;
        this.filename = filename;
        this.size = size;
    }
}
