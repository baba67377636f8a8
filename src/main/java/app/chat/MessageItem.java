/*
 * Adapts a stored message and its users to the chat list's message interface. It reads text, date
 * and sender from the entity and decodes file attachments on demand.
 */
package app.chat;

import com.talvolia.datamodel.BWAttachment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

public class MessageItem implements IMessage, MessageContentType.Image {

    public MessageEntity entity;

    public List<UserEntity> users;

    @Override
    public String getText() {
        return entity.text;
    }

    @Override
    public UserEntity getUser() {
        // The first user is treated as the sender; a null or empty list gives no sender.
        if (users != null && !users.isEmpty()) {
            return users.get(0);
        }
        return null;
    }

    @Override
    public Date getCreatedAt() {
        // The stored date is used as epoch milliseconds.
        return new Date(entity.date);
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    /**
     * True only for media whose MIME type starts with "image/", e.g. "image/png".
     */
    public boolean isImage() {
        return entity.media != null && entity.media.mimeType.startsWith("image/");
    }

    /**
     * Throws NullPointerException when the message has no files; otherwise any parse error yields
     * an empty list instead of failing.
     */
    public List<BWAttachment> getAttachments() {
        List<BWAttachment> result;
        FilesData files = Objects.requireNonNull(entity.files);
        try {
            Gson gson = new Gson();
            result = gson.fromJson(files.filesJson, new AttachmentListToken(files).getType());
        } catch (Exception ignore) {
            result = new ArrayList<>();
        }
        return result;
    }
}
